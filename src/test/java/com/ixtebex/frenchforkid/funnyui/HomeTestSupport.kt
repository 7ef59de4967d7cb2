package com.ixtebex.frenchforkid.funnyui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.TimeUnit

/** Starts a screen as the app does, with the extras its callers pass. */
fun <T : Activity> openForm(screen: Class<T>, extras: Bundle = Bundle()): T = formController(screen, extras).get()

fun <T : Activity> formController(screen: Class<T>, extras: Bundle = Bundle()): ActivityController<T> {
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
    // Frames only when the clock moves: the home's animations run in an endless chain.
    ShadowChoreographer.setPaused(true)
    // The extras are copied into an intent naming the screen, as its callers would send.
    return Robolectric.buildActivity(screen, Intent(ApplicationProvider.getApplicationContext(), screen).putExtras(extras)).setup()
}

/** Starts the screen that [intent] names. */
fun openForm(intent: Intent): Activity {
    // The class comes from the intent's component name; the cast is unchecked.
    @Suppress("UNCHECKED_CAST")
    return openForm(Class.forName(intent.component!!.className) as Class<Activity>, intent.extras ?: Bundle())
}

/**
 * The intent is taken off the queue; this gives null if nothing was started.
 */
fun startedBy(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

fun formName(intent: Intent) = intent.component!!.className.substringAfterLast('.')

/** Runs the main looper, its clock moving, until [done], as work comes back from background threads. */
fun loopUntil(done: () -> Boolean) {
    // 300 rounds of 50 ms on the looper and 50 ms of sleep: about 15 s of real time before it
    // fails.
    repeat(300) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        if (done()) return
        // The real sleep gives background threads time to post their results.
        Thread.sleep(50)
    }
    throw AssertionError("timed out")
}
