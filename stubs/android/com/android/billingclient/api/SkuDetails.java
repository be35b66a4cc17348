/*
 * Stand-in for Play billing's SkuDetails (the billing library is not served by the registry).
 */
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
