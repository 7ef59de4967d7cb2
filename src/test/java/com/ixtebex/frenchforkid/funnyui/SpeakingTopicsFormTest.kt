/*
 * Checks the speaking topics screen. It lists topics two to a row, filters them with a search box,
 * keeps hearted topics in a favorites list that survives a restart, and opens the phrases screen
 * for a tapped topic. Rows are built straight from the adapters. The interstitial test replaces
 * the private interstitialAd field by reflection before each tap, so it can record which taps show
 * an ad.
 */
package com.ixtebex.frenchforkid.funnyui

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.quiz.ImageResIds
import app.quiz.UserPreferences
import app.quiz.setCount
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.ixtebex.frenchforkid.funnyui.SpeakMathsKit.start
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SpeakingTopicsFormTest {
    private fun row(form: Activity, listId: Int, position: Int): View {
        val list = form.findViewById<ListView>(listId)
        return list.adapter.getView(position, null, list)
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
    private fun rows(form: Activity, listId: Int) = form.findViewById<ListView>(listId).adapter.count

    @Test
    fun topicsShowTwoATileWithTranslationsAndTheSearchFiltersByTitle() {
        // With Spanish as the language, each tile shows its Spanish translation under the French
        // title.
        UserPreferences.setLanguage(RuntimeEnvironment.getApplication(), "es")
        val form = start(SpeakingTopicsForm::class.java)
        // Three rows with the right half of the third one hidden means five topics in all.
        assertEquals(3, rows(form, ImageResIds.lstList))
        val first = row(form, ImageResIds.lstList, 0)
        assertEquals("Les salutations", text(first, ImageResIds.txtTitleLeft))
        assertEquals("Los saludos", text(first, ImageResIds.txtTranslationLeft))
        assertEquals("Ma famille", text(first, ImageResIds.txtTitleRight))
        assertEquals(View.INVISIBLE, row(form, ImageResIds.lstList, 2).findViewById<View>(ImageResIds.relTopicRight).visibility)
        val search = form.findViewById<EditText>(ImageResIds.txtSearch)
        // Upper-case "MÉTÉO" finds "La météo", so the search ignores case, accented letters
        // included.
        search.setText("MÉTÉO")
        assertEquals(1, rows(form, ImageResIds.lstList))
        assertEquals("La météo", text(row(form, ImageResIds.lstList, 0), ImageResIds.txtTitleLeft))
        // Emptying the search brings back all three rows.
        search.setText("")
        assertEquals(3, rows(form, ImageResIds.lstList))
    }

    @Test
    fun aHeartedTopicStaysInFavoritesUntilUnhearted() {
        var form = start(SpeakingTopicsForm::class.java)
        form.findViewById<View>(ImageResIds.btnFavoriteTopics).performClick()
        assertEquals(View.VISIBLE, form.findViewById<View>(ImageResIds.relEmptyFav).visibility)
        assertEquals("Your favorite topics will be displayed here.", form.findViewById<TextView>(ImageResIds.txtEmptyMessage).text.toString())
        // Hearting the right half of row 0 stores "Ma famille" as a favorite.
        row(form, ImageResIds.lstList, 0).findViewById<View>(ImageResIds.btnFavoriteRight).performClick()
        // A fresh screen is started so the favorite must come from storage, not from the first
        // screen's memory.
        form = start(SpeakingTopicsForm::class.java)
        form.findViewById<View>(ImageResIds.btnFavoriteTopics).performClick()
        assertEquals(View.INVISIBLE, form.findViewById<View>(ImageResIds.relEmptyFav).visibility)
        assertEquals(1, rows(form, ImageResIds.lstFavorites))
        val favorite = row(form, ImageResIds.lstFavorites, 0)
        assertEquals("Ma famille", text(favorite, ImageResIds.txtTitleLeft))
        // In the favorites list the topic sits on the left; unhearting it empties the list and
        // shows the empty message again.
        favorite.findViewById<View>(ImageResIds.btnFavoriteLeft).performClick()
        form.findViewById<View>(ImageResIds.btnFavoriteTopics).performClick()
        assertEquals(0, rows(form, ImageResIds.lstFavorites))
        assertEquals(View.VISIBLE, form.findViewById<View>(ImageResIds.relEmptyFav).visibility)
    }

    @Test
    fun theInterstitialShowsOnEveryFifthTopicOpened() {
        val form = start(SpeakingTopicsForm::class.java)
        setCount(3) // as the home screen does before it opens this screen
        var shown = ""
        val field = SpeakingTopicsForm::class.java.getDeclaredField("interstitialAd").apply { isAccessible = true }
        for (tap in 1..6) {
            // The stand-in never fills an ad, so a test one answers here: shown, then dismissed.
            field.set(form, object : InterstitialAd() {
                var callback: FullScreenContentCallback? = null
                override fun getFullScreenContentCallback() = callback
                override fun setFullScreenContentCallback(c: FullScreenContentCallback?) { callback = c }
                // show appends the tap number and then calls the dismiss callback at once; the !!
                // fails if the screen did not set a callback before calling show.
                override fun show(activity: Activity) { shown += tap; callback!!.onAdDismissedFullScreenContent() }
            })
            row(form, ImageResIds.lstList, 0).findViewById<View>(ImageResIds.relTopicLeft).performClick()
            // Every tap opens the phrases screen for "greetings", whether or not an ad was shown.
            assertEquals("greetings", shadowOf(form).nextStartedActivity.getStringExtra("topic_id"))
        }
        // "26" means taps 2 and 6 showed an ad and the other four taps did not.
        assertEquals("26", shown)
    }
}
