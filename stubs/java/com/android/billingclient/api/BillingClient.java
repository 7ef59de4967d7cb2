// Stand-in for Play Billing (not served here): connects, finds no product and no purchase (unless a test records one), sells nothing.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {
    /** Product id to "acknowledged"; filled only by {@link #recordPurchaseForTest}. */
    private static final Map<String, Boolean> recordedPurchases = new LinkedHashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only: makes later {@code queryPurchasesAsync} calls (INAPP) answer with an owned,
     * not yet acknowledged purchase of {@code productId}. {@code null} forgets all recorded purchases.
     */
    public static void recordPurchaseForTest(String productId) {
        synchronized (recordedPurchases) {
            if (productId == null) {
                recordedPurchases.clear();
            } else {
                recordedPurchases.put(productId, false);
            }
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        // Setup always reports OK on the main looper here; the real client binds to the Play Store
        // service and can fail or disconnect.
        main.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        if (ProductType.INAPP.equals(params.productType)) {
            synchronized (recordedPurchases) {
                for (Map.Entry<String, Boolean> e : recordedPurchases.entrySet()) {
                    purchases.add(new Purchase(e.getKey(), e.getValue()));
                }
            }
        }
        main.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        // Always answers with an empty list, where the real client returns the store's details for
        // the requested products.
        main.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK),
                new ArrayList<>()));
    }

    /** There is nothing to sell here, so the flow never opens. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        synchronized (recordedPurchases) {
            for (Map.Entry<String, Boolean> e : recordedPurchases.entrySet()) {
                if (Purchase.tokenFor(e.getKey()).equals(params.purchaseToken)) {
                    e.setValue(true);
                }
            }
        }
        main.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * The listener is dropped, so no purchase update ever reaches the app, unlike with the
         * real client.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }
}
