package com.ixtebex.frenchforkid.funnyui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import app.quiz.ImageResIds
import app.quiz.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CompoundWordFormTest {
    @Test
    fun picturesOfBothPartsMakeEachCompoundWordUntilTheEnd() {
        val activity = startGame(CompoundWordForm::class.java, null)
        val pictures = listOf(ImageResIds.imgPic1, ImageResIds.imgPic2, ImageResIds.imgPic3, ImageResIds.imgPic4)
            .map { activity.findViewById<ImageButton>(it) }
        val asked = activity.findViewById<TextView>(ImageResIds.txtCompoundWord)
        for (quiz in 1..3) {
            val first = asked.text.toString()
            val wrong = pictures.first { it.tag != first }
            wrong.performClick()
            assertEquals(Color.parseColor("#F79178"), (wrong.background as ColorDrawable).color)
            pictures.first { it.tag == first }.performClick()
            pictures.first { it.tag == asked.text.toString() }.performClick()
            val compound = activity.findViewById<TextView>(ImageResIds.txtCompoundWordFinal).text.toString()
            assertTrue(compound in listOf("autoroute", "portemanteau", "portefeuille"))
            assertEquals(quiz, UserPreferences.getScore(activity))
            activity.findViewById<View>(ImageResIds.btnNext).performClick()
        }
        assertEquals("GOOD JOB!\nYou've completed all quizzes.", asked.text.toString())
    }
}
