package com.ixtebex.frenchforkid.funnyui

import android.view.View
import android.widget.Button
import android.widget.TextView
import app.quiz.ImageResIds
import app.quiz.UserPreferences
import org.apmem.tools.layouts.FlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HangmanFormTest {
    @Test
    fun aFoundWordScoresAndShowsItsPictureAndTenMissesLoseTheWord() {
        passAllBut("Animals", "cat", "17")
        var activity = startGame(HangmanForm::class.java, "Animals")
        fun letters() = activity.findViewById<FlowLayout>(ImageResIds.letterLayout).buttons()
        val word = { activity.findViewById<TextView>(ImageResIds.txtWord).text.toString() }
        val goOn = { activity.findViewById<Button>(ImageResIds.btnContinue).visibility }
        assertEquals("_ _ _ _ _ _ _", word())
        "LE CHAT".toSet().forEach { c -> activity.findViewById<FlowLayout>(ImageResIds.letterLayout).button(c).performClick() }
        assertEquals("L E   C H A T", word())
        assertEquals(5, UserPreferences.getScore(activity))
        assertEquals(View.VISIBLE, activity.findViewById<View>(ImageResIds.imgAnswer).visibility)
        activity.findViewById<View>(ImageResIds.btnWordInfo).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        passAllBut("Fruits", "apple", "17")
        activity = startGame(HangmanForm::class.java, "Fruits")
        val misses = letters().filter { it.text.single() !in "LA POMME" }
        misses.take(9).forEach { it.performClick() }
        assertEquals(View.INVISIBLE, goOn())
        misses[9].performClick()
        assertEquals(View.VISIBLE, goOn())
        misses[10].performClick()
        assertTrue(misses[10].isEnabled)
        activity.findViewById<View>(ImageResIds.btnContinue).performClick()
        assertEquals(View.INVISIBLE, goOn())
    }
}
