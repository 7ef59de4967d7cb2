/*
 * Checks the app's rating prompt on an Activity. It covers three onLaunch calls, the dialog that
 * appears only after the third, and its "No thanks" button, which closes the dialog and stores
 * dontshowagain in the "apprater" preferences.
 */
package app.quiz

import android.app.Activity
import android.widget.Button
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppRaterTest {
    @Test
    fun thirdLaunchFallsBackToTheOwnRateDialogUntilNoThanks() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.onLaunch()
        activity.onLaunch()
        // The main looper is idled so that any dialog posted by the launches would already be
        // showing before the null check.
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowDialog.getLatestDialog() == null)
        activity.onLaunch()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The click is made on the dialog's own button, found through ImageResIds.
        dialog.findViewById<Button>(ImageResIds.btnNoThanks).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(activity.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false))
    }
}
