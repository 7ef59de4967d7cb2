/*
 * Robolectric test that spelling the pictured Colors word in WordGameNewForm adds 5 to the score
 * and shows Next, and that Next clears the answer and hides itself again.
 */
package com.ixtebex.frenchforkid.funnyui

import android.view.View
import android.widget.TextView
import app.quiz.UserPreferences
import com.ixtebex.frenchforkid.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WordGameNewFormTest {
    @Test
    fun spellingThePicturedWordScoresFiveAndMovesOn() {
        val a = launch(WordGameNewForm::class.java, "Topic" to "Colors")
        // The score is read first so the check is relative to whatever is already stored.
        val score = UserPreferences.getScore(a)
        spell(a)
        assertEquals(score + 5, UserPreferences.getScore(a))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btn_next).visibility)
        click(a, R.id.btn_next)
        idle(3)
        assertEquals("", a.findViewById<TextView>(R.id.txt_answer).text.toString())
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.btn_next).visibility)
    }
}
