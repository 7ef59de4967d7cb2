package com.ixtebex.frenchforkid.funnyui

import android.view.View
import android.widget.Button
import android.widget.TextView
import app.quiz.DrawableRes
import app.quiz.ImageResIds
import app.quiz.UserPreferences
import app.quiz.wordsForTopic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OddOneOutFormTest {
    @Test
    fun fourTopicWordsAndAnOddOneThatScores() {
        val activity = startGame(OddOneOutForm::class.java, "Animals")
        val animals = wordsForTopic(activity, "Animals")!!.map { it.word }
        val answers = listOf(ImageResIds.answerButton1, ImageResIds.answerButton2, ImageResIds.answerButton3,
            ImageResIds.answerButton4, ImageResIds.answerButton5).map { activity.findViewById<Button>(it) }
        val next = activity.findViewById<Button>(ImageResIds.nextButton)
        assertEquals(4, answers.count { it.text.toString() in animals })
        val wrong = answers.first { it.text.toString() in animals }
        wrong.performClick()
        assertEquals(DrawableRes.buttonWrong, shadowOf(wrong.background).createdFromResId)
        assertEquals(0, UserPreferences.getScore(activity))
        assertFalse(answers.any { it.isEnabled })

        next.performClick()
        assertEquals(View.INVISIBLE, next.visibility)
        answers.single { it.text.toString() !in animals }.performClick()
        assertEquals(3, UserPreferences.getScore(activity))

        val mixed = startGame(OddOneOutForm::class.java, "-")
        assertEquals("Odd one out", mixed.findViewById<TextView>(ImageResIds.topicText).text.toString())
    }
}
