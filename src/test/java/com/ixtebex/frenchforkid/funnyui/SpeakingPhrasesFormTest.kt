/*
 * Drives the speaking phrases screen for the greetings topic through SpeakMathsKit's start and
 * idleSeconds, so media players report a 200 ms clip and frames advance with the clock. row builds
 * a list row straight from the adapter, and openPhrase clicks that row's layout to open the detail
 * panel. The tests cover the header and phrase rows, the loading and playing states of the native
 * sample, a recording made with the microphone permission granted, and the permission request made
 * without it.
 */
package com.ixtebex.frenchforkid.funnyui

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import app.quiz.ImageResIds
import com.ixtebex.frenchforkid.R
import com.ixtebex.frenchforkid.funnyui.SpeakMathsKit.idleSeconds
import com.ixtebex.frenchforkid.funnyui.SpeakMathsKit.start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SpeakingPhrasesFormTest {
    private val intent = Intent(RuntimeEnvironment.getApplication(), SpeakingPhrasesForm::class.java)
        .putExtra("topic_id", "greetings").putExtra("title", "Les salutations")

    private fun row(form: SpeakingPhrasesForm, position: Int): View {
        val list = form.findViewById<ListView>(ImageResIds.phraseListId)
        // With no view to reuse, the adapter builds a fresh row bound to this position, whether or
        // not the ListView has laid it out.
        return list.adapter.getView(position, null, list)
    }

    private fun openPhrase(form: SpeakingPhrasesForm, position: Int) = row(form, position).also {
        it.findViewById<View>(ImageResIds.rowLayoutId).performClick()
        idleSeconds(1)
    }

    private fun text(form: SpeakingPhrasesForm, id: Int) = form.findViewById<TextView>(id).text.toString()
    /**
     * Reads the resource id the button's drawable was created from, so icons can be compared with
     * R.drawable ids.
     */
    private fun icon(form: SpeakingPhrasesForm, id: Int) = shadowOf(form.findViewById<ImageButton>(id).drawable).createdFromResId

    @Test
    fun aPhraseOpensItsDetailAndPlaysTheNativeSample() {
        val form = start(SpeakingPhrasesForm::class.java, intent)
        assertEquals("Les salutations", text(form, ImageResIds.titleTextId))
        // Position 0 is a section header: it shows plain text and hides the phrase layout.
        val header = row(form, 0)
        assertEquals("Saying hello", header.findViewById<TextView>(ImageResIds.rowPlainTextId).text.toString())
        assertEquals(View.INVISIBLE, header.findViewById<View>(ImageResIds.rowLayoutId).visibility)
        val row = openPhrase(form, 1)
        assertEquals("Bonjour !", row.findViewById<TextView>(ImageResIds.rowPhraseTextId).text.toString())
        assertEquals("Hello!", row.findViewById<TextView>(ImageResIds.rowTranslationTextId).text.toString())
        assertEquals(View.VISIBLE, form.findViewById<View>(ImageResIds.detailLayoutId).visibility)
        assertEquals("Bonjour !", text(form, ImageResIds.phraseTextId))
        form.findViewById<View>(ImageResIds.playSampleButtonId).performClick()
        // "Loading..." is read before the looper runs; after 50 ms the player is prepared and the
        // text reads "Playing...".
        assertEquals("Loading...", text(form, ImageResIds.loadingTextId))
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        assertEquals("Playing...", text(form, ImageResIds.loadingTextId))
        assertEquals(View.VISIBLE, form.findViewById<View>(ImageResIds.loadingLayoutId).visibility)
        idleSeconds(1)
        // One more second is longer than the 200 ms clip, so playback has ended and the loading
        // panel is hidden.
        assertEquals(View.INVISIBLE, form.findViewById<View>(ImageResIds.loadingLayoutId).visibility)
    }

    @Test
    fun aRecordingIsMadeAndPlayedBack() {
        // The permission is granted before the screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val form = start(SpeakingPhrasesForm::class.java, intent)
        openPhrase(form, 1)
        // No recording exists yet, so the play-recording button shows the no-recording icon.
        assertEquals(R.drawable.no_recording_icon, icon(form, ImageResIds.playRecordingButtonId))
        form.findViewById<View>(ImageResIds.recordButtonId).performClick()
        // While recording, the record button shows the stop icon; a second press turns it back
        // into the record icon.
        assertEquals(R.drawable.stop_icon, icon(form, ImageResIds.recordButtonId))
        // A fresh install has no recording folder: recording must make it for the recorder.
        assertTrue(File(form.getExternalFilesDir(null), "speaking_rec").isDirectory)
        form.findViewById<View>(ImageResIds.recordButtonId).performClick()
        assertEquals(R.drawable.record_icon, icon(form, ImageResIds.recordButtonId))
        // The host's recorder writes no sound: the file it was given stands in for it.
        File(form.getExternalFilesDir(null), "speaking_rec/greetings_1.3gp").writeBytes(ByteArray(16))
        form.findViewById<View>(ImageResIds.playRecordingButtonId).performClick()
        // The icon is sampled three times: right after the click, after the looper prepares
        // playback, and after the 200 ms clip ends. It goes play, pause, play.
        val icons = arrayListOf(icon(form, ImageResIds.playRecordingButtonId))
        ShadowLooper.idleMainLooper()
        icons += icon(form, ImageResIds.playRecordingButtonId)
        idleSeconds(1)
        icons += icon(form, ImageResIds.playRecordingButtonId)
        assertEquals(listOf(R.drawable.play_icon, R.drawable.pause_icon, R.drawable.play_icon), icons)
    }

    @Test
    fun withoutTheMicrophonePermissionRecordOnlyAsksForIt() {
        val form = start(SpeakingPhrasesForm::class.java, intent)
        openPhrase(form, 1)
        form.findViewById<View>(ImageResIds.recordButtonId).performClick()
        assertEquals(R.drawable.record_icon, icon(form, ImageResIds.recordButtonId))
        // Without the permission, pressing record only asks for RECORD_AUDIO and never switches to
        // the stop icon.
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(form).lastRequestedPermission.requestedPermissions.toList())
    }
}
