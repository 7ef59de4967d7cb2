/*
 * Checks that an odd-one-out round on a topic shows four words from that topic and one word from
 * outside it. Tapping a topic word marks that button wrong and disables every answer; after Next,
 * tapping the outsider brings the total score to 3. A "-" topic shows the generic title "Odd one
 * out".
 */
package com.ixtebex.frenchforkid.funnyui

import android.widget.*
import app.quiz.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OddOneOutFormTest {
    @Test
    fun fourTopicWordsAndAnOddOneThatScores() {
        val a = startGame(OddOneOutForm::class.java, "Animals")
        val animals = wordsForTopic(a, "Animals")!!.map { it.word }
        val answers = listOf(ImageResIds.answerButton1, ImageResIds.answerButton2, ImageResIds.answerButton3,
            ImageResIds.answerButton4, ImageResIds.answerButton5).map { a.findViewById<Button>(it) }
        val inTopic = answers.filter { it.text.toString() in animals }
        assertEquals(4, inTopic.size)
        inTopic[0].performClick()
        assertEquals(DrawableRes.buttonWrong, shadowOf(inTopic[0].background).createdFromResId)
        assertFalse(answers.any { it.isEnabled })
        a.findViewById<Button>(ImageResIds.nextButton).performClick()
        // single() fails unless exactly one answer word falls outside the topic.
        answers.single { it.text.toString() !in animals }.performClick()
        assertEquals(3, UserPreferences.getScore(a))
        assertEquals("Odd one out", startGame(OddOneOutForm::class.java, "-").findViewById<TextView>(ImageResIds.topicText).text.toString())
    }
}
