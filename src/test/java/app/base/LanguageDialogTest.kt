/*
 * Checks, on a Robolectric activity with French stored, that the dialog lists "es" as "Spanish
 * (Español)", and that clicking that row's button stores "es" and closes the dialog.
 */
package app.base

import android.app.Activity
import android.widget.Button
import android.widget.ListView
import app.quiz.ImageResIds
import app.quiz.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LanguageDialogTest {
    @Test
    fun pickingALanguageStoresItsCodeAndCloses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UserPreferences.setLanguage(activity, "fr")
        val dialog = LanguageDialog(activity)
        dialog.show()
        val list = dialog.findViewById<ListView>(ImageResIds.lstLanguages)
        // The row is found by its code, not by a fixed position, so the test holds whatever order
        // the adapter uses.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as LanguageObj).code == "es" }
        val row = list.adapter.getView(position, null, list)
        val button = row.findViewById<Button>(ImageResIds.btnLanguage)
        assertEquals("Spanish (Español)", button.text.toString())
        button.performClick()
        // Runs the tasks posted to the main looper, so work queued by the click is done before the
        // asserts.
        ShadowLooper.idleMainLooper()
        assertEquals("es", UserPreferences.getLanguage(activity))
        assertFalse(dialog.isShowing)
    }
}
