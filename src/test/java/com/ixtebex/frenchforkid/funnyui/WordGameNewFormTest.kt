package com.ixtebex.frenchforkid.funnyui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.quiz.UserPreferences
import app.quiz.VocabEntry
import com.ixtebex.frenchforkid.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class WordGameNewFormTest {
    @Before
    fun sound() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }

    private fun start(extras: Intent.() -> Unit): WordGameNewForm =
        Robolectric.buildActivity(WordGameNewForm::class.java, Intent(RuntimeEnvironment.getApplication(), WordGameNewForm::class.java).apply(extras))
            .setup().get().also { ShadowLooper.idleMainLooper(3, SECONDS) }

    /** Taps the tiles that spell the pictured word. */
    @Suppress("UNCHECKED_CAST")
    private fun spell(a: WordGameNewForm) {
        fun field(n: String) = WordGameNewForm::class.java.getDeclaredField(n).apply { isAccessible = true }.get(a)
        val word = (field("wordList") as ArrayList<VocabEntry>)[field("wordIndex") as Int].spelling.uppercase()
        val tiles = a.findViewById<ViewGroup>(R.id.buttons_container)
        for (c in word) (0 until tiles.childCount).map { tiles.getChildAt(it) as Button }
            .first { it.isEnabled && it.text.toString() == c.toString() }.performClick()
    }

    private fun next(a: WordGameNewForm) {
        a.findViewById<Button>(R.id.btn_next).performClick()
        ShadowLooper.idleMainLooper(3, SECONDS)
    }

    @Test
    fun spellingThePicturedWordScoresFiveAndMovesOn() {
        val a = start { putExtra("Topic", "Colors") }
        val score = UserPreferences.getScore(a)
        spell(a)
        assertEquals(score + 5, UserPreferences.getScore(a))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btn_next).visibility)
        next(a)
        assertEquals("", a.findViewById<TextView>(R.id.txt_answer).text.toString())
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.btn_next).visibility)
    }

    @Test
    fun courseSceneTwoDoneStoresSceneThreeAndOpensShuffledWord() {
        val a = start { putExtra("called_from_course", true); putExtra("course_id", 1); putExtra("course_title", "Colors") }
        repeat(6) { spell(a); next(a) }
        assertEquals(3, UserPreferences.getVocabCourseScene(a))
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ShuffledWordForm::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("course_id", 0))
    }
}
