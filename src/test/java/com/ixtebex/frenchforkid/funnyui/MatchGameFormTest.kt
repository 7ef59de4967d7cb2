package com.ixtebex.frenchforkid.funnyui

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import app.quiz.UserPreferences
import app.quiz.VocabEntry
import com.ixtebex.frenchforkid.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MatchGameFormTest {
    @Test
    fun aWrongPairTurnsBackAndAllPairsScoreWithANewGame() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        for ((round, topic) in listOf("Animals", "-").withIndex()) {
            val intent = Intent(RuntimeEnvironment.getApplication(), MatchGameForm::class.java).putExtra("Topic", topic)
            val activity = Robolectric.buildActivity(MatchGameForm::class.java, intent).setup().get()
            val cards = listOf(R.id.card1, R.id.card2, R.id.card3, R.id.card4, R.id.card5, R.id.card6)
                .map { activity.findViewById<ImageButton>(it) }
            fun word(card: ImageButton) = card.tag as VocabEntry
            val status = activity.findViewById<TextView>(R.id.txtStatus)
            val pairs = cards.groupBy { word(it).text }.values
            assertEquals(3, pairs.size)

            val (a, b) = pairs.first { true }[0] to pairs.last()[0]
            a.performClick(); b.performClick()
            assertEquals("WRONG!", status.text.toString())
            assertFalse(word(a).isFlipped || word(b).isFlipped)

            for (pair in pairs) {
                pair[0].performClick(); pair[1].performClick()
                assertTrue(word(pair[0]).isMatched && word(pair[1]).isMatched)
            }
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
            val result = activity.findViewById<View>(R.id.resultLayout)
            assertEquals(View.VISIBLE, result.visibility)
            assertEquals("+3", activity.findViewById<TextView>(R.id.txtWin).text.toString())
            assertEquals(3 * (round + 1), UserPreferences.getScore(activity))

            activity.findViewById<View>(R.id.btnNewGame).performClick()
            assertEquals(View.INVISIBLE, result.visibility)
            assertFalse(cards.any { word(it).isMatched })
        }
    }
}
