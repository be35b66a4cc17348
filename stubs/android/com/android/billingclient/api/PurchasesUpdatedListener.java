/*
 * Stand-in for Play billing's PurchasesUpdatedListener (the billing library is not served by the registry).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
