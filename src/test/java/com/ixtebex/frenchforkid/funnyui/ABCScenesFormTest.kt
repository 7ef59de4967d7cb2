/*
 * Drives the letter and number scenes activity the way a child would play it: an opening box,
 * character taps, chests, a grid, the frog's leaves and a gift. It then goes through the
 * completion screen and back to the map or grid to check the passed mark. Views are found by
 * resource name through small Activity extensions, and the main looper is advanced by fixed
 * amounts after each tap so delayed steps and animations run. The frog tests check that taps on
 * disabled or stale leaves do not move the frog.
 */
package com.ixtebex.frenchforkid.funnyui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.GridView
import android.widget.TextView
import app.quiz.ImageResIds
import app.quiz.R
import app.quiz.UserPreferences
import app.quiz.getInstance
import app.quiz.setGiftProgress
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ABCScenesFormTest {
    @Before
    fun setUp() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        // Gift progress is reset so gift counts do not carry over between tests.
        setGiftProgress(0)
    }

    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
    /**
     * Ids are looked up by name at runtime, so each name must match an id in the layout.
     */
    private fun Activity.view(name: String): View = findViewById(resources.getIdentifier(name, "id", packageName))
    /**
     * Each tap is followed by 3 s of looper time unless the caller gives another wait.
     */
    private fun Activity.tap(name: String, wait: Long = 3000) { view(name).performClick(); idle(wait) }
    private fun Activity.text(name: String) = (view(name) as TextView).text.toString()
    /**
     * Every row of the frog scene has three leaves, named by row and leaf number.
     */
    private fun Activity.leaves(row: Int) = (1..3).map { view("btnLevel${row}Leaf$it") }
    /** A child's tap, which a disabled leaf does not take. */
    private fun View.touch() { if (isEnabled) performClick() }

    /** Plays every scene the way a child does: the box, five taps, the chests (one wrong), the grid, the frog, a gift. */
    private fun playThrough(form: Activity, target: String) {
        // Five seconds lets the opening of the scenes finish before the first tap.
        idle(5000)
        form.tap("btnContinueReview")
        // Each of the five taps goes to the first visible character whose tag is still 0, with 1.5
        // s after each.
        repeat(5) { form.tap((1..5).map { "btnScene1Char$it" }.first { form.view(it).visibility == View.VISIBLE && form.view(it).tag == 0 }, 1500) }
        assertEquals("COMPLETED", form.text("textInfo1"))
        form.tap("btnContinue1", 4000)
        // Any chest whose text differs from the target is the wrong one.
        form.tap((1..4).first { form.text("txtChest$it") != target }.let { "btnChest$it" })
        assertEquals("WRONG - TRY AGAIN", form.text("textInfo2"))
        // Six taps on the chest showing the target complete the chest scene, with 4 s after each
        // because the chests change between rounds.
        repeat(6) { form.tap((1..4).first { form.text("txtChest$it") == target }.let { "btnChest$it" }, 4000) }
        assertEquals("COMPLETED", form.text("textInfo2"))
        form.tap("btnContinue2")
        val grid = form.view("gridScene4") as GridView
        for (position in 0 until grid.adapter.count) {
            // Each cell is built afresh from the adapter with no recycled view, and the cells
            // showing the target are clicked.
            val cell = grid.adapter.getView(position, null, grid).findViewById<TextView>(ImageResIds.txtGridChar)
            if (cell.text == target) cell.performClick()
        }
        idle(4000)
        assertEquals("COMPLETED", form.text("textInfo4"))
        form.tap("btnContinue4")
        // The frog climbs from row 4 to row 1, each time tapping the leaf whose tag is 1.
        for (row in 4 downTo 1) form.tap((1..3).map { "btnLevel${row}Leaf$it" }.first { form.view(it).tag == 1 })
        idle(3000)
        assertEquals(View.VISIBLE, form.view("relFrogResult").visibility)
        form.tap("btnContinueFrog")
        form.tap("btnGift1")
        form.tap("btnGift2")
    }

    /**
     * Opens the completion screen with the intent the scenes form started and presses its continue
     * button. It then idles 5 s so the points are added, and returns that intent for its extras.
     */
    private fun complete(form: Activity): Intent {
        form.tap("btnContinueAward")
        val next = shadowOf(form).nextStartedActivity
        val congrat = Robolectric.buildActivity(CongratCompletionForm::class.java, next).setup().get()
        congrat.findViewById<View>(ImageResIds.btnContinue).performClick()
        idle(5000)
        return next
    }

    @Test
    fun twoQuickTapsOnTheRightLeafMoveTheFrogOneRow() {
        val form = launch(ABCScenesForm::class.java, "character" to "a", "level" to 1)
        // Skips straight to the frog scene.
        form.tap("btnContinue4")
        val right = form.leaves(4).first { it.tag == 1 }
        // Two taps with no idling between them. The test then expects row 2's leaves to show no
        // text.
        right.touch()
        right.touch()
        idle(3000)
        assertEquals(listOf("", "", ""), (1..3).map { form.text("btnLevel2Leaf$it") })
    }

    @Test
    fun afterPlayAgainABlankLeafRightLastRoundDoesNotCount() {
        val form = launch(ABCScenesForm::class.java, "character" to "a", "level" to 1)
        form.tap("btnContinue4")
        // Records the right leaf of each row, from 4 down to 1, idling 3 s after each tap so the
        // frog finishes its jump.
        val right = (4 downTo 1).map { row -> form.leaves(row).first { it.tag == 1 }.also { it.touch(); idle(3000) } }
        idle(3000)
        form.tap("btnPlayAgainFrog")
        // right[1] is row 3's right leaf from the finished round. After play again, tapping it
        // must leave row 3's leaves blank.
        right[1].touch()
        idle(3000)
        assertEquals(listOf("", "", ""), (1..3).map { form.text("btnLevel3Leaf$it") })
    }

    @Test
    fun aLetterPlaysThroughToItsRewardAndIsMarkedOnTheMap() {
        val map = Robolectric.buildActivity(ABCMapForm::class.java).setup()
        val letters = map.get().findViewById<GridView>(R.id.gridLetters)
        // Tapping the second letter starts nothing, while the first starts the scenes.
        letters.performItemClick(null, 1, 0)
        assertEquals(null, shadowOf(map.get()).nextStartedActivity)
        letters.performItemClick(null, 0, 0)
        val scenes = shadowOf(map.get()).nextStartedActivity
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, scenes.flags and Intent.FLAG_ACTIVITY_NO_HISTORY)
        val form = Robolectric.buildActivity(ABCScenesForm::class.java, scenes).setup().get()
        assertEquals("Letter 'a'", form.text("txtTitle"))
        playThrough(form, "a")
        // One sticker in total is stored once the play-through is done.
        assertEquals(1, getInstance()!!.getCountStickers().sumOf { it.count })
        val score = UserPreferences.getScore(form)
        assertEquals(score.toString(), form.text("txtScore"))
        assertEquals("a", complete(form).getStringExtra("course_title"))
        // The completion screen adds 60 points to the score shown before it.
        assertEquals(score + 60, UserPreferences.getScore(form))
        // Pausing and resuming the map makes it rebuild the marks read below.
        map.pause().resume()
        val marks = (0..2).map { letters.adapter.getView(it, null, letters).findViewById<View>(R.id.imgPassed).visibility }
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), marks)
    }

    @Test
    fun aNumberPlaysThroughAndIsMarkedOnTheGridOnce() {
        val grid = Robolectric.buildActivity(CharactersForm::class.java).setup()
        val numbers = grid.get().findViewById<GridView>(ImageResIds.gridNumbers)
        // Position 2 is the number three, which sends "three" as its audio id.
        numbers.performItemClick(null, 2, 0)
        val intent = shadowOf(grid.get()).nextStartedActivity
        assertEquals("three", intent.getStringExtra("audio_id"))
        val form = Robolectric.buildActivity(ABCScenesForm::class.java, intent).setup().get()
        assertEquals("Number '3'", form.text("txtTitle"))
        playThrough(form, "3")
        complete(form)
        // The same intent is replayed, jumping to the frog scene's continue, and completed a
        // second time. The stored numbers still read ",3,", so a number is recorded once.
        val again = Robolectric.buildActivity(ABCScenesForm::class.java, intent).setup().get()
        again.tap("btnContinueFrog")
        complete(again)
        assertEquals(",3,", UserPreferences.getNumbers(form))
        grid.pause().resume()
        // Positions 1 to 3 are read, and only position 2, the number three, shows its mark.
        val marks = (1..3).map { numbers.adapter.getView(it, null, numbers).findViewById<View>(ImageResIds.imgMark).visibility }
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.INVISIBLE), marks)
    }
}
