/*
 * Plays one Colors round of GameEasyForm, a three-picture game. A picture tagged "0" is a wrong
 * answer and one tagged "1" is the right answer. A right answer adds 2 to the stored score once
 * per question. Once the questions run out, the end dialog's OK button opens GameMediumForm on the
 * same topic.
 */
package com.ixtebex.frenchforkid.funnyui

import android.widget.Button
import app.quiz.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GameEasyFormTest {
    @Test
    fun rightPictureScoresTwoWrongOneIsMarkedAndTheEndOpensMedium() {
        val a = launch(GameEasyForm::class.java, "Topic" to "Colors")
        val pics = pics(a, app.R.id.imgPic1, app.R.id.imgPic2, app.R.id.imgPic3)
        val score = UserPreferences.getScore(a)
        // A wrong picture leaves the score as it was.
        pics.first { it.tag == "0" }.performClick()
        assertEquals(score, UserPreferences.getScore(a))
        // a second tap before the next question counts nothing
        pics.first { it.tag == "1" }.apply { performClick(); performClick() }
        assertEquals(score + 2, UserPreferences.getScore(a))
        // the timer runs out on every remaining question: the dialog offers the next level
        while (ShadowDialog.getLatestDialog() == null) idle(125)
        ShadowDialog.getLatestDialog().findViewById<Button>(app.R.id.buttonOk).performClick()
        // The OK button must have started a screen, or the !! fails the test.
        val next = started(a)!!
        assertEquals(GameMediumForm::class.java.name, next.component!!.className)
        // The Topic extra is passed on unchanged to the next level.
        assertEquals("Colors", next.getStringExtra("Topic"))
    }
}
