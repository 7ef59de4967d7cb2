/*
 * Checks GameHardForm, the six-picture level, on the mixed set "-" and on Animals. It also checks
 * OptionBuilder, which picks the six distinct options and keeps the answer among them. Each right
 * answer adds 4, and a second tap on the same question adds nothing. A wrong tap colours that
 * picture's background. After the last Animals question, a dialog reports that the maximum level
 * is finished.
 */
package com.ixtebex.frenchforkid.funnyui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.*
import app.quiz.*
import com.ixtebex.frenchforkid.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.shadows.*
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class GameHardFormTest {
    @Test
    fun rightPictureScoresWrongIsMarkedLastEndsTheGame() {
        // The mixed set is played for 1 question and Animals for 6 (see the loop bound below).
        for (topic in listOf("-", "Animals")) {
            val a = startGame(GameHardForm::class.java, topic)
            val pics = listOf(R.id.btnPic1, R.id.btnPic2, R.id.btnPic3, R.id.btnPic4, R.id.btnPic5, R.id.btnPic6).map { a.findViewById<ImageButton>(it) }
            val start = UserPreferences.getScore(a)
            for (q in 1..(if (topic == "-") 1 else 6)) {
                // The main looper runs 3 seconds of posted work before each question is answered.
                ShadowLooper.idleMainLooper(3, SECONDS)
                val wrong = pics.first { it.tag == "0" }
                wrong.performClick()
                // A wrong pick turns that picture's background to this light red.
                assertEquals(Color.rgb(255, 198, 192), (wrong.background as ColorDrawable).color)
                // Exactly one picture carries the right tag, and single fails otherwise. The
                // double tap checks that the score counts once.
                pics.single { it.tag == "1" }.apply { performClick(); performClick() }
                // Score grows by 4 per question from its value at game start. For example, on
                // question 3 of Animals it must be start + 12.
                assertEquals(start + 4 * q, UserPreferences.getScore(a))
                // Real time, not the looper clock, is what separates one question from the next
                // here.
                Thread.sleep(1600)
            }
        }
        // This is checked after the Animals loop, so the dialog belongs to the end of the
        // six-question game.
        ShadowLooper.idleMainLooper(3, SECONDS)
        assertEquals("You've finished the max level.", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.message).text.toString())
    }

    @Test
    fun sixDistinctPicturesHoldTheAnswer() {
        val words = wordsForTopic(getApplication(), "Animals")!!
        // Asks for 6 options built from the Animals words, with words[2] as the answer.
        val options = OptionBuilder().apply { buildDistinctOptions(6, words, words[2]) }.options
        // All six options must be different words.
        assertEquals(6, options.map { it.word }.distinct().size)
        // The answer itself must be among the options.
        assertTrue(words[2] in options)
    }
}
