/*
 * Exercises the feedback helpers: starting a prepared media player, the message dialog and the
 * coin animation. Every media source is faked by Robolectric's media player shadow. The coin test
 * lays out real views and runs the looper until the animator has reported each landing and a
 * single finish.
 */
package app.quiz

import android.app.Activity
import android.media.MediaPlayer
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun aPreparedFeedbackPlayerStartsPlaying() {
        // Every data source is given a 200 ms duration, so the shadow player can be prepared
        // without a real file.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        val player = MediaPlayer()
        player.setDataSource("correct.mp3")
        player.prepare()
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)
        // The player is already prepared when it is handed over, and the helper must leave it
        // playing.
        prepareMediaPlayer(player)
        assertTrue(player.isPlaying)
    }

    @Test
    fun messageDialogShowsItsTitleAndMessage() {
        val dialog = createMessageDialog(activity, "Bravo", "Une étoile", 200)
        dialog.show()
        assertEquals("Bravo", dialog.findViewById<TextView>(app.R.id.titleTextView).text.toString())
        assertEquals("Une étoile", dialog.findViewById<TextView>(app.R.id.message).text.toString())
    }

    @Test
    fun coinsLandOnTheTargetAndFinishOnce() {
        val root = FrameLayout(activity)
        val coin = ImageView(activity)
        val target = TextView(activity)
        root.addView(coin, 40, 40)
        root.addView(target, 100, 40)
        // The views are attached and the looper is idled so they are laid out before the animator
        // reads their positions.
        activity.setContentView(root)
        ShadowLooper.idleMainLooper()
        val landed = ArrayList<Int>()
        var finished = 0
        // Five coins are sent from the coin view to the target over 400 ms, and the listener
        // records each landing index and counts finishes.
        CoinAnimator(coin, target, 5, 50f).setDuration(400).setCallback(object : CoinAnimator.AnimationListener {
            override fun onStart() {}
            override fun onFinished() { finished++ }
            override fun onCancelled() {}
            override fun onCoinLanded(index: Int) { landed.add(index) }
            override fun onRepeat() {}
        }).startAnimation()
        // Five seconds of looper time is far beyond the 400 ms duration, so every delayed step has
        // run.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(listOf(0, 1, 2, 3, 4), landed)
        assertEquals(1, finished)
        // The root ends with only its own two children.
        assertEquals(2, root.childCount)
    }
}
