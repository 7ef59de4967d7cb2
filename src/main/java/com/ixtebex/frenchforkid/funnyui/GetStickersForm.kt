/*
 * Shows the stored gift count and lets the user open one gift per tap. Opening a gift takes one
 * off the stored count and draws a sticker number between the bounds 1 and 36. That number goes to
 * addSticker on the object getInstance returns, if there is one. The sticker's picture is then
 * shown with a zoom animation and the count is refreshed. initDatabase runs in onCreate before any
 * gift can be opened.
 */
package com.ixtebex.frenchforkid.funnyui

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import app.base.BaseActivity
import app.quiz.FontProvider
import app.quiz.R
import app.quiz.UserPreferences
import app.quiz.getDrawableId
import app.quiz.getGiftPrompt
import app.quiz.getInstance
import app.quiz.initDatabase
import app.quiz.padNumber
import app.quiz.randomInRange
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

/** The gifts earned through progress: opening one uses it up and adds a sticker to the album. */
class GetStickersForm : BaseActivity() {
    private lateinit var txtPrompt: TextView
    private lateinit var txtGifts: TextView
    private lateinit var btnGift: ImageButton
    private lateinit var imgSticker: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.get_stickers_form)
        initDatabase(this)
        val font = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        txtPrompt = findViewById(R.id.txtPrompt)
        txtGifts = findViewById(R.id.txtGifts)
        btnGift = findViewById(R.id.btnGift)
        imgSticker = findViewById(R.id.imgSticker)
        txtPrompt.typeface = font
        txtGifts.typeface = font
        btnGift.setOnClickListener { openGift() }
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<View>(R.id.layoutBack).setOnClickListener { finish() }
        showGifts()
    }

    private fun showGifts() {
        val gifts = UserPreferences.getGifts(this)
        (btnGift.parent as View).visibility = if (gifts > 0) View.VISIBLE else View.GONE
        txtGifts.text = if (gifts > 0) "x $gifts" else ""
        txtPrompt.text = if (gifts > 0) getGiftPrompt(UserPreferences.getLanguage(this)) else "You have no gifts. Play to earn more!"
    }

    private fun openGift() {
        // Checked here as well, so this method never lowers the stored count below zero.
        if (UserPreferences.getGifts(this) <= 0) return
        UserPreferences.addGifts(this, -1)
        val stickerId = randomInRange(1, 36)
        getInstance()?.addSticker(stickerId)
        imgSticker.setImageResource(getDrawableId(this, "sticker_" + padNumber(stickerId)))
        YoYo.with(Techniques.ZoomIn).duration(600).playOn(imgSticker)
        showGifts()
    }
}
