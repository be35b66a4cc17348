/*
 * Stand-in for Play billing's BillingClientStateListener (the billing library is not served by the registry).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
