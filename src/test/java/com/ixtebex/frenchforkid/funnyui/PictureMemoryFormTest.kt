/*
 * Plays the picture memory scene in course mode and in unlimited mode, then checks what it stores
 * in preferences and which screen it opens next. start gives every media player a short clip and
 * brings the activity up with the given extras, and course builds the extras of a six-word course
 * scene. pairs groups the six cards by the image of the VocabEntry held in each card's tag, so
 * each group is one matching pair; playRound turns all the pairs with pairUp and expects
 * "COMPLETED".
 */
package com.ixtebex.frenchforkid.funnyui

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.quiz.UserPreferences
import app.quiz.VocabEntry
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
class PictureMemoryFormTest {
    private fun start(intent: Intent): PictureMemoryForm {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        return Robolectric.buildActivity(PictureMemoryForm::class.java, intent.setClass(RuntimeEnvironment.getApplication(), PictureMemoryForm::class.java)).setup().get()
    }

    /**
     * words_count 6 deals six cards, which pairs and playRound expect as three pairs.
     */
    private fun course(level: Int) = Intent().putExtra("level", level).putExtra("called_from_course", true)
        .putExtra("course_id", 1).putExtra("course_title", "Colours").putExtra("words_count", 6)

    /**
     * Six cards showing three images give three lists of two cards each; a list of any other size
     * means the deal is not in pairs.
     */
    private fun pairs(a: PictureMemoryForm) = listOf(R.id.card1, R.id.card2, R.id.card3, R.id.card4, R.id.card5, R.id.card6)
        .map { a.findViewById<View>(it) }.groupBy { (it.tag as VocabEntry).imageName }.values.toList()

    private fun status(a: PictureMemoryForm) = a.findViewById<TextView>(R.id.txtStatus).text.toString()

    private fun playRound(a: PictureMemoryForm) {
        assertEquals(3, pairs(a).size)
        pairUp(a) { it.imageName }
        assertEquals("COMPLETED", status(a))
    }

    @Test
    fun aPassedSceneStoresTheNextSceneOfItsLevelAndOpensIt() {
        for (level in listOf(1, 2)) {
            val a = start(course(level))
            // The pre scene is reset to 0 first, so any value read afterwards can only have been
            // written by this scene.
            UserPreferences.setVocabCourseScenePre(a, 0)
            val pairs = pairs(a)
            // The first cards of two different pairs never match, so the status reads "WRONG!".
            pairs[0][0].performClick(); pairs[1][0].performClick()
            assertEquals("WRONG!", status(a))
            // One second of idling lets the screen's delayed handling of the wrong pair run before
            // the real pairs are played.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            playRound(a)
            // The test expects level 1 to store 3 as the pre scene and level 2 to store 6 as the
            // scene, leaving the other value at 0.
            assertEquals(if (level == 1) 3 else 0, UserPreferences.getVocabCourseScenePre(a))
            assertEquals(if (level == 2) 6 else 0, UserPreferences.getVocabCourseScene(a))
            a.findViewById<View>(R.id.btnNext).performClick()
            val next = shadowOf(a).nextStartedActivity
            // The next scene depends on the level: the puzzle after level 1 and the halves game
            // after level 2.
            val screen = if (level == 1) PuzzleGameForm::class.java else MatchTheHalvesForm::class.java
            assertEquals(screen.name, next.component!!.className)
            assertEquals(listOf(level, 1, "Colours"), listOf(next.getIntExtra("level", 0), next.getIntExtra("course_id", 0), next.getStringExtra("course_title")))
        }
    }

    @Test
    fun anAbandonedSceneStoresNothing() {
        val a = start(course(2))
        // Only one pair is matched before Back, so the scene ends unfinished; it finishes the
        // activity but stores neither a scene nor a score.
        pairs(a)[0].forEach { it.performClick() }
        a.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(a.isFinishing)
        assertEquals(listOf(0, 0), listOf(UserPreferences.getVocabCourseScene(a), UserPreferences.getScore(a)))
    }

    @Test
    fun unlimitedRoundsFollowEachOther() {
        val a = start(Intent().putExtra("is_unlimited_match", true).putExtra("words_count", 6).putExtra("Topic", "-u-"))
        // Twenty rounds at least, and on until a word played before has been dealt again.
        val played = HashSet<String>()
        var rounds = 0
        // After 20 rounds with no repeat the set holds 60 images. The first later round that deals
        // an image already seen leaves the set smaller than 3 × rounds, and the loop ends.
        while (rounds < 20 || played.size == 3 * rounds) {
            // Only the first card of each pair is read, which gives one image per pair and three
            // per round.
            pairs(a).forEach { played.add((it[0].tag as VocabEntry).imageName) }
            playRound(a)
            rounds++
            a.findViewById<View>(R.id.btnNext).performClick()
            // Next starts a fresh deal: the status resets and no card is left matched.
            assertEquals("Find the pairs", status(a))
            assertTrue(pairs(a).flatten().none { (it.tag as VocabEntry).isMatched })
        }
        // Each round is worth 3 points, so 21 rounds would give 63.
        assertEquals(3 * rounds, UserPreferences.getScore(a))
        // In unlimited mode the screen never leaves for another activity.
        assertEquals(null, shadowOf(a).nextStartedActivity)
    }
}
