package com.ixtebex.frenchforkid.funnyui

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.Button
import app.quiz.getInstance
import app.quiz.initDatabase
import app.quiz.wordsForTopic
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.TimeUnit

/** Starts a game screen as its starters do: the "Topic" extra (and "poscount"), or no extra. */
fun <T : Activity> startGame(screen: Class<T>, topic: String?, poscount: Int = 1, paused: Boolean = false): T {
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
    // Paused: frames only as the test's clock moves, so endless animations cannot keep an idle going.
    ShadowChoreographer.setPaused(paused)
    val intent = Intent(RuntimeEnvironment.getApplication(), screen)
    if (topic != null) intent.putExtra("Topic", topic).putExtra("poscount", poscount)
    return Robolectric.buildActivity(screen, intent).setup().get().also { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
}

/** Stores every word of a topic but one as passed in a game, so a replay starts with that word. */
fun passAllBut(topic: String, english: String, game: String) {
    val app = RuntimeEnvironment.getApplication()
    initDatabase(app)
    for (word in wordsForTopic(app, topic)!!) if (word.englishWord != english) getInstance()!!.markPassed(word, topic, game)
}

fun ViewGroup.buttons() = (0 until childCount).map { getChildAt(it) }.filterIsInstance<Button>()
fun ViewGroup.button(text: Any) = buttons().first { it.isEnabled && it.text.toString() == text.toString() }
