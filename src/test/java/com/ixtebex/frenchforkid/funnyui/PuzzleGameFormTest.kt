/*
 * Solves the four-part puzzle screen with solve, which drops each part on its slot as a finished
 * drag would, both inside a course and with topics. In the course case the test first sets both
 * progress pairs in preferences, then checks which pair the level updates, that one gift is added,
 * and that the completion and stickers screens are started. In the topic case it checks the score
 * and that the board is reset for the next puzzle.
 */
package com.ixtebex.frenchforkid.funnyui

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.quiz.UserPreferences
import com.ixtebex.frenchforkid.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PuzzleGameFormTest {
    /**
     * The four slots are listed in order; each one is tagged -1 once it has been emptied.
     */
    private val slots = listOf(R.id.btnPic1, R.id.btnPic2, R.id.btnPic3, R.id.btnPic4)

    private fun start(intent: Intent): PuzzleGameForm {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        return Robolectric.buildActivity(PuzzleGameForm::class.java, intent.setClass(RuntimeEnvironment.getApplication(), PuzzleGameForm::class.java)).setup().get()
    }

    @Test
    fun aSolvedLessonStoresItUnderItsLevelWhenHigherAndOpensCompletionAndStickers() {
        for (level in listOf(1, 2)) {
            val a = start(Intent().putExtra("level", level).putExtra("called_from_course", true).putExtra("course_id", 2).putExtra("course_title", "Colours 2"))
            // These values are set after launch, so they describe the progress already stored
            // before the lesson is solved.
            UserPreferences.setVocabCoursePre(a, 3)
            UserPreferences.setVocabCourseScenePre(a, 3)
            UserPreferences.setVocabCourse(a, 1)
            UserPreferences.setVocabCourseScene(a, 7)
            val gifts = UserPreferences.getGifts(a)
            solve(a)
            assertEquals("CORRECT", a.findViewById<TextView>(R.id.txtInfo).text.toString())
            a.findViewById<View>(R.id.btnContinue).performClick()
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.relCourseResult).visibility)
            assertEquals(gifts + 1, UserPreferences.getGifts(a))
            // With course id 2, the test expects level 1 to keep pre 3/3, because 3 is already
            // higher, and level 2 to replace course 1 with 2 and reset its scene to 0.
            val (pre, course) = if (level == 1) listOf(3, 3) to listOf(1, 7) else listOf(3, 3) to listOf(2, 0)
            assertEquals(pre, listOf(UserPreferences.getVocabCoursePre(a), UserPreferences.getVocabCourseScenePre(a)))
            assertEquals(course, listOf(UserPreferences.getVocabCourse(a), UserPreferences.getVocabCourseScene(a)))

            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
            a.findViewById<View>(R.id.btnCourseNext).performClick()
            val done = shadowOf(a).nextStartedActivity
            assertEquals(CongratCompletionForm::class.java.name, done.component!!.className)
            // The completion screen receives course type 1, the course title and the level that
            // was played.
            assertEquals(listOf(1, "Colours 2", level), listOf(done.getIntExtra("course_type", 0), done.getStringExtra("course_title"), done.getIntExtra("level", 0)))
            a.findViewById<View>(R.id.btnStickers).performClick()
            assertEquals(GetStickersForm::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun topicPuzzlesFollowEachOther() {
        // Each topic gets a new activity, yet the score carries across them in preferences: it
        // reads 3 after the first puzzle and 6 after the second.
        for ((round, topic) in listOf("Animals", "-").withIndex()) {
            val a = start(Intent().putExtra("Topic", topic))
            assertEquals("Puzzle", a.findViewById<TextView>(R.id.txtTitle).text.toString())
            solve(a)
            val next = a.findViewById<View>(R.id.btnContinue)
            assertEquals(View.VISIBLE, next.visibility)
            assertEquals(3 * (round + 1), UserPreferences.getScore(a))
            next.performClick()
            // Continue hides itself and clears all four slots, which makes the board ready for the
            // next puzzle.
            assertEquals(View.INVISIBLE, next.visibility)
            assertEquals(listOf(-1, -1, -1, -1), slots.map { a.findViewById<View>(it).tag })
            // Topic play leaves the course progress at 0.
            assertEquals(0, UserPreferences.getVocabCourse(a))
        }
    }
}
