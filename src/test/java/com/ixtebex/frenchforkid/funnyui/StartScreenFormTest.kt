/*
 * Robolectric tests that drive StartScreenForm. They cover the score and gift counts it reads from
 * UserPreferences, the screen and extras each home button starts, and what each language code does
 * to labels and backgrounds. They also cover the animations left after destroy, the update dialog
 * from a version check against a local AccountServer, and the rate dialog from the third start on.
 * Preferences are written before a form opens because they decide what it shows. Every dialog is
 * reached through ShadowDialog.getLatestDialog.
 */
package com.ixtebex.frenchforkid.funnyui

import android.animation.AnimationHandler
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import app.base.LanguageObj
import app.quiz.ImageResIds
import app.quiz.UserPreferences
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.ixtebex.frenchforkid.App
import com.ixtebex.frenchforkid.R
import f4k.AccountServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartScreenFormTest {
    @Test
    fun homeShowsScoreAndGiftsAndEachEntryOpensItsScreen() {
        UserPreferences.setScore(App.getInstance(), 42)
        UserPreferences.setGifts(App.getInstance(), 3)
        val home = openForm(StartScreenForm::class.java)
        // Both counts are polled rather than read once, so the check holds whether the form fills
        // them during creation or in a later main-looper task.
        loopUntil { home.findViewById<TextView>(R.id.textScore).text == "42" && home.findViewById<TextView>(R.id.textGifts).text == "3" }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.btnGift).visibility)

        val entries = listOf(R.id.btnStart, R.id.btnBookmarks, R.id.btnMore, R.id.btnABCCourse, R.id.btnNumbers,
            R.id.btnVocabCourse, R.id.btnPreschoolVocabCourse, R.id.btnExpressions, R.id.btnSentences, R.id.btnSpeakingTopics,
            R.id.btnPictureMemory, R.id.btnGrammar, R.id.btnMaths, R.id.btnWordList, R.id.btnLeaderboard, R.id.btnUserName,
            R.id.btnStickers, R.id.btnGift, R.id.btnRemoveAds, R.id.btnShare)
        // Each click is followed at once by reading the intent it started, so started[i] belongs
        // to entries[i]: 20 buttons give 20 intents.
        val started = entries.map { home.findViewById<View>(it).performClick(); startedBy(home) }
        // dropLast(1) leaves the 19 named screens; the last entry, btnShare, starts a chooser
        // checked below. Some buttons share a screen: btnStart and btnBookmarks both open
        // FunController and differ only in their extra.
        assertEquals(listOf("FunController", "FunController", "CuteLessonsForm", "ABCMapForm", "CharactersForm", "VocabMapForm",
            "VocabMapForm", "ExpressionMapForm", "SpeakingTopicsForm", "SpeakingTopicsForm", "PictureMemoryForm", "GrammarForm",
            "MathsForm", "WordListActivity", "LeaderboardActivity", "UserNameActivity", "StickersForm", "GetStickersForm",
            "RemoveAdsForm"), started.dropLast(1).map { formName(it) })
        // With a default of true, btnStart must put an explicit false in "bookmarked", not just
        // leave it out.
        assertEquals(listOf(false, true), started.take(2).map { it.getBooleanExtra("bookmarked", true) })
        // Indexes 5 and 6 are btnVocabCourse and btnPreschoolVocabCourse, which open the same map
        // at level 2 and 1.
        assertEquals(listOf(2, 1), started.subList(5, 7).map { it.getIntExtra("level", 0) })
        assertEquals("-u-", started[10].getStringExtra("Topic"))
        assertEquals(6, started[10].getIntExtra("words_count", 0))
        assertEquals(Intent.ACTION_CHOOSER, started.last().action)

        home.findViewById<View>(R.id.btnLanguage).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<ListView>(ImageResIds.lstLanguages)
        // The entry is looked up by code, not position, so the list order may change; first throws
        // if no entry has code fr.
        val french = (0 until list.adapter.count).first { (list.adapter.getItem(it) as LanguageObj).code == "fr" }
        // The row is built straight from the adapter and its own button clicked, so the pick does
        // not depend on which rows the list has laid out.
        list.adapter.getView(french, null, list).findViewById<Button>(ImageResIds.btnLanguage).performClick()
        loopUntil { home.findViewById<Button>(R.id.btnStart).text.toString() == "Thèmes" }
    }

    @Test
    fun eachLanguageCodeHasItsLabelAndBackground() {
        val controller = formController(StartScreenForm::class.java)
        val home = controller.get()
        val language = home.findViewById<TextView>(R.id.btnLanguage)
        for ((code, label, background) in listOf(Triple("da", "Danish", R.drawable.lang_bg_bengali),
                Triple("ja", "Japanese", R.drawable.lang_bg_japanese), Triple("fr", "French", R.drawable.lang_bg_french))) {
            UserPreferences.setLanguage(home, code)
            // Pausing and resuming is what makes the form reread the stored language; each check
            // relies on that refresh.
            controller.pause().resume()
            assertEquals(label, language.text.toString())
            assertEquals(background, shadowOf(language.background).createdFromResId)
        }
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.textSubtitle).visibility)
        UserPreferences.setLanguage(home, "xx")
        controller.pause().resume()
        // An unknown code falls back to the English label and shows the subtitle that stayed
        // hidden for fr.
        assertEquals("Topics", home.findViewById<Button>(R.id.btnStart).text.toString())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.textSubtitle).visibility)
    }

    @Test
    fun noAnimationOutlivesTheHome() {
        UserPreferences.setGifts(App.getInstance(), 2)
        val controller = formController(StartScreenForm::class.java)
        loopUntil { controller.get().findViewById<TextView>(R.id.textGifts).text == "2" }
        controller.pause().stop().destroy()
        // Each step lets the chain of home animations move on by about one animation.
        repeat(20) { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
        // A zero count means no animator of the home is still registered for frames once it has
        // been destroyed.
        assertEquals(0, AnimationHandler.getAnimationCount())
    }

    // The version check asks the updates server's stand-in, started with the given version.
    private fun versionCheckAnswers(version: String): StartScreenForm {
        val server = AccountServer.start(version)
        try {
            var done = false
            // The listener flags when a request finishes. Writing the queue into App's private
            // requestQueue field routes the form's version request through it, so loopUntil can
            // wait on it.
            val queue = Volley.newRequestQueue(App.getInstance())
            queue.addRequestEventListener { _, event -> if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) done = true }
            App::class.java.getDeclaredField("requestQueue").apply { isAccessible = true }.set(App.getInstance(), queue)
            val home = openForm(StartScreenForm::class.java)
            loopUntil { done }
            return home
        } finally {
            // Stopping in finally frees the server even when the wait fails, so the next call can
            // start its own.
            server.stop()
        }
    }

    @Test
    fun aNewerVersionShowsTheUpdateDialogAndTheSameShowsNothing() {
        // A server reporting 1.0 is taken as the app's own version, so no dialog may appear.
        versionCheckAnswers("1.0")
        assertNull(ShadowDialog.getLatestDialog())
        val home = versionCheckAnswers("2.0")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnUpdate).performClick()
        assertEquals("market://details?id=com.ixtebex.frenchforkid", startedBy(home).dataString)
    }

    @Test
    fun fromTheThirdStartTheReviewFallsBackToTheRateDialogUntilNoThanks() {
        repeat(2) { openForm(StartScreenForm::class.java) }
        ShadowLooper.idleMainLooper()
        assertNull(ShadowDialog.getLatestDialog())
        openForm(StartScreenForm::class.java)
        loopUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<Button>(ImageResIds.btnNoThanks).performClick()
        assertFalse(dialog.isShowing)
        openForm(StartScreenForm::class.java)
        ShadowLooper.idleMainLooper()
        // After No thanks, a fourth start creates no new dialog: the latest one is still the
        // dismissed one.
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }
}
