/*
 * Tests HangmanForm with two topics, each set up so its replay starts with one known word.
 * Guessing every letter of "LE CHAT" shows the word, scores 5, and shows the answer picture and a
 * word-info dialog. With "LA POMME", nine wrong letters keep the continue button hidden. A tenth
 * wrong letter shows it, and pressing continue hides it again.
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HangmanFormTest {
    @Test
    fun aFoundWordScoresAndTenMissesLoseIt() {
        // Every Animals word but "cat" is passed in game "17", so the replay starts with "cat".
        passAllBut("Animals", "cat", "17")
        var a = startGame(HangmanForm::class.java, "Animals")
        val word = a.findViewById<TextView>(ImageResIds.txtWord)
        // One underscore for each character of "LE CHAT", the space included.
        assertEquals("_ _ _ _ _ _ _", word.text.toString())
        "LE CHAT".toSet().forEach { a.findViewById<FlowLayout>(ImageResIds.letterLayout).button(it).performClick() }
        // The space shows as three spaces between the revealed letters.
        assertEquals("L E   C H A T", word.text.toString())
        assertEquals(5, UserPreferences.getScore(a))
        assertEquals(View.VISIBLE, a.findViewById<View>(ImageResIds.imgAnswer).visibility)
        a.findViewById<View>(ImageResIds.btnWordInfo).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // Every Fruits word but "apple" is passed, so the next game starts with "apple".
        passAllBut("Fruits", "apple", "17")
        a = startGame(HangmanForm::class.java, "Fruits")
        val goOn = a.findViewById<View>(ImageResIds.btnContinue)
        // Keeps only the letter buttons whose letter is not in "LA POMME", so each click is a
        // miss.
        val misses = a.findViewById<FlowLayout>(ImageResIds.letterLayout).buttons().filter { it.text.single() !in "LA POMME" }
        misses.take(9).forEach { it.performClick() }
        assertEquals(View.INVISIBLE, goOn.visibility)
        misses[9].performClick()
        misses[10].performClick()
        // A click after the tenth miss leaves that letter enabled, while continue is shown.
        assertTrue(goOn.visibility == View.VISIBLE && misses[10].isEnabled)
        goOn.performClick()
        // Continue hides itself again once pressed.
        assertEquals(View.INVISIBLE, goOn.visibility)
    }
}
