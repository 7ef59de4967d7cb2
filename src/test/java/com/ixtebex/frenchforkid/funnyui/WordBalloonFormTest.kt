package com.ixtebex.frenchforkid.funnyui

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.quiz.ImageResIds
import app.quiz.UserPreferences
import app.quiz.wordsForTopic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WordBalloonFormTest {
    @Test
    fun theMissingLetterCompletesTheWordAndWrongBalloonsCostTries() {
        val activity = startGame(WordBalloonForm::class.java, "Animals", poscount = 1, paused = true)
        val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }
        val balloons = { activity.findViewById<RelativeLayout>(ImageResIds.relContent).buttons() }
        fun missing(): String {
            val shown = text(ImageResIds.txtWord)
            val word = wordsForTopic(activity, "Animals")!!.map { it.word.uppercase() }
                .first { it.length == shown.length && it.indices.all { i -> shown[i] == '_' || shown[i] == it[i] } }
            return word[shown.indexOf('_')].toString()
        }
        var letter = missing()
        repeat(2) { balloons().first { it.text.toString() != letter }.performClick() }
        assertEquals("3", text(ImageResIds.btnTries))
        balloons().first { it.text.toString() == letter }.performClick()
        assertFalse(text(ImageResIds.txtWord).contains("_"))
        assertEquals("CORRECT", text(ImageResIds.correctText))
        assertEquals(3, UserPreferences.getScore(activity))

        activity.findViewById<View>(ImageResIds.btnNext).performClick()
        letter = missing()
        repeat(6) { balloons().firstOrNull { it.text.toString() != letter }?.performClick() }
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        assertEquals("TRY AGAIN", text(ImageResIds.correctText))
        assertEquals(View.VISIBLE, activity.findViewById<View>(ImageResIds.relOverlay).visibility)
    }
}
