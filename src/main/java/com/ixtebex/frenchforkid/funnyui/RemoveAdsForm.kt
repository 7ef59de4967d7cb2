/*
 * Shows an offer for the one-time in-app product "remove_ads" through Google Play Billing. The
 * screen opens with only a loading text visible, then connects to billing. Once connected, it
 * first checks the purchases the user already owns: a purchased "remove_ads" stores the hide-ads
 * flag, shows the purchased view and acknowledges the purchase if needed. Otherwise it loads the
 * product details and shows the title and price. Tapping the offer starts the purchase flow, and
 * the outcome arrives in onPurchasesUpdated. UI changes from billing callbacks are posted to the
 * main looper, and the connection is closed in onDestroy.
 */
package com.ixtebex.frenchforkid.funnyui

import app.base.BaseActivity
import app.quiz.ImageResIds
import app.quiz.LayoutResIds
import app.quiz.UserPreferences
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams

/**
 * The activity is its own click handler for three views, and initBillingClient registers it as the
 * billing client's purchases listener.
 */
class RemoveAdsForm : BaseActivity(), View.OnClickListener, PurchasesUpdatedListener {

    private lateinit var billingClient: BillingClient
    private lateinit var relRemoveAds: RelativeLayout
    private lateinit var txtProductTitle: TextView
    private lateinit var txtProductPrice: TextView
    private lateinit var lnrPurchased: LinearLayout
    private lateinit var txtLoading: TextView

    /**
     * Set only in showProductDetails when the product id matches. launchPurchaseFlow reads it, and
     * the offer view stays invisible until it is set.
     */
    private lateinit var removeAdsProductDetail: ProductDetails

    companion object {
        /**
         * Used both to request product details and to recognise owned purchases in queryPurchases.
         */
        private const val PRODUCT_ID = "remove_ads"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.removeAdsForm)

        relRemoveAds = findViewById(ImageResIds.relRemoveAds)
        txtProductTitle = findViewById(ImageResIds.txtProductTitle)
        txtProductPrice = findViewById(ImageResIds.txtProductPrice)
        lnrPurchased = findViewById(ImageResIds.lnrPurchased)
        txtLoading = findViewById(ImageResIds.txtLoading)

        findViewById<RelativeLayout>(ImageResIds.relClose).setOnClickListener(this)
        findViewById<ImageButton>(ImageResIds.btnBack).setOnClickListener(this)
        relRemoveAds.setOnClickListener(this)

        // Only the loading text starts visible. Whether the offer or the purchased view replaces
        // it depends on what billing reports.
        relRemoveAds.visibility = View.INVISIBLE
        lnrPurchased.visibility = View.INVISIBLE
        txtLoading.visibility = View.VISIBLE

        // Runs after the views are bound because the billing callbacks change their visibility.
        initBillingClient()
    }

    private fun initBillingClient() {
        // Enabling pending one-time purchases lets pending purchases be reported. handlePurchase
        // acts only on PURCHASED, so a pending purchase changes nothing until it completes.
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .setListener(this)
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any code other than OK shows a toast and leaves the loading text on screen.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryPurchases()
                } else {
                    val form = this@RemoveAdsForm
                    // The toast is posted to the main looper so it is shown from the UI thread,
                    // whichever thread delivers the callback.
                    Handler(form.mainLooper).post {
                        Toast.makeText(form, "Please check your internet and try again.", Toast.LENGTH_LONG).show()
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                Toast.makeText(this@RemoveAdsForm, "Please check your internet and try again.", Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun queryPurchases() {
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        ) { billingResult, purchases ->
            val form = this
            // With one PURCHASED purchase holding "remove_ads", the flag is stored, the purchased
            // view is shown and product details are skipped. If the purchases are only pending or
            // only other products, the loop ends and the code falls through to
            // queryProductDetails. An empty list takes the else branch, which does the same.
            if (purchases.size > 0) {
                for (purchase in purchases) {
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && purchase.products.contains(PRODUCT_ID)) {
                        UserPreferences.setHideAds(this, 1)
                        Handler(mainLooper).post { showPurchasedUi(form) }

                        if (!purchase.isAcknowledged) {
                            billingClient.acknowledgePurchase(
                                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                            ) { onAcknowledged(it) }
                        }
                        // Returning from the lambda skips the product details, so the buy button
                        // never appears for an owner.
                        return@queryPurchasesAsync
                    }
                }
                queryProductDetails()
            } else {
                queryProductDetails()
            }
        }
    }

    private fun queryProductDetails() {
        // If the client is not connected, nothing is requested and the loading text stays.
        if (billingClient.isReady) {
            val params = QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(PRODUCT_ID)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    )
                ).build()

            // A result other than OK is ignored, which leaves the screen on the loading text.
            billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    showProductDetails(productDetailsList)
                }
            }
        }
    }

    private fun showProductDetails(productDetails: List<ProductDetails>) {
        val form = this
        // If no item matches PRODUCT_ID, nothing is posted and only the loading text remains
        // visible.
        relRemoveAds.visibility = View.INVISIBLE
        lnrPurchased.visibility = View.INVISIBLE

        for (product in productDetails) {
            if (product.productId == PRODUCT_ID) {
                removeAdsProductDetail = product
                // break keeps the first matching item.
                Handler(mainLooper).post { showProductInfo(form, product) }
                break
            }
        }
    }

    private fun showProductInfo(form: RemoveAdsForm, product: ProductDetails) {
        relRemoveAds.visibility = View.VISIBLE
        txtLoading.visibility = View.INVISIBLE
        txtProductTitle.text = product.title
        // formattedPrice is the price string from the one-time offer, ready for display.
        txtProductPrice.text = product.oneTimePurchaseOfferDetails!!.formattedPrice
    }

    private fun showPurchasedUi(form: RemoveAdsForm) {
        relRemoveAds.visibility = View.INVISIBLE
        lnrPurchased.visibility = View.VISIBLE
        txtLoading.visibility = View.INVISIBLE
    }

    /**
     * Called after launchBillingFlow finishes. USER_CANCELED, any other code and a null list
     * change nothing, so the offer stays visible.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        try {
            // Unlike queryPurchases, this does not check the product id, so every PURCHASED
            // purchase sets the flag.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                UserPreferences.setHideAds(this, 1)
                val form = this
                Handler(mainLooper).post { showPurchasedUi(form) }
            }
            // Play Billing refunds purchases that are not acknowledged, so each purchased and
            // unacknowledged one is acknowledged here.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                billingClient.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                ) { onAcknowledgedPurchase(it) }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * The outcome arrives in onPurchasesUpdated, not here. If building or launching throws, the
     * exception's message is shown in a toast.
     */
    private fun launchPurchaseFlow() {
        try {
            val params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(removeAdsProductDetail)
                            .build()
                    )
                )
                .build()
            billingClient.launchBillingFlow(this, params)
        } catch (e: Exception) {
            Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onClick(v: View) {
        // Back and close both end the screen, and the offer view starts the purchase.
        when (v.id) {
            ImageResIds.btnBack, ImageResIds.relClose -> closeScreen()
            ImageResIds.relRemoveAds -> launchPurchaseFlow()
        }
    }

    private fun closeScreen() {
        finish()
    }

    /**
     * The system back press takes the same path as the on-screen close buttons.
     */
    override fun onBackPressed() {
        closeScreen()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Releases the billing connection. Any exception from it is discarded so destruction
            // still completes.
            billingClient.endConnection()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Both acknowledgement callbacks ignore their result. A later run of queryPurchases tries
     * again for a "remove_ads" purchase that is still unacknowledged.
     */
    private fun onAcknowledged(it: BillingResult) {}
    private fun onAcknowledgedPurchase(it: BillingResult) {}
}
