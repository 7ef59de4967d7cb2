/*
 * Drives the counting maths screen and the maths menu under Robolectric, with shared helpers in
 * SpeakMathsKit that the speaking tests also import. start pauses the choreographer so animation
 * frames advance only when idleSeconds steps the main looper, gives every media player a short
 * clip, and brings the activity to the resumed state; startLevel adds the "level" extra. The
 * counting tests type an answer with typeNumber, press Check, let the clock run so the result can
 * show, and then read the texts and the stored score. The menu test does not open the games: it
 * reads the intents the menu starts.
 */
package com.ixtebex.frenchforkid.funnyui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.quiz.ImageResIds
import app.quiz.UserPreferences
import org.apmem.tools.layouts.FlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.ixtebex.frenchforkid.funnyui.SpeakMathsKit.idleSeconds
import com.ixtebex.frenchforkid.funnyui.SpeakMathsKit.startLevel
import com.ixtebex.frenchforkid.funnyui.SpeakMathsKit.typeNumber
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Helpers of the maths and speaking screen tests. */
object SpeakMathsKit {
    /** Starts a screen as the app does; its endless animations then move only with the test's clock. */
    fun <T : Activity> start(form: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), form)): T {
        // While paused, frame callbacks do not run on their own, so endless animations cannot keep
        // the looper busy; they advance only as the test moves the clock.
        ShadowChoreographer.setPaused(true)
        // Frames are 16 ms apart, so each 20 ms step of idleSeconds lets about one frame run.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // Every MediaPlayer the screen creates reports a 200 ms duration and no preparation delay,
        // so completion callbacks fire well within one idled second.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // on screen with its views laid out.
        return Robolectric.buildActivity(form, intent).setup().get()
    }

    /**
     * The level travels as an Int extra under "level", the same key the menu test reads back from
     * the started intents.
     */
    fun <T : Activity> startLevel(form: Class<T>, level: Int): T =
        start(form, Intent(RuntimeEnvironment.getApplication(), form).putExtra("level", level))

    /** Lets the clock run in frames, so that animations play and their ends are heard. */
    fun idleSeconds(seconds: Long) = repeat(seconds.toInt() * 50) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS) }

    /** Types a number on a maths screen's keypad, digit by digit. */
    fun typeNumber(activity: Activity, keypadId: Int, number: String) {
        // Keys are matched by their label, so the keypad must hold one Button per digit as a
        // direct child; first() throws if no key carries the digit.
        val keys = activity.findViewById<FlowLayout>(keypadId)
        // For "12" this clicks the key labelled 1 and then the key labelled 2; the list of
        // children is rebuilt for each digit.
        for (digit in number) (0 until keys.childCount).map { keys.getChildAt(it) as Button }
            .first { it.text.toString() == digit.toString() }.performClick()
    }
}

@RunWith(RobolectricTestRunner::class)
class MathsCountingFormTest {
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * The number of children in the items layout is the count the child must type, so the tests
     * use it as the right answer.
     */
    private fun pictures(a: Activity) = a.findViewById<FlowLayout>(ImageResIds.layoutItems).childCount

    @Test
    fun theRightCountEarnsTwoPointsAndNextGivesANewRound() {
        val form = startLevel(MathsCountingForm::class.java, 1)
        // Typing a digit and then clearing it checks that Clear empties the answer and leaves
        // Check disabled until a digit is typed again.
        typeNumber(form, ImageResIds.layoutNumbers, "0")
        form.findViewById<View>(ImageResIds.btnClearAnswer).performClick()
        assertEquals("", text(form, ImageResIds.txtAnswer))
        assertFalse(form.findViewById<View>(ImageResIds.btnCheck).isEnabled)
        // The answer is the picture count itself: 7 pictures means typing "7".
        typeNumber(form, ImageResIds.layoutNumbers, pictures(form).toString())
        form.findViewById<View>(ImageResIds.btnCheck).performClick()
        // Two seconds of frames let the result animation play before its texts are read.
        idleSeconds(2)
        assertEquals("CORRECT", text(form, ImageResIds.txtCorrect))
        // A right count is worth 2 points; the score starts at 0 in a fresh test, so the total
        // shown is also 2.
        assertEquals("+2", text(form, ImageResIds.txtBonus))
        assertEquals("2", text(form, ImageResIds.txtScore))
        assertEquals(View.VISIBLE, form.findViewById<View>(ImageResIds.layoutOverlay).visibility)
        form.findViewById<View>(ImageResIds.btnNext).performClick()
        idleSeconds(2)
        // Next hides the result overlay, clears the answer and deals a new level 1 round of 1 to
        // 10 pictures.
        assertEquals(View.INVISIBLE, form.findViewById<View>(ImageResIds.layoutOverlay).visibility)
        assertEquals("", text(form, ImageResIds.txtAnswer))
        assertTrue(pictures(form) in 1..10)
    }

    @Test
    fun aWrongCountLosesAndScoresNothing() {
        // Level 2 deals 11 to 20 pictures, so "0" is always a wrong count.
        val form = startLevel(MathsCountingForm::class.java, 2)
        typeNumber(form, ImageResIds.layoutNumbers, "0")
        form.findViewById<View>(ImageResIds.btnCheck).performClick()
        idleSeconds(2)
        assertEquals("LOSS", text(form, ImageResIds.txtCorrect))
        assertEquals("+0", text(form, ImageResIds.txtBonus))
        // The stored score is read from preferences and is still 0, not only the bonus text.
        assertEquals(0, UserPreferences.getScore(form))
    }

    @Test
    fun eachLevelShowsItsRangeOfPictures() {
        // The counts are random, so each level is started five times to make the range checks
        // meaningful.
        repeat(5) {
            assertTrue(pictures(startLevel(MathsCountingForm::class.java, 1)) in 1..10)
            assertTrue(pictures(startLevel(MathsCountingForm::class.java, 2)) in 11..20)
            val animals = startLevel(MathsCountingForm::class.java, 3)
            // Level 3 always shows exactly 20 pictures, and its instruction names what to count as
            // a single word.
            assertEquals(20, pictures(animals))
            assertTrue(text(animals, ImageResIds.txtInstruction).matches(Regex("Count the \\w+ and write the number")))
        }
    }

    @Test
    fun theMathsMenuStartsEachGameAtItsLevel() {
        val menu = SpeakMathsKit.start(MathsForm::class.java)
        // The calculating button also starts at level 1, but it opens a different screen from the
        // three counting buttons.
        val games = listOf(app.R.id.btnCounting1 to 1, app.R.id.btnCounting2 to 2, app.R.id.btnCounting3 to 3, app.R.id.btnCalculating to 1)
        for ((button, level) in games) {
            menu.findViewById<View>(button).performClick()
            // nextStartedActivity takes the oldest started intent out of the queue, so each pass
            // reads the intent its own click started.
            val started = shadowOf(menu).nextStartedActivity
            assertEquals(if (button == app.R.id.btnCalculating) MathsCalculatingForm::class.java.name else MathsCountingForm::class.java.name, started.component!!.className)
            assertEquals(level, started.getIntExtra("level", 0))
        }
    }
}
