package com.android.billingclient.api;

/** Test-only access to the billing stand-in's store side: paid purchases exist only through here. */
public final class PlayStoreForTests {
    private PlayStoreForTests() {
    }

    public static void reset() {
        BillingClient.paid = false;
        BillingClient.serviceAvailable = true;
        BillingClient.unconsumed.clear();
    }

    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }

    public static void setServiceAvailable(boolean available) {
        BillingClient.serviceAvailable = available;
    }

    public static int unconsumedCount() {
        return BillingClient.unconsumed.size();
    }
}
