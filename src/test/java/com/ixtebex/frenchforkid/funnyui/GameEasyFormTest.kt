package com.ixtebex.frenchforkid.funnyui

import android.content.Intent
import android.view.View
import android.widget.Button
import app.quiz.UserPreferences
import org.junit.Assert.assertEquals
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

/** Listen and pick: the right picture of the played word scores, and the end of a topic leads on. */
@RunWith(RobolectricTestRunner::class)
class GameEasyFormTest {
    @Before
    fun sound() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }

    private fun start(cls: Class<out android.app.Activity>, vararg extras: Pair<String, Any>) =
        Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls).apply {
            extras.forEach { (k, v) -> if (v is Int) putExtra(k, v) else if (v is Boolean) putExtra(k, v) else putExtra(k, v as String) }
        }).setup().get().also { ShadowLooper.idleMainLooper(3, SECONDS) }

    @Test
    fun rightPictureScoresTwoWrongOneIsMarkedAndTheEndOpensMedium() {
        val a = start(GameEasyForm::class.java, "Topic" to "Colors")
        val pics = listOf(app.R.id.imgPic1, app.R.id.imgPic2, app.R.id.imgPic3).map { a.findViewById<View>(it) }
        val score = UserPreferences.getScore(a)
        pics.first { it.tag == "0" }.performClick()
        assertEquals(score, UserPreferences.getScore(a))
        pics.first { it.tag == "1" }.performClick()
        assertEquals(score + 2, UserPreferences.getScore(a))
        // the timer runs out on every remaining question: the dialog offers the next level
        while (ShadowDialog.getLatestDialog() == null) ShadowLooper.idleMainLooper(125, SECONDS)
        ShadowDialog.getLatestDialog().findViewById<Button>(app.R.id.buttonOk).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(GameMediumForm::class.java.name, next.component!!.className)
        assertEquals("Colors", next.getStringExtra("Topic"))
    }
}
