package com.ixtebex.frenchforkid

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start command (README, "Start"): runs the app in its host, Robolectric. Starts the launcher
 * activity, follows the screen it hands on to, runs the looper, prints what the screen shows and
 * writes a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // Players in the app need media info to prepare.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        // Frames only when the clock moves: the home's animations run in an endless chain.
        ShadowChoreographer.setPaused(true)
        val app = ApplicationProvider.getApplicationContext<App>()
        // Starts from the launcher intent, as a device would.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        // Follows screens that finish and hand on, stopping at the first that stays open.
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            // Only what falls due within 100 ms runs, so a screen that hands on later is the one
            // printed.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            // A screen that finishes without starting another gives null and ends the loop.
            intent = if (activity.isFinishing) shadowOf(activity).nextStartedActivity else null
        }
        val root = activity!!.window.decorView
        println("Screen: " + activity.javaClass.simpleName)
        printTexts(root)
        // createBitmap throws for a zero width or height, so the screen must have been laid out;
        // NATIVE mode gives real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory of the test run.
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }

    private fun printTexts(view: View) {
        // A hidden view is skipped together with all its children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
