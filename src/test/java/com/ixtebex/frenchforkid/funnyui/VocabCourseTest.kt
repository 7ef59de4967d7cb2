/*
 * Robolectric tests of the vocabulary course. VocabMapForm lists lessons in rows of two, opens the
 * current one as a ReviewWordsForm and refuses locked ones. Each scene, once played, starts the
 * next until the lesson ends. Progress lives in UserPreferences as a lesson counter and a scene
 * counter: level 2 uses getVocabCourse and getVocabCourseScene, and level 1 keeps its own. Each
 * step launches the intent the previous screen started, so the tests walk the chain one screen at
 * a time.
 */
package com.ixtebex.frenchforkid.funnyui

import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import app.quiz.UserPreferences
import com.ixtebex.frenchforkid.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The vocabulary course: the map of lessons, the review of a lesson and the scenes it starts. */
@RunWith(RobolectricTestRunner::class)
class VocabCourseTest {
    private val ctx = RuntimeEnvironment.getApplication()

    private fun map(level: Int) = launch(VocabMapForm::class.java, "level" to level)
    private fun lessonCell(a: VocabMapForm, id: Int): View {
        val list = a.findViewById<ListView>(app.R.id.lstList)
        // Row 0 holds lessons 1 and 2; id 1 picks the left cell and any other id the right.
        return list.adapter.getView(0, null, list).findViewById(if (id == 1) app.R.id.leftBtn else app.R.id.rightBtn)
    }
    private fun explainer(a: VocabMapForm) = a.findViewById<TextView>(app.R.id.txtExplain).text.toString()

    /** Taps a lesson on the map and returns the review screen it opens, or null. */
    private fun open(a: VocabMapForm, id: Int): ReviewWordsForm? {
        lessonCell(a, id).performClick()
        idle(4)
        // Null when the tap started nothing, as for a locked lesson.
        return started(a)?.let { launch(it) }
    }

    @Test
    fun mapShowsTheLessonsWithTheFirstOpenAndTheNextLocked() {
        val a = map(2)
        val row = a.findViewById<ListView>(app.R.id.lstList).let { it.adapter.getView(0, null, it) }
        assertEquals("Les couleurs (1)", row.findViewById<TextView>(app.R.id.leftText).text.toString())
        assertEquals("Les couleurs (2)", row.findViewById<TextView>(app.R.id.rightText).text.toString())
        // Lesson 2 is locked: no screen starts and a dialog names the current lesson.
        assertNull(open(a, 2))
        assertEquals("Your current lesson: 'Les couleurs (1)'.", ShadowDialog.getLatestDialog().findViewById<TextView>(app.R.id.message).text.toString())
        val review = open(a, 1)!!
        assertEquals(1, review.intent.getIntExtra("course_id", 0))
        assertEquals(2, review.intent.getIntExtra("level", 0))
    }

    @Test
    fun lessonOneReviewedThenPlayedThroughItsEightScenesOpensLessonTwo() {
        val review = open(map(2), 1)!!
        assertEquals("rouge", review.findViewById<TextView>(app.R.id.textWord).text.toString())
        assertEquals("red", review.findViewById<TextView>(app.R.id.textSubWord).text.toString())
        click(review, app.R.id.btnNext); idle(1)
        assertEquals("bleu", review.findViewById<TextView>(app.R.id.textWord).text.toString())
        click(review, app.R.id.btnSpell)
        assertFalse(review.findViewById<Button>(app.R.id.btnSpell).isEnabled)
        // The spell button stays disabled until the looper has idled long enough.
        idle(10)
        assertTrue(review.findViewById<Button>(app.R.id.btnSpell).isEnabled)
        click(review, app.R.id.btnStart); idle(3)

        val pick = launch<PicturePickForm>(started(review)!!)
        repeat(6) { pickRight(pick) }
        idle(5); click(pick, app.R.id.btnCourseNext)
        // Scenes count from 0: finishing the picture pick moves the counter to 1, the medium game
        // to 2, and so on.
        assertEquals(1, UserPreferences.getVocabCourseScene(ctx))
        val medium = launch<GameMediumForm>(started(pick)!!)
        playMedium(medium, 3)
        assertEquals(2, UserPreferences.getVocabCourseScene(ctx))
        val words = launch<WordGameNewForm>(started(medium)!!)
        repeat(6) { spell(words); click(words, R.id.btn_next); idle(3) }
        assertEquals(3, UserPreferences.getVocabCourseScene(ctx))
        val shuffled = launch<ShuffledWordForm>(started(words)!!)
        repeat(3) { solve(shuffled); click(shuffled, R.id.btnNext) }
        assertEquals(4, UserPreferences.getVocabCourseScene(ctx))
        // Four scenes in, the lesson counter is still 0: a lesson part way through does not count.
        assertEquals(0, UserPreferences.getVocabCourse(ctx))
        idle(5); click(shuffled, R.id.btnCourseNext)
        val match = launch<MatchGameNewForm>(started(shuffled)!!)
        pairUp(match) { it.text }; idle(4); click(match, R.id.btnNewGame)
        val memory = launch<PictureMemoryForm>(started(match)!!)
        pairUp(memory) { it.imageName }; click(memory, R.id.btnNext)
        val halves = launch<MatchTheHalvesForm>(started(memory)!!)
        matchAll(halves); click(halves, R.id.nextButton); click(halves, R.id.courseNextButton)
        val puzzle = launch<PuzzleGameForm>(started(halves)!!)
        solve(puzzle); click(puzzle, R.id.btnContinue); idle(4); click(puzzle, R.id.btnCourseNext)
        // The eighth scene, the puzzle, ends the lesson with the completion screen.
        assertEquals(CongratCompletionForm::class.java.name, started(puzzle)!!.component!!.className)

        val a = map(2)
        // A fresh map now names lesson 2 and opens it with course_id 2.
        assertEquals("You're doing well.\nYour current lesson: \"Les couleurs (2)\".", explainer(a))
        assertEquals(2, open(a, 2)!!.intent.getIntExtra("course_id", 0))
    }

    @Test
    fun reviewStartsTheStoredSceneAndOnlyItsStep() {
        UserPreferences.setVocabCourseScene(ctx, 3)
        val review = launch(ReviewWordsForm::class.java, *lesson())
        // Stored scene 3 is the fourth, the shuffled-word game. The fifth step's button starts
        // nothing; only btnStart starts the stored scene.
        click(review, app.R.id.btnStep5)
        assertNull(started(review))
        click(review, app.R.id.btnStart); idle(3)
        assertEquals(ShuffledWordForm::class.java.name, started(review)!!.component!!.className)
    }

    @Test
    fun explainerGreetsFirstAndSaysWhenAllLessonsAreDone() {
        assertEquals("Hello!\nLet's learn the first lesson, \"Les couleurs (1)\".", explainer(map(2)))
        // 80 completed lessons counts as the whole course: the map says so and hides its next
        // button.
        UserPreferences.setVocabCourse(ctx, 80)
        val done = map(2)
        assertEquals("Amazing!\nYou have completed all lessons.", explainer(done))
        assertEquals(View.INVISIBLE, done.findViewById<View>(app.R.id.btnNext).visibility)
    }

    @Test
    fun preschoolCourseKeepsItsOwnProgress() {
        // Main-course progress of 1 must not unlock lesson 2 on the level 1 map.
        UserPreferences.setVocabCourse(ctx, 1)
        UserPreferences.setVocabCourseScenePre(ctx, 2)
        val a = map(1)
        assertEquals("Hello!\nLet's learn the first lesson, \"Les couleurs (1)\".", explainer(a))
        assertNull(open(a, 2))
        val review = open(a, 1)!!
        click(review, app.R.id.btnStart); idle(3)
        val next = started(review)!!
        // Scene 2 here opens PictureMemoryForm, not the WordGameNewForm that scene 2 opens at
        // level 2, so the two courses order their scenes differently.
        assertEquals(PictureMemoryForm::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("level", 0))
    }
}
