/*
 * Stand-in for Play billing's ConsumeResponseListener (the billing library is not served by the registry).
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
