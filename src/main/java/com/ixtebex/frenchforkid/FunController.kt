package com.ixtebex.frenchforkid

// Temporary empty screen that lets the others compile: its issue replaces this file.
class FunController : app.base.BaseActivity()
