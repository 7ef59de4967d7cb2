package com.ixtebex.frenchforkid.funnyui

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.quiz.UserPreferences
import app.quiz.getInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class PicturePickFormTest {
    @Before
    fun sound() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }

    private fun start(extras: Intent.() -> Unit): PicturePickForm =
        Robolectric.buildActivity(PicturePickForm::class.java, Intent(RuntimeEnvironment.getApplication(), PicturePickForm::class.java).apply(extras))
            .setup().get().also { ShadowLooper.idleMainLooper(3, SECONDS) }

    private fun pics(a: PicturePickForm) = (1..9).map { a.findViewById<View>(app.R.id::class.java.getField("btnPicture$it").getInt(null)) }
    private fun word(a: PicturePickForm) = a.findViewById<TextView>(app.R.id.lblQuestion).text.toString().lowercase()
    private fun next(a: PicturePickForm) {
        a.findViewById<Button>(app.R.id.btnContinue).performClick()
        ShadowLooper.idleMainLooper(3, SECONDS)
    }

    private fun course(): Intent.() -> Unit = { putExtra("called_from_course", true); putExtra("course_id", 1); putExtra("course_title", "Colors") }

    @Test
    fun rightPictureOfTheWordScoresTwoAndIsRecorded() {
        val a = start { putExtra("Topic", "Colors") }
        val score = UserPreferences.getScore(a)
        pics(a).first { it.tag != word(a) }.performClick()
        assertEquals(score, UserPreferences.getScore(a))
        pics(a).first { it.tag == word(a) }.performClick()
        assertEquals(score + 2, UserPreferences.getScore(a))
        assertEquals("CORRECT", a.findViewById<TextView>(app.R.id.lblResult).text.toString())
        assertEquals(1, getInstance()!!.getAttemptCount("13", "colors"))
    }

    @Test
    fun mixedSetShowsNineDistinctPicturesAndTheRightOneScores() {
        val a = start { putExtra("Topic", "-") }
        assertEquals("Pick a picture", a.findViewById<TextView>(app.R.id.lblTitle).text.toString())
        assertEquals(9, pics(a).map { it.tag }.toSet().size)
        val score = UserPreferences.getScore(a)
        pics(a).first { it.tag == word(a) }.performClick()
        assertEquals(score + 2, UserPreferences.getScore(a))
    }

    @Test
    fun coursePassedStoresSceneOneAndOpensGameMedium() {
        val a = start(course())
        repeat(6) { pics(a).first { it.tag == word(a) }.performClick(); next(a) }
        ShadowLooper.idleMainLooper(5, SECONDS)
        a.findViewById<Button>(app.R.id.btnCourseNext).performClick()
        assertEquals(1, UserPreferences.getVocabCourseScene(a))
        val next = shadowOf(a).nextStartedActivity
        assertEquals(GameMediumForm::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("level", 0))
        assertEquals(1, next.getIntExtra("course_id", 0))
    }

    @Test
    fun courseTimedOutTriesAgainAndStoresNothing() {
        val a = start(course())
        repeat(6) { ShadowLooper.idleMainLooper(121, SECONDS); next(a) }
        assertEquals(View.VISIBLE, a.findViewById<View>(app.R.id.relCourseResult).visibility)
        a.findViewById<Button>(app.R.id.btnCourseNext).performClick()
        assertEquals(0, UserPreferences.getVocabCourseScene(a))
        assertNull(shadowOf(a).nextStartedActivity)
        assertEquals(View.INVISIBLE, a.findViewById<View>(app.R.id.relCourseResult).visibility)
    }
}
