/*
 * Stand-in for Play billing's BillingClient (the billing library is not served by the registry,
 * and billing services are not rebuilt). The store's side is kept in memory for the process: it
 * connects at once, answers sku details for the ids asked, and answers a billing flow unpaid:
 * no purchase happens and onPurchasesUpdated gets USER_CANCELED. Only code among the tests sets
 * the store to paid; then the flow makes a signed PURCHASED purchase that stays unconsumed for
 * queryPurchases until consumeAsync consumes it.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    /** Response codes with the values that Play billing 3 gives them. */
    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    /** The store's side. Only code among the tests changes paid and serviceAvailable. */
    static boolean paid = false;
    static boolean serviceAvailable = true;
    static final List<Purchase> unconsumed = new ArrayList<>();
    private static KeyPair storeKey;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here; Play billing's build throws unless pending purchases are enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The listener is called before this returns, on the caller's thread; Play billing reports
     * setup later, asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = serviceAvailable;
        stateListener.onBillingSetupFinished(new BillingResult(
                ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_UNAVAILABLE));
    }

    /**
     * Details come back at once for every id asked, known or not; Play billing leaves out ids the
     * store lacks.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            list.add(new SkuDetails(sku));
        }
        detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
    }

    /** The purchase screen's answer reaches the listener later, on the main thread. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result;
        final List<Purchase> purchases;
        if (paid) {
            Purchase purchase = newPurchase(params.skuDetails.sku);
            synchronized (unconsumed) {
                unconsumed.add(purchase);
            }
            result = new BillingResult(BillingResponseCode.OK);
            purchases = Collections.singletonList(purchase);
        } else {
            result = new BillingResult(BillingResponseCode.USER_CANCELED);
            purchases = null;
        }
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (unconsumed) {
            for (Iterator<Purchase> it = unconsumed.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                    it.remove();
                    code = BillingResponseCode.OK;
                    break;
                }
            }
        }
        consumeListener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
    }

    /**
     * skuType is ignored: every unconsumed purchase is returned.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (unconsumed) {
            return new Purchase.PurchasesResult(new ArrayList<>(unconsumed));
        }
    }

    private Purchase newPurchase(String sku) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", context.getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", UUID.randomUUID().toString().replace("-", ""));
            String data = json.toString();
            synchronized (BillingClient.class) {
                // Purchases are signed with an RSA key made per process, not the app's Play
                // licensing key, so they would not verify against it.
                if (storeKey == null) {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                    generator.initialize(2048);
                    storeKey = generator.generateKeyPair();
                }
            }
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(storeKey.getPrivate());
            signer.update(data.getBytes("UTF-8"));
            return new Purchase(data, android.util.Base64.encodeToString(signer.sign(), android.util.Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
