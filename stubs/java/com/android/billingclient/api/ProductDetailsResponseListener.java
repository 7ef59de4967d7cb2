// Stand-in for Play Billing (not served here): the answer to queryProductDetailsAsync (the 7.x shape: a list).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
