/*
 * Plays a MatchGameNewForm course round at level 1 and at level 2, both with course_id 2. Before
 * play, the "Pre" scene counter is set to 0. The cards must come from that course's vocabulary.
 * Level 1 stores scene 2 in the "Pre" counter, and level 2 stores scene 5 in the main counter. In
 * both cases, "New game" starts PictureMemoryForm with the level, course_id and words_count passed
 * on.
 */
package com.ixtebex.frenchforkid.funnyui

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.quiz.UserPreferences
import app.quiz.VocabEntry
import app.quiz.loadVocabTopic
import com.ixtebex.frenchforkid.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
class MatchGameNewFormTest {
    @Test
    fun aPassedLessonRoundStoresTheNextSceneOfItsLevelAndOpensPictureMemory() {
        // Media playback is given a 200 ms length, so sound calls have something to play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        for (level in listOf(1, 2)) {
            val intent = Intent(RuntimeEnvironment.getApplication(), MatchGameNewForm::class.java).putExtra("level", level)
                .putExtra("called_from_course", true).putExtra("course_id", 2).putExtra("course_title", "Colours 2").putExtra("words_count", 6)
            val a = Robolectric.buildActivity(MatchGameNewForm::class.java, intent).setup().get()
            // The counter is reset after the screen is built but before any card is played.
            UserPreferences.setVocabCourseScenePre(a, 0)
            assertEquals("Colours 2", a.findViewById<TextView>(R.id.txtTitle).text.toString())
            val cards = listOf(R.id.card1, R.id.card2, R.id.card3, R.id.card4, R.id.card5, R.id.card6).map { a.findViewById<View>(it) }
            // Card texts are checked against the words of course 2, the course_id passed in the
            // intent.
            val lesson = loadVocabTopic(a, 2).map { it.text }
            assertTrue(cards.all { (it.tag as VocabEntry).text in lesson })

            // The cards are paired up by matching their text.
            pairUp(a) { it.text }
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
            // Level 1 stores scene 2 here. Level 2 leaves the 0 that was set before play.
            assertEquals(if (level == 1) 2 else 0, UserPreferences.getVocabCourseScenePre(a))
            // Level 2 stores scene 5 here. During level 1 the counter still reads 0.
            assertEquals(if (level == 2) 5 else 0, UserPreferences.getVocabCourseScene(a))
            a.findViewById<View>(R.id.btnNewGame).performClick()
            val next = shadowOf(a).nextStartedActivity
            assertEquals(PictureMemoryForm::class.java.name, next.component!!.className)
            // The next screen receives level, then course_id 2, then words_count 6.
            assertEquals(listOf(level, 2, 6), listOf(next.getIntExtra("level", 0), next.getIntExtra("course_id", 0), next.getIntExtra("words_count", 0)))
        }
    }
}
