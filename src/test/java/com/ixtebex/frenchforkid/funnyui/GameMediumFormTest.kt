package com.ixtebex.frenchforkid.funnyui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import app.quiz.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class GameMediumFormTest {
    @Before
    fun sound() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }

    private fun start(extras: Intent.() -> Unit): GameMediumForm =
        Robolectric.buildActivity(GameMediumForm::class.java, Intent(RuntimeEnvironment.getApplication(), GameMediumForm::class.java).apply(extras))
            .setup().get().also { ShadowLooper.idleMainLooper(3, SECONDS) }

    private fun pics(a: Activity) = listOf(app.R.id.imgPic1, app.R.id.imgPic2, app.R.id.imgPic3, app.R.id.imgPic4).map { a.findViewById<View>(it) }

    /** Picks the right picture of the current word, then waits for the next question. */
    private fun answer(a: Activity) {
        pics(a).first { it.tag == "1" }.performClick()
        Thread.sleep(1700)
        ShadowLooper.idleMainLooper(3, SECONDS)
    }

    private fun course(level: Int): Intent.() -> Unit = {
        putExtra("level", level); putExtra("called_from_course", true); putExtra("course_id", 1); putExtra("course_title", "Colors")
    }

    private fun playToResult(a: GameMediumForm, right: Int) {
        repeat(right) { answer(a) }
        while (a.findViewById<View>(app.R.id.relCourseResult).visibility != View.VISIBLE) ShadowLooper.idleMainLooper(125, SECONDS)
        ShadowLooper.idleMainLooper(4, SECONDS)
        a.findViewById<Button>(app.R.id.btnCourseNext).performClick()
    }

    @Test
    fun fourPicturesRightOneScoresThreeAndTheEndOpensHard() {
        val a = start { putExtra("Topic", "Colors") }
        assertEquals(4, pics(a).map { it.tag }.size)
        val score = UserPreferences.getScore(a)
        pics(a).first { it.tag == "0" }.performClick()
        assertEquals(score, UserPreferences.getScore(a))
        pics(a).first { it.tag == "1" }.performClick()
        assertEquals(score + 3, UserPreferences.getScore(a))
        while (ShadowDialog.getLatestDialog() == null) ShadowLooper.idleMainLooper(125, SECONDS)
        ShadowDialog.getLatestDialog().findViewById<Button>(app.R.id.buttonOk).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(GameHardForm::class.java.name, next.component!!.className)
        assertEquals("Colors", next.getStringExtra("Topic"))
    }

    @Test
    fun courseSceneOnePassedStoresSceneTwoAndOpensTheWordGame() {
        val a = start(course(2))
        playToResult(a, 3)
        assertEquals(2, UserPreferences.getVocabCourseScene(a))
        val next = shadowOf(a).nextStartedActivity
        assertEquals(WordGameNewForm::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("course_id", 0))
    }

    @Test
    fun preschoolSceneZeroPassedStoresSceneOneAndOpensTheMatchGame() {
        val a = start(course(1))
        playToResult(a, 3)
        assertEquals(1, UserPreferences.getVocabCourseScenePre(a))
        assertEquals(0, UserPreferences.getVocabCourseScene(a))
        val next = shadowOf(a).nextStartedActivity
        assertEquals(MatchGameNewForm::class.java.name, next.component!!.className)
        assertEquals(6, next.getIntExtra("words_count", 0))
    }

    @Test
    fun courseFailedWithTwoWordsRestartsAndStoresNothing() {
        val a = start(course(2))
        playToResult(a, 2)
        assertEquals(0, UserPreferences.getVocabCourseScene(a))
        assertNull(shadowOf(a).nextStartedActivity)
        assertEquals(View.INVISIBLE, a.findViewById<View>(app.R.id.relCourseResult).visibility)
    }
}
