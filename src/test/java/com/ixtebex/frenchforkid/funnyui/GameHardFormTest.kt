package com.ixtebex.frenchforkid.funnyui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageButton
import android.widget.TextView
import app.quiz.OptionBuilder
import app.quiz.UserPreferences
import app.quiz.wordsForTopic
import com.ixtebex.frenchforkid.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GameHardFormTest {
    @Test
    fun theRightPictureScoresAWrongOneIsMarkedAndTheLastQuestionEndsTheGame() {
        for (topic in listOf("-", "Animals")) {
            val activity = startGame(GameHardForm::class.java, topic)
            val pictures = listOf(R.id.btnPic1, R.id.btnPic2, R.id.btnPic3, R.id.btnPic4, R.id.btnPic5, R.id.btnPic6)
                .map { activity.findViewById<ImageButton>(it) }
            val start = UserPreferences.getScore(activity)
            for (question in 1..(if (topic == "-") 1 else 6)) {
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
                val wrong = pictures.first { it.tag == "0" }
                wrong.performClick()
                assertEquals(Color.rgb(255, 198, 192), (wrong.background as ColorDrawable).color)
                pictures.single { it.tag == "1" }.performClick()
                assertEquals(start + 4 * question, UserPreferences.getScore(activity))
                Thread.sleep(1600)
            }
        }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("You've finished the max level.", dialog.findViewById<TextView>(R.id.message).text.toString())
    }

    @Test
    fun theSixPicturesAreDistinctAndHoldTheAnswer() {
        val words = wordsForTopic(RuntimeEnvironment.getApplication(), "Animals")!!
        val options = OptionBuilder().apply { buildDistinctOptions(6, words, words[2]) }.options
        assertEquals(6, options.map { it.word }.distinct().size)
        assertTrue(options.contains(words[2]))
    }
}
