/*
 * Tests MatchTheHalvesForm, where five left tiles are matched to five right tiles by their
 * VocabEntry text. In course mode, a finished round stores scene 7 only when the stored course is
 * 0. It then shows the course result and opens PuzzleGameForm with the course extras. In topic
 * mode, a finished round lists the matched words and a new round shows all ten tiles. Topic mode
 * stores no scene.
 */
package com.ixtebex.frenchforkid.funnyui

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.quiz.UserPreferences
import app.quiz.VocabEntry
import com.ixtebex.frenchforkid.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class MatchTheHalvesFormTest {
    /**
     * Left tile ids, one per word of a round.
     */
    private val lefts = listOf(R.id.leftTile1, R.id.leftTile2, R.id.leftTile3, R.id.leftTile4, R.id.leftTile5)
    /**
     * Right tile ids. A right tile matches the left tile with the same text.
     */
    private val rights = listOf(R.id.rightTile1, R.id.rightTile2, R.id.rightTile3, R.id.rightTile4, R.id.rightTile5)

    /**
     * setClass fills in the target on the caller's intent, so tests pass only the extras.
     */
    private fun start(intent: Intent): MatchTheHalvesForm {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        return Robolectric.buildActivity(MatchTheHalvesForm::class.java, intent.setClass(RuntimeEnvironment.getApplication(), MatchTheHalvesForm::class.java)).setup().get()
    }

    @Test
    fun aPassedLessonStoresScene7OnlyWhileNotYetPassedAndOpensThePuzzle() {
        for (storedCourse in listOf(0, 1)) {
            val a = start(Intent().putExtra("level", 2).putExtra("called_from_course", true).putExtra("course_id", 1).putExtra("course_title", "Colours"))
            // The stored course and scene are set after the screen is built and before the round
            // is played.
            UserPreferences.setVocabCourse(a, storedCourse)
            UserPreferences.setVocabCourseScene(a, 6)
            assertEquals("Colours", a.findViewById<TextView>(R.id.headerTitle).text.toString())
            val left = a.findViewById<Button>(R.id.leftTile1)
            left.performClick()
            // Picks the first right tile whose text differs from the left tile, so the pair is
            // sure to be wrong.
            rights.map { a.findViewById<Button>(it) }.first { (it.tag as VocabEntry).text != (left.tag as VocabEntry).text }.performClick()
            assertEquals("WRONG!", a.findViewById<TextView>(R.id.instructionText).text.toString())

            matchAll(a)
            a.findViewById<View>(R.id.nextButton).performClick()
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.courseResult).visibility)
            // With stored course 0 the scene moves from 6 to 7. With stored course 1 it stays 6.
            assertEquals(if (storedCourse == 0) 7 else 6, UserPreferences.getVocabCourseScene(a))
            a.findViewById<View>(R.id.courseNextButton).performClick()
            val next = shadowOf(a).nextStartedActivity
            assertEquals(PuzzleGameForm::class.java.name, next.component!!.className)
            // The puzzle receives level 2, course_id 1 and the course title.
            assertEquals(listOf(2, 1, "Colours"), listOf(next.getIntExtra("level", 0), next.getIntExtra("course_id", 0), next.getStringExtra("course_title")))
            a.findViewById<View>(R.id.konfetti).visibility = View.GONE // its confetti would keep drawing through the next lesson
        }
    }

    @Test
    fun topicRoundsListTheWordsAndFollowEachOther() {
        for (topic in listOf("Animals", "-")) {
            // Rounds with a Topic extra have no course extras.
            val a = start(Intent().putExtra("Topic", topic))
            // For "-" the header shows the game's own title.
            if (topic == "-") assertEquals("Match the halves", a.findViewById<TextView>(R.id.headerTitle).text.toString())
            // The words are read from the left tiles before matching, in tile order.
            val words = lefts.map { (a.findViewById<View>(it).tag as VocabEntry).text }
            matchAll(a)
            // The finished round lists those words one per line, in left-tile order.
            assertEquals(words.joinToString("\n"), a.findViewById<TextView>(R.id.completedWords).text.toString())
            a.findViewById<View>(R.id.nextButton).performClick()
            // The next round shows all 5 left and 5 right tiles.
            assertEquals(10, (lefts + rights).count { a.findViewById<View>(it).visibility == View.VISIBLE })
            val (first, second) = lefts.take(2).map { a.findViewById<View>(it) }
            first.performClick(); second.performClick()
            // Selecting a second left tile clears the first tile's selection.
            assertEquals(listOf(false, true), listOf(first, second).map { (it.tag as VocabEntry).selected })
            // Topic rounds leave the course scene at 0.
            assertEquals(0, UserPreferences.getVocabCourseScene(a))
        }
    }
}
