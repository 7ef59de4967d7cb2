/*
 * Plays the compound word game through its three quizzes. Each quiz taps a wrong picture first,
 * checks its colour, then taps the matching pictures until the compound word appears. A score
 * point is expected per quiz, and the closing message after the last one.
 */
package com.ixtebex.frenchforkid.funnyui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.*
import app.quiz.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CompoundWordFormTest {
    @Test
    fun bothPartPicturesMakeEachCompoundUntilTheEnd() {
        val a = startGame(CompoundWordForm::class.java, null)
        val pics = listOf(ImageResIds.imgPic1, ImageResIds.imgPic2, ImageResIds.imgPic3, ImageResIds.imgPic4).map { a.findViewById<ImageButton>(it) }
        val asked = a.findViewById<TextView>(ImageResIds.txtCompoundWord)
        for (quiz in 1..3) {
            // A picture is wrong when its tag differs from the asked word's text, and the tapped
            // wrong picture turns #F79178.
            val wrong = pics.first { it.tag != asked.text.toString() }
            wrong.performClick()
            assertEquals(Color.parseColor("#F79178"), (wrong.background as ColorDrawable).color)
            // The matching picture is looked up again before each of the two taps, so the second
            // tap follows whatever the first tap changed.
            repeat(2) { pics.first { it.tag == asked.text.toString() }.performClick() }
            assertTrue(a.findViewById<TextView>(ImageResIds.txtCompoundWordFinal).text.toString() in listOf("autoroute", "portemanteau", "portefeuille"))
            // The score rises by one per completed quiz, reaching 3 after the third.
            assertEquals(quiz, UserPreferences.getScore(a))
            a.findViewById<View>(ImageResIds.btnNext).performClick()
        }
        assertEquals("GOOD JOB!\nYou've completed all quizzes.", asked.text.toString())
    }
}
