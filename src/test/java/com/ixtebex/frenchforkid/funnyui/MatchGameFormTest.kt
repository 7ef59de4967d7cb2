/*
 * Plays MatchGameForm twice on the same test state: first on Animals, then on the mixed set "-".
 * Each card's tag is its VocabEntry. Two cards with the same text form a pair. A wrong pair flips
 * both cards back and shows "WRONG!". After all pairs are matched, the result panel appears, the
 * score rises by 3 per finished game, and "New game" clears the matched flags.
 */
package com.ixtebex.frenchforkid.funnyui

import android.view.View
import android.widget.*
import app.quiz.*
import com.ixtebex.frenchforkid.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class MatchGameFormTest {
    @Test
    fun wrongPairTurnsBackAllPairsScoreAndOfferANewGame() {
        // The round index drives the expected score, because the score is not reset between games.
        for ((round, topic) in listOf("Animals", "-").withIndex()) {
            val a = startGame(MatchGameForm::class.java, topic)
            val cards = listOf(R.id.card1, R.id.card2, R.id.card3, R.id.card4, R.id.card5, R.id.card6).map { a.findViewById<ImageButton>(it).tag as VocabEntry }
            val views = listOf(R.id.card1, R.id.card2, R.id.card3, R.id.card4, R.id.card5, R.id.card6).map { a.findViewById<View>(it) }
            // Card indices are grouped by text, so each of the 3 groups holds the two positions of
            // one pair.
            val pairs = views.indices.groupBy { cards[it].text }.values.toList()
            // The first cards of two different pairs never match.
            views[pairs[0][0]].performClick(); views[pairs[1][0]].performClick()
            assertEquals("WRONG!", a.findViewById<TextView>(R.id.txtStatus).text.toString())
            // After the wrong pair, no card stays flipped.
            assertFalse(cards.any { it.isFlipped })
            for (p in pairs) { views[p[0]].performClick(); views[p[1]].performClick() }
            assertTrue(cards.all { it.isMatched })
            // The result panel shows only after the looper runs 4 seconds.
            ShadowLooper.idleMainLooper(4, SECONDS)
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.resultLayout).visibility)
            // Score after round 0 is 3, and after round 1 it is 6.
            assertEquals(3 * (round + 1), UserPreferences.getScore(a))
            a.findViewById<View>(R.id.btnNewGame).performClick()
            // The first card's entry is no longer matched, so the new game has fresh cards.
            assertFalse((views[0].tag as VocabEntry).isMatched)
        }
    }
}
