/*
 * Decides when to ask the user for a store review, first through the in-app review flow and, when
 * that request fails, through a custom rate dialog. onLaunch counts launches in the "apprater"
 * preferences and calls requestReview once the count reaches the limit. The review result arrives
 * asynchronously in handleReviewInfo. The fallback dialog is suppressed once "dontshowagain" is
 * set, which its Rate and No thanks buttons do through the editor handed to them.
 */
package app.quiz

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

private const val appPackageName = "com.ixtebex.frenchforkid"
private const val launchLimit = 3

fun Activity.onLaunch() {
    val prefs: SharedPreferences = this.getSharedPreferences("apprater", Context.MODE_PRIVATE)
    val editor = prefs.edit()

    // Trace with launchLimit 3: stored 0, 1, 2 give counts 1, 2, 3; the third is raised to 4 and
    // requests a review. Every later launch reads 4, computes 5, is capped back to 4 and requests
    // again, so from the third launch on each launch asks.
    var launch_count = prefs.getLong("launch_count", 0) + 1 //current launch

    if (launch_count >= launchLimit){
        launch_count = launchLimit + 1L
    }

    editor.putLong("launch_count", launch_count)
    if (launch_count >= launchLimit) {
        requestReview()
    }

    // requestReview only starts an asynchronous request, so the count is written before its result
    // is handled.
    editor.commit()
}

fun Activity.requestReview() {
    val manager = ReviewManagerFactory.create(applicationContext)
    val request = manager.requestReviewFlow()
    request.addOnCompleteListener { task -> handleReviewInfo(manager, task) }
}

private fun Activity.handleReviewInfo(manager: ReviewManager, request: Task<ReviewInfo>) {
    // A failed request leads to the custom dialog instead, unless the user already chose Rate or
    // No thanks there.
    if (request.isSuccessful) {
        val reviewInfo = request.result
        val flow = manager.launchReviewFlow(this, reviewInfo)
        flow.addOnCompleteListener { task -> onReviewFlowDone(task) }
    } else {
        //fall back to the own rate dialog
        val prefs: SharedPreferences = this.getSharedPreferences("apprater", Context.MODE_PRIVATE)
        val dontShowAgain = prefs.getBoolean("dontshowagain", false)
        if (!dontShowAgain) {
            val editor = prefs.edit()
            this.showRateDialog(editor)
            // Nothing has been put yet; the dialog's buttons keep this same editor and commit
            // their own change when tapped.
            editor.commit()
        }
    }
}

@Suppress("UNUSED_PARAMETER")
private fun Activity.onReviewFlowDone(task: Task<Void>) {}

fun Activity.showRateDialog(editor: SharedPreferences.Editor?) {
    try {
        val dialog = Dialog(this, StyleResIds.rateDialogStyle)
        dialog.setContentView(LayoutResIds.rateDialog)
        val layoutParams = (dialog.findViewById<View>(ImageResIds.rateDialogRoot) as RelativeLayout).layoutParams
        layoutParams.height = dpToPx(this, 240)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val text = dialog.findViewById<View>(ImageResIds.rateText) as TextView
        text.typeface = FontProvider.getTypeface("fonts/Dosis-Regular.ttf", this)
        val btnRate = dialog.findViewById<View>(ImageResIds.btnRate) as Button
        btnRate.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        btnRate.setOnClickListener { onRateClick(editor, dialog, it) }
        val btnLater = dialog.findViewById<View>(ImageResIds.btnLater) as Button
        btnLater.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        btnLater.setOnClickListener { onLaterClick(dialog, it) }
        val btnNo = dialog.findViewById<View>(ImageResIds.btnNoThanks) as Button
        btnNo.typeface = FontProvider.getTypeface("fonts/Dosis-Bold.ttf", this)
        btnNo.text = "No, thanks"
        btnNo.setOnClickListener { onNoThanksClick(editor, dialog, it) }

        // No show while the activity is finishing; any exception while building the dialog leaves
        // it unshown.
        if (!this.isFinishing)
            dialog.show()
    } catch (ignore: Exception) {
    }
}

@Suppress("UNUSED_PARAMETER")
private fun Activity.onRateClick(editor: SharedPreferences.Editor?, dialog: Dialog, view: View) {
    // Set before opening the store so later fallbacks skip the dialog.
    editor?.putBoolean("dontshowagain", true)
    editor?.commit()
    try {
        this.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$appPackageName")
            )
        )
    } catch (ignore: ActivityNotFoundException) {
        // No app handled the market: link, so the same store page is opened over https instead.
        this.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
            )
        )
    }

    dialog.dismiss()
}

@Suppress("UNUSED_PARAMETER")
private fun Activity.onLaterClick(dialog: Dialog, view: View) {
    // Leaves dontshowagain unset, so a later failed review request can show the dialog again.
    dialog.dismiss()
}

@Suppress("UNUSED_PARAMETER")
private fun Activity.onNoThanksClick(editor: SharedPreferences.Editor?, dialog: Dialog, view: View) {
    editor?.putBoolean("dontshowagain", true)
    editor?.commit()
    dialog.dismiss()
}
