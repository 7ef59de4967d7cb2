package com.ixtebex.frenchforkid.funnyui

// Temporary empty screen that lets the others compile: its issue replaces this file.
class CharactersForm : app.base.BaseActivity()
