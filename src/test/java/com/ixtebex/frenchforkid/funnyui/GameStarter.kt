package com.ixtebex.frenchforkid.funnyui

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.Button
import app.quiz.*
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.shadows.*
import java.util.concurrent.TimeUnit.MILLISECONDS

/** Starts a game as its starters do; paused: frames only as the clock moves (endless animations). */
fun <T : Activity> startGame(screen: Class<T>, topic: String?, poscount: Int = 1, paused: Boolean = false): T {
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
    ShadowChoreographer.setPaused(paused)
    val intent = Intent(getApplication(), screen)
    // With no topic, neither the Topic extra nor poscount is sent.
    if (topic != null) intent.putExtra("Topic", topic).putExtra("poscount", poscount)
    // 100 ms on the looper clock let the work the game posts on start run.
    return Robolectric.buildActivity(screen, intent).setup().get().also { ShadowLooper.idleMainLooper(100, MILLISECONDS) }
}

/** Every word of a topic but one passed in a game: a replay starts with that word. */
fun passAllBut(topic: String, english: String, game: String) {
    initDatabase(getApplication())
    // The !! throws if the topic has no words.
    for (w in wordsForTopic(getApplication(), topic)!!) if (w.englishWord != english) getInstance()!!.markPassed(w, topic, game)
}

fun ViewGroup.buttons() = (0 until childCount).map { getChildAt(it) }.filterIsInstance<Button>()
/**
 * Takes the first enabled button with that text; a used tile is disabled, so a repeated letter
 * needs another tile. This throws if none is left.
 */
fun ViewGroup.button(text: Any) = buttons().first { it.isEnabled && it.text.toString() == text.toString() }
