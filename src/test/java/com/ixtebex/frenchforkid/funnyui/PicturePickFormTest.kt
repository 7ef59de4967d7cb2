/*
 * Plays the picture-pick screen with the launch, click and idle helpers and checks the score, the
 * result text, the recorded attempts and the course result panel. pictures finds the nine buttons
 * btnPicture1 to btnPicture9 by reflection on the generated id class. word reads the asked word in
 * lowercase, which is how it is compared with the tag of the right picture.
 */
package com.ixtebex.frenchforkid.funnyui

import android.view.View
import android.widget.TextView
import app.quiz.UserPreferences
import app.quiz.getInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PicturePickFormTest {
    private fun pictures(a: PicturePickForm) = (1..9).map { a.findViewById<View>(app.R.id::class.java.getField("btnPicture$it").getInt(null)) }
    private fun word(a: PicturePickForm) = a.findViewById<TextView>(app.R.id.lblQuestion).text.toString().lowercase()

    @Test
    fun rightPictureOfTheWordScoresTwoAndIsRecorded() {
        val a = launch(PicturePickForm::class.java, "Topic" to "Colors")
        val score = UserPreferences.getScore(a)
        // A wrong picture leaves the score where it was; only the picture whose tag equals the
        // word adds 2.
        pictures(a).first { it.tag != word(a) }.performClick()
        assertEquals(score, UserPreferences.getScore(a))
        pictures(a).first { it.tag == word(a) }.performClick()
        assertEquals(score + 2, UserPreferences.getScore(a))
        assertEquals("CORRECT", a.findViewById<TextView>(app.R.id.lblResult).text.toString())
        assertEquals(1, getInstance()!!.getAttemptCount("13", "colors"))
        // Continue tapped twice moves on one round only
        repeat(2) { click(a, app.R.id.btnContinue) }
        idle(3)
        // roundIndex is private and is read by reflection.
        assertEquals(1, a.field<Int>("roundIndex"))
    }

    @Test
    fun mixedSetShowsNineDistinctPicturesAndTheRightOneScores() {
        val a = launch(PicturePickForm::class.java, "Topic" to "-")
        assertEquals("Pick a picture", a.findViewById<TextView>(app.R.id.lblTitle).text.toString())
        // All nine pictures carry different tags, so even a mixed set has exactly one right
        // picture.
        assertEquals(9, pictures(a).map { it.tag }.toSet().size)
        val score = UserPreferences.getScore(a)
        pictures(a).first { it.tag == word(a) }.performClick()
        assertEquals(score + 2, UserPreferences.getScore(a))
    }

    @Test
    fun courseTimedOutTriesAgainAndStoresNothing() {
        val a = launch(PicturePickForm::class.java, *lesson())
        // Each of the six rounds is left idle for 121 seconds before Continue is pressed, and
        // after that the course result panel is visible.
        repeat(6) { idle(121); click(a, app.R.id.btnContinue); idle(3) }
        assertEquals(View.VISIBLE, a.findViewById<View>(app.R.id.relCourseResult).visibility)
        click(a, app.R.id.btnCourseNext)
        // Pressing Next on a timed-out course stores no scene, starts no screen and hides the
        // panel so the scene can be tried again.
        assertEquals(0, UserPreferences.getVocabCourseScene(a))
        assertNull(started(a))
        assertEquals(View.INVISIBLE, a.findViewById<View>(app.R.id.relCourseResult).visibility)
    }
}
