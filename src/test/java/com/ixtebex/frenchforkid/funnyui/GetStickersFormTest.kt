/*
 * Opens GetStickersForm with 2 stored gifts and taps the gift three times. Each tap that finds a
 * gift left uses it up and adds one sticker to the database count. A tap with no gifts left
 * changes neither count. When the gifts reach zero, the gift's container is hidden and a prompt
 * says to play for more.
 */
package com.ixtebex.frenchforkid.funnyui

import android.view.View
import android.widget.TextView
import app.quiz.R
import app.quiz.UserPreferences
import app.quiz.getInstance
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GetStickersFormTest {
    @Test
    fun eachGiftOpensOnceIntoASticker() {
        // Gifts are stored through the controller's context before setup, so the first render
        // already shows the count.
        val controller = Robolectric.buildActivity(GetStickersForm::class.java)
        UserPreferences.setGifts(controller.get().applicationContext, 2)
        val form = controller.setup().get()
        val gift = form.findViewById<View>(R.id.btnGift)
        assertEquals("x 2", form.findViewById<TextView>(R.id.txtGifts).text.toString())
        gift.performClick()
        assertEquals(1, UserPreferences.getGifts(form))
        // Stickers are counted by summing the count field of each row from getCountStickers.
        assertEquals(1, getInstance()!!.getCountStickers().sumOf { it.count })
        gift.performClick()
        // This third tap finds no gift left.
        gift.performClick()
        assertEquals(0, UserPreferences.getGifts(form))
        // The sticker total stays at 2 after the extra tap.
        assertEquals(2, getInstance()!!.getCountStickers().sumOf { it.count })
        assertEquals(View.GONE, (gift.parent as View).visibility)
        assertEquals("You have no gifts. Play to earn more!", form.findViewById<TextView>(R.id.txtPrompt).text.toString())
    }
}
