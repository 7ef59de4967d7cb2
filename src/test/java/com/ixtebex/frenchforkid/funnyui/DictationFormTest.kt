/*
 * Plays the dictation game for the Animals topic with every word but "cat" passed in game "15", so
 * "cat" is the word asked first. Letter tiles build the answer and clear resets it. The help hint
 * names the last letter and completes the word, and next empties the answer. The mixed "-" topic
 * is titled "Everything".
 */
package com.ixtebex.frenchforkid.funnyui

import android.view.View
import android.widget.*
import app.quiz.*
import org.apmem.tools.layouts.FlowLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DictationFormTest {
    @Test
    fun tilesAndTheHintSpellTheUnpassedWordFirst() {
        passAllBut("Animals", "cat", "15")
        val a = startGame(DictationForm::class.java, "Animals")
        val tiles = a.findViewById<FlowLayout>(ViewIds.buttonsContainer)
        val answer = a.findViewById<TextView>(ViewIds.textAnswer)
        tiles.button('L').performClick()
        a.findViewById<View>(ViewIds.btnClearAnswer).performClick()
        // Clearing empties the answer and enables every tile again, including the "L" tapped
        // before.
        assertTrue(answer.text.isEmpty() && tiles.buttons().all { it.isEnabled })
        "LE CHA".forEach { tiles.button(it).performClick() }
        a.findViewById<View>(ViewIds.btnHelp).performClick()
        val hint = a.findViewById<Button>(ViewIds.btnHint)
        // Help shows the word's last letter, and tapping the hint completes the answer.
        assertEquals("'T' is the last letter", hint.text.toString())
        hint.performClick()
        assertEquals("LE CHAT", answer.text.toString())
        // Completing the word gives 5 points.
        assertEquals(5, UserPreferences.getScore(a))
        a.findViewById<View>(ViewIds.btnNext).performClick()
        assertTrue(answer.text.isEmpty())
        assertEquals("Everything", startGame(DictationForm::class.java, "-").findViewById<TextView>(ViewIds.txtTitle).text.toString())
    }
}
