package app.quiz

import android.animation.Animator
import android.content.Context
import android.media.MediaPlayer
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import java.util.ArrayList

// This excerpt holds the later part of the quiz utility functions: view animations,
// media player setup and release, and topic item loading. It uses these members declared elsewhere:
// private fun startPlayer(player: MediaPlayer)
// fun loadTopicItems(context: Context, fileName: String, topic: String): ArrayList<String>
// fun topicToFileName(topic: String): String
fun bounceView(view: View) {
    // Any failure while building or starting the animation is swallowed, leaving the view
    // unanimated.
    try {
        var mAnimationTop = YoYo.with(Techniques.Bounce).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(2000L).duration(400L).repeat(0)
        mAnimationTop.withListener(object : Animator.AnimatorListener {



            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
            // Restarting the same animator replays its 2000 ms start delay too, so the view
            // bounces for 400 ms every 2.4 s until the view's animator is cancelled.
            override fun onAnimationEnd(animation: Animator) {
                // Restart once finished so the bounce keeps repeating
                try {
                    animation.start()
                } catch (pE: Exception) {
                }
            }
        }).playOn(view)
    } catch (pE: Exception) {
    }
}

/**
 * Same result as the other topic loaders: the file name is always derived from the topic itself.
 */
fun readTopicItems(pActivity: Context, topic: String): ArrayList<String> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun loadTopicItemsAlt(pActivity: Context, topic: String): ArrayList<String> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun tadaView(view: View) {
    try {
        // Tada repeats indefinitely (repeat -1) with no delay, one full cycle per second.
        YoYo.with(Techniques.Tada).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0L).duration(1000L).repeat(-1).playOn(view)
    } catch (pE: Exception) {
    }
}

fun fetchTopicItems(pActivity: Context, topic: String): ArrayList<String> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun fetchTopicItemsAlt(pActivity: Context, topic: String): ArrayList<String> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun prepareMediaPlayer(player: MediaPlayer) {
    try {
        // Completion releases the player, so it cannot be replayed or reprepared afterwards;
        // callers must create a new one.
        player.setOnCompletionListener(fun(mediaPlayer: MediaPlayer) {
            releasePlayer2(mediaPlayer)
            return
        })
        // Both listeners are attached before prepareAsync so the prepared callback cannot fire
        // unobserved.
        player.setOnPreparedListener(fun(mediaPlayer: MediaPlayer) {
            startPlayer(mediaPlayer)
            return
        })
        // An exception here, such as calling it in the wrong player state, is swallowed and
        // playback never starts.
        player.prepareAsync()
    } catch (pE: Exception) {
    }
}

fun queryTopicItems(pActivity: Context, topic: String): ArrayList<String> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

fun queryTopicItemsAlt(pActivity: Context, topic: String): ArrayList<String> {
    return loadTopicItems(pActivity, topicToFileName(topic), topic)
}

private fun releasePlayer2(player: MediaPlayer) {
    player.release()
}
