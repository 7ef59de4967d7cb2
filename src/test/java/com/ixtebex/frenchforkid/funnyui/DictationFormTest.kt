package com.ixtebex.frenchforkid.funnyui

import android.view.View
import android.widget.Button
import android.widget.TextView
import app.quiz.UserPreferences
import app.quiz.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.apmem.tools.layouts.FlowLayout
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DictationFormTest {
    @Test
    fun spellingTheUnpassedWordWithTilesAndTheHintScoresAndMovesOn() {
        passAllBut("Animals", "cat", "15")
        val activity = startGame(DictationForm::class.java, "Animals")
        val tiles = activity.findViewById<FlowLayout>(ViewIds.buttonsContainer)
        val answer = activity.findViewById<TextView>(ViewIds.textAnswer)
        fun tap(letter: Char) = tiles.button(letter).performClick()

        tap('L')
        activity.findViewById<View>(ViewIds.btnClearAnswer).performClick()
        assertEquals("", answer.text.toString())
        assertTrue(tiles.buttons().all { it.isEnabled })
        "LE CHA".forEach { tap(it) }
        activity.findViewById<View>(ViewIds.btnHelp).performClick()
        val hint = activity.findViewById<Button>(ViewIds.btnHint)
        assertEquals("'T' is the last letter", hint.text.toString())
        hint.performClick()
        assertEquals("LE CHAT", answer.text.toString())
        assertEquals(5, UserPreferences.getScore(activity))

        activity.findViewById<View>(ViewIds.btnNext).performClick()
        assertEquals("", answer.text.toString())
        assertEquals("Everything", startGame(DictationForm::class.java, "-").findViewById<TextView>(ViewIds.txtTitle).text.toString())
    }
}
