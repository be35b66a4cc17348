/*
 * Stand-in for Play billing's SkuDetailsResponseListener (the billing library is not served by the registry).
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
