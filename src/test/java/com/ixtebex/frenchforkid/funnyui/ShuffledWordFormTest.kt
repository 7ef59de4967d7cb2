package com.ixtebex.frenchforkid.funnyui

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.quiz.UserPreferences
import app.quiz.VocabEntry
import com.ixtebex.frenchforkid.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class ShuffledWordFormTest {
    @Before
    fun sound() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }

    private fun start(extras: Intent.() -> Unit): ShuffledWordForm =
        Robolectric.buildActivity(ShuffledWordForm::class.java, Intent(RuntimeEnvironment.getApplication(), ShuffledWordForm::class.java).apply(extras))
            .setup().get().also { ShadowLooper.idleMainLooper(1, SECONDS) }

    /** Swaps the shuffled letters of the first row back into the word's order. */
    @Suppress("UNCHECKED_CAST")
    private fun solve(a: ShuffledWordForm) {
        fun field(n: String) = ShuffledWordForm::class.java.getDeclaredField(n).apply { isAccessible = true }.get(a)
        val word = (field("words") as ArrayList<VocabEntry>)[field("wordIndex") as Int].text.uppercase()
        val row = a.findViewById<LinearLayout>(R.id.layLetters1)
        fun tile(i: Int) = row.getChildAt(i) as TextView
        for (i in word.indices) if (tile(i).text != word[i].toString()) {
            tile(i).performClick()
            ((i + 1) until word.length).first { tile(it).text == word[i].toString() && word[it] != tile(it).text[0] }.let { tile(it).performClick() }
        }
    }

    private fun status(a: ShuffledWordForm) = a.findViewById<TextView>(R.id.txtRoundStatus).text.toString()

    @Test
    fun rebuiltWordScoresFiveTimeOverScoresNothingAndTheTopicEnds() {
        val a = start { putExtra("Topic", "Colors") }
        val score = UserPreferences.getScore(a)
        solve(a)
        assertEquals("COMPLETED", status(a))
        assertEquals(score + 5, UserPreferences.getScore(a))
        while (ShadowDialog.getLatestDialog() == null) {
            a.findViewById<Button>(R.id.btnNext).performClick()
            ShadowLooper.idleMainLooper(91, SECONDS)
            if (ShadowDialog.getLatestDialog() == null) assertEquals("TIME OVER", status(a))
        }
        assertEquals(score + 5, UserPreferences.getScore(a))
        ShadowDialog.getLatestDialog().findViewById<View>(app.R.id.buttonOk).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun courseSceneThreePassedStoresSceneFourAndOpensTheMatchGame() {
        val a = start { putExtra("called_from_course", true); putExtra("course_id", 1); putExtra("course_title", "Colors") }
        repeat(3) { solve(a); a.findViewById<Button>(R.id.btnNext).performClick() }
        assertEquals(4, UserPreferences.getVocabCourseScene(a))
        assertEquals(0, UserPreferences.getVocabCourse(a))
        ShadowLooper.idleMainLooper(5, SECONDS)
        a.findViewById<Button>(R.id.btnCourseNext).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(MatchGameNewForm::class.java.name, next.component!!.className)
        assertEquals(6, next.getIntExtra("words_count", 0))
        assertEquals(2, next.getIntExtra("level", 0))
    }
}
