/*
 * Opens the remove-ads screen before and after BillingClient.recordPurchaseForTest registers the
 * "remove_ads" purchase, and checks the hide-ads preference and the purchased panel each time.
 */
package com.ixtebex.frenchforkid.funnyui

import android.view.View
import app.quiz.ImageResIds
import app.quiz.UserPreferences
import com.android.billingclient.api.BillingClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RemoveAdsFormTest {
    @Test
    fun removeAdsStaysUnpaidUntilATestRecordsThePurchase() {
        val unpaid = openForm(RemoveAdsForm::class.java)
        // One idled second lets the screen's posted work run before the unpaid state is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(0, UserPreferences.getHideAds(unpaid))
        assertEquals(View.INVISIBLE, unpaid.findViewById<View>(ImageResIds.lnrPurchased).visibility)
        BillingClient.recordPurchaseForTest("remove_ads")
        val paid = openForm(RemoveAdsForm::class.java)
        // The finally block clears the recorded purchase, so later tests start unpaid even when
        // the wait fails.
        try { loopUntil { UserPreferences.getHideAds(paid) == 1 } } finally { BillingClient.recordPurchaseForTest(null) }
        assertEquals(View.VISIBLE, paid.findViewById<View>(ImageResIds.lnrPurchased).visibility)
    }
}
