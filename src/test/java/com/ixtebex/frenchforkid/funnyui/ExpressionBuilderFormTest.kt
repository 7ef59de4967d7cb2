/*
 * Plays the sentence builder: each sentence of a lesson is shuffled into chips that the child
 * taps, in order, into the target row. The tests open a lesson from the expression map, place a
 * wrong order and undo it, and finish three sentences to reach the result. They also check that a
 * sentence is judged only once every chip is placed, and that an earlier lesson does not lower the
 * stored one. The right order is worked out from the course words rather than from the screen.
 */
package com.ixtebex.frenchforkid.funnyui

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.quiz.ImageResIds
import app.quiz.UserPreferences
import app.quiz.loadCourseWords
import org.apmem.tools.layouts.FlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class ExpressionBuilderFormTest {
    @Before
    fun sounds() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }

    private fun chips(a: ExpressionBuilderForm, id: Int) = findAll(a.findViewById<FlowLayout>(id))
    /**
     * Only visible chips count, so chips that have been moved away are skipped.
     */
    private fun findAll(c: FlowLayout) = (0 until c.childCount).map { c.getChildAt(it) as TextView }.filter { it.visibility == View.VISIBLE }
    private fun info(a: ExpressionBuilderForm) = a.findViewById<TextView>(ImageResIds.textInfo).text.toString()

    // The words of the sentence now shown, in their right order.
    private fun answer(a: ExpressionBuilderForm, lesson: Int): List<String> {
        // The shown chips are sorted and compared with each sentence's words sorted, so the
        // sentence is found whatever the shuffle. If two sentences share the same words, the first
        // is used.
        val shown = chips(a, ImageResIds.sourceContainer).map { it.text.trim().toString() }.sorted()
        return loadCourseWords(a, lesson).map { it.sentence.split(" ") }.first { it.sorted() == shown }
    }

    /**
     * Each word's chip is looked up anew in the source row and tapped, which moves it to the
     * target row.
     */
    private fun place(a: ExpressionBuilderForm, words: List<String>) = words.forEach { w ->
        chips(a, ImageResIds.sourceContainer).first { it.text.trim() == w }.performClick()
    }

    private fun open(lesson: Int, title: String) = Robolectric.buildActivity(ExpressionBuilderForm::class.java,
        Intent().putExtra("course_id", lesson).putExtra("course_title", title)).setup().get()

    @Test
    fun aLessonFromTheMapIsRebuiltWordByWordThenMarkedPassed() {
        val map = Robolectric.buildActivity(ExpressionMapForm::class.java).setup()
        val list = map.get().findViewById<ListView>(ImageResIds.lstList)
        // The first row of the map starts lesson 1.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        val started = shadowOf(map.get()).nextStartedActivity
        assertEquals(1, started.getIntExtra("course_id", 0))
        val a = Robolectric.buildActivity(ExpressionBuilderForm::class.java, started).setup().get()
        assertEquals("What's your name?", a.findViewById<TextView>(ImageResIds.txtTitle).text.toString())

        val first = answer(a, 1)
        // Placing every word in reverse order gives "WRONG".
        place(a, first.reversed())
        assertEquals("WRONG", info(a))
        // Tapping the last placed chip, which holds the first word, puts it back, and it becomes
        // the only chip left in the source row.
        chips(a, ImageResIds.targetContainer).last().performClick()
        assertEquals(listOf(first.first()), chips(a, ImageResIds.sourceContainer).map { it.text.trim() })
        // The remaining placed chips are sent back one by one from the front, emptying the target
        // row.
        repeat(first.size - 1) { chips(a, ImageResIds.targetContainer).first().performClick() }
        repeat(3) {
            place(a, answer(a, 1))
            assertEquals("CORRECT", info(a))
            a.findViewById<View>(ImageResIds.btnNext).performClick()
        }
        assertEquals(View.VISIBLE, a.findViewById<View>(ImageResIds.relCourseResult).visibility)
        assertEquals("AWESOME", a.findViewById<TextView>(ImageResIds.txtCourseResult).text.toString())
        // After three sentences the result shows "AWESOME", with one gift and a score of 9.
        assertEquals(1, UserPreferences.getGifts(a))
        assertEquals(9, UserPreferences.getScore(a))

        a.findViewById<View>(ImageResIds.btnCourseNext).performClick()
        assertTrue(a.isFinishing)
        map.pause().resume()
        // Only lesson 1's row gains the ✓ after the map resumes.
        assertTrue((list.adapter.getView(0, null, list) as TextView).text.endsWith("✓"))
        assertTrue(!(list.adapter.getView(1, null, list) as TextView).text.endsWith("✓"))
    }

    @Test
    fun aSentenceIsCheckedOnlyOnceEveryChipIsPlaced() {
        val a = open(2, "Greetings")
        val words = answer(a, 2)
        // One word is left unplaced, so no verdict is shown.
        place(a, words.dropLast(1))
        assertEquals("", info(a))
        a.findViewById<View>(ImageResIds.btnNext).performClick()
        // Next does not move on while a chip remains, and no score is given.
        assertEquals(1, chips(a, ImageResIds.sourceContainer).size)
        assertEquals(0, UserPreferences.getScore(a))
    }

    @Test
    fun anEarlierLessonDoesNotLowerTheStoredOne() {
        val a = open(12, "How many?")
        // The stored course is raised to 15 before lesson 12 is finished with two sentences, and
        // it stays at 15.
        UserPreferences.setExpressionCourse(a, 15)
        repeat(2) {
            place(a, answer(a, 12))
            a.findViewById<View>(ImageResIds.btnNext).performClick()
        }
        assertEquals("AWESOME", a.findViewById<TextView>(ImageResIds.txtCourseResult).text.toString())
        assertEquals(15, UserPreferences.getExpressionCourse(a))
    }
}
