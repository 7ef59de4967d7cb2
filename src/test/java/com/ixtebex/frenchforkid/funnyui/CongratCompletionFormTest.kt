/*
 * Checks the completion screen that awards points for a finished course. The screen reads course
 * type, title and level from the intent extras, shows the points and adds them when continue is
 * pressed. The tests run the coin animation to its end, then check the score, the closing of the
 * screen and the gifts made from the points.
 */
package com.ixtebex.frenchforkid.funnyui

import android.animation.AnimationHandler
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import app.quiz.ImageResIds
import app.quiz.UserPreferences
import app.quiz.setGiftProgress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CongratCompletionFormTest {
    /**
     * Each form gets the title "B". Type and level choose the points shown.
     */
    private fun open(type: Int, level: Int = 0) = Robolectric.buildActivity(CongratCompletionForm::class.java,
        Intent().putExtra("course_type", type).putExtra("course_title", "B").putExtra("level", level)).setup().get()

    @Test
    fun continueAddsThePointsOnceThenCloses() {
        setGiftProgress(0)
        val form = open(0)
        assertEquals("B", form.findViewById<TextView>(ImageResIds.txtCourseTitle).text.toString())
        // Type 0 at level 0 is worth 60 points.
        assertEquals("+60", form.findViewById<TextView>(ImageResIds.txtPoints).text.toString())
        assertEquals("You have completed the lesson", form.findViewById<TextView>(ImageResIds.txtDescription).text.toString())
        form.findViewById<TextView>(ImageResIds.btnContinue).performClick()
        // A second press must not add the points again: the score checked below is 60, not 120.
        form.findViewById<TextView>(ImageResIds.btnContinue).performClick()
        // Once the last coin has landed and left the decor view, no coin keeps spinning.
        while ((form.window.decorView as ViewGroup).childCount > 1) shadowOf(Looper.getMainLooper()).runOneTask()
        // No animator is left running once the coins have gone.
        assertEquals(0, AnimationHandler.getAnimationCount())
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals(60, UserPreferences.getScore(form))
        assertEquals("60", form.findViewById<TextView>(ImageResIds.txtScore).text.toString())
        assertTrue(form.isFinishing)
    }

    @Test
    fun pointsDependOnCourseTypeAndLevelAndEvery120MakeAGift() {
        setGiftProgress(0)
        // Type 1 at level 1 shows +100, and level 2 shows +180. Only the level 2 form is
        // continued, so only its points count.
        assertEquals("+100", open(1, 1).findViewById<TextView>(ImageResIds.txtPoints).text.toString())
        val form = open(1, 2)
        assertEquals("+180", form.findViewById<TextView>(ImageResIds.txtPoints).text.toString())
        form.findViewById<TextView>(ImageResIds.btnContinue).performClick()
        // From progress 0, 180 points make one gift of 120, with 60 left over.
        assertEquals(1, UserPreferences.getGifts(form))
    }
}
