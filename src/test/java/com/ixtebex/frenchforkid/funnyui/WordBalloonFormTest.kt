/*
 * Robolectric test of WordBalloonForm: a word shows with one letter hidden, and the right balloon
 * completes it and scores. Wrong balloons use up tries, and running out shows TRY AGAIN on an
 * overlay.
 */
package com.ixtebex.frenchforkid.funnyui

import android.view.View
import android.widget.*
import app.quiz.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(RobolectricTestRunner::class)
class WordBalloonFormTest {
    @Test
    fun missingLetterCompletesTheWordWrongBalloonsCostTries() {
        val a = startGame(WordBalloonForm::class.java, "Animals", 1, true)
        val text = { id: Int -> a.findViewById<TextView>(id).text.toString() }
        val balloons = { a.findViewById<RelativeLayout>(ImageResIds.relContent).buttons() }
        fun missing(): String {
            val shown = text(ImageResIds.txtWord)
            val word = wordsForTopic(a, "Animals")!!.map { it.word.uppercase() }
                .first { it.length == shown.length && it.indices.all { i -> shown[i] == '_' || shown[i] == it[i] } }
            return word[shown.indexOf('_')].toString()
        }
        var letter = missing()
        repeat(2) { balloons().first { it.text.toString() != letter }.performClick() }
        assertEquals("3", text(ImageResIds.btnTries))
        balloons().first { it.text.toString() == letter }.performClick()
        assertFalse(text(ImageResIds.txtWord).contains("_"))
        assertEquals("CORRECT", text(ImageResIds.correctText))
        assertEquals(3, UserPreferences.getScore(a))

        a.findViewById<View>(ImageResIds.btnNext).performClick()
        letter = missing()
        // firstOrNull lets the loop go on quietly once no wrong balloon is left; six misses are
        // enough to run out of tries.
        repeat(6) { balloons().firstOrNull { it.text.toString() != letter }?.performClick() }
        ShadowLooper.idleMainLooper(600, MILLISECONDS)
        assertEquals("TRY AGAIN", text(ImageResIds.correctText))
        assertEquals(View.VISIBLE, a.findViewById<View>(ImageResIds.relOverlay).visibility)
    }
}
