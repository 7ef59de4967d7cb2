/*
 * Plays the shuffled-word screen on the Colors topic with the solve, click and idle helpers, and
 * reads private fields by reflection. It checks the score for a rebuilt word and for timed-out
 * rounds, the dialog shown at the end of the topic, letter selection across a time-over, and how a
 * word containing spaces is split into letter rows.
 */
package com.ixtebex.frenchforkid.funnyui

import android.widget.LinearLayout
import android.widget.TextView
import app.quiz.UserPreferences
import app.quiz.VocabEntry
import com.ixtebex.frenchforkid.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ShuffledWordFormTest {
    private fun status(a: ShuffledWordForm) = a.findViewById<TextView>(R.id.txtRoundStatus).text.toString()

    @Test
    fun rebuiltWordScoresFiveTimeOverScoresNothingAndTheTopicEnds() {
        val a = launch(ShuffledWordForm::class.java, "Topic" to "Colors")
        val score = UserPreferences.getScore(a)
        solve(a)
        assertEquals("COMPLETED", status(a))
        assertEquals(score + 5, UserPreferences.getScore(a))
        // The loop runs Next followed by 91 idle seconds until the end dialog appears; every round
        // that does not end the topic must read "TIME OVER".
        while (ShadowDialog.getLatestDialog() == null) {
            click(a, R.id.btnNext)
            idle(91)
            if (ShadowDialog.getLatestDialog() == null) assertEquals("TIME OVER", status(a))
        }
        // Timed-out rounds add nothing, so the score still holds only the 5 points from the
        // rebuilt word.
        assertEquals(score + 5, UserPreferences.getScore(a))
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(app.R.id.buttonOk).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun aLetterPickedBeforeTimeOverLeavesWithItsWord() {
        val a = launch(ShuffledWordForm::class.java, "Topic" to "Colors")
        val row = a.findViewById<LinearLayout>(R.id.layLetters1)
        row.getChildAt(0).performClick()
        idle(91)
        click(a, R.id.btnNext)
        row.getChildAt(0).performClick()
        // A letter picked before the time-over does not block selection in the next word: a new
        // tap selects the new first tile.
        assertEquals(row.getChildAt(0), a.field<TextView?>("selectedLetter"))
    }

    @Test
    fun runsOfSpacesInAWordMakeNoEmptyRow() {
        val a = launch(ShuffledWordForm::class.java, "Topic" to "Colors")
        // Replacing the second word before Next makes the next round deal " le  rouge ".
        a.field<ArrayList<VocabEntry>>("words")[1] = VocabEntry(a, "red", " le  rouge ", "red", "red")
        click(a, R.id.btnNext)
        // "le" and "rouge" fill one row each, giving 2 and 5 tiles, while the leading, trailing
        // and doubled spaces create no row, so the third row stays at 0.
        assertEquals(listOf(2, 5, 0), listOf(R.id.layLetters1, R.id.layLetters2, R.id.layLetters3).map { a.findViewById<LinearLayout>(it).childCount })
    }
}
