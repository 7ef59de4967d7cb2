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

@RunWith(RobolectricTestRunner::class)
class RemoveAdsFormTest {
    @Test
    fun removeAdsStaysUnpaidUntilATestRecordsThePurchase() {
        val unpaid = open(RemoveAdsForm::class.java)
        ShadowLooper.idleMainLooper()
        assertEquals(0, UserPreferences.getHideAds(unpaid))
        assertEquals(View.INVISIBLE, unpaid.findViewById<View>(ImageResIds.lnrPurchased).visibility)
        BillingClient.recordPurchaseForTest("remove_ads")
        val paid = open(RemoveAdsForm::class.java)
        ShadowLooper.idleMainLooper()
        BillingClient.recordPurchaseForTest(null)
        assertEquals(1, UserPreferences.getHideAds(paid))
        assertEquals(View.VISIBLE, paid.findViewById<View>(ImageResIds.lnrPurchased).visibility)
    }
}
