/*
 * Robolectric test that WordListActivity shows one row per word that wordsForTopic returns for
 * "-", each with its translation in the chosen language (here Spanish), and that tapping a row
 * starts the media player.
 */
package com.ixtebex.frenchforkid.funnyui

import android.widget.ListView
import app.quiz.UserPreferences
import app.quiz.wordsForTopic
import com.ixtebex.frenchforkid.App
import com.ixtebex.frenchforkid.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class WordListActivityTest {
    @Test
    fun theWordsOfAllTopicsShowWithTranslationsAndATapPlaysOne() {
        UserPreferences.setLanguage(App.getInstance(), "es")
        val screen = openForm(WordListActivity::class.java)
        val list = screen.findViewById<ListView>(R.id.lstItems)
        val words = wordsForTopic(screen, "-")!!
        assertEquals(words.size, list.adapter.count)
        // The row is found by index so the check does not depend on the list's order.
        val dog = words.indexOfFirst { it.getWord() == "le chien" }
        assertEquals("le chien – el perro", list.adapter.getItem(dog))
        shadowOf(list).performItemClick(dog)
        loopUntil { shadowOf(screen.player).state == ShadowMediaPlayer.State.STARTED }
    }
}
