/*
 * Tests in-app purchase. pay takes a product_id and a game order id, and the billing store answers
 * unpaid unless a test sets it to paid. OrderServer records every query: first an sdkOrder with
 * the order id and the purchase's JSON, then a checkOrder with its token. A purchase not yet
 * verified is kept in the "gamedata" preferences under "order_" plus a digest of its token, as
 * "orderId|purchaseTime". It stays unconsumed until it is verified.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.Signature;

import com.android.billingclient.api.PlayStoreForTests;

import gameserver.OrderServer;

import org.cocos2dx.lua.sdk.SDK;
import org.cocos2dx.lua.tool.HttpUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends BridgeTestBase {
    /**
     * This is the pay message used by every test here: product gem_60 for game order G20261218001.
     */
    private static final String PAY = "{\"product_id\":\"gem_60\",\"order\":\"G20261218001\"}";

    private SharedPreferences gamedata() {
        return activity.getSharedPreferences("gamedata", Context.MODE_PRIVATE);
    }

    /** Pays in a store set to paid by this test, with the package signed as on a device. */
    private void payPaid() throws Exception {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature("3082010a0282010100c0ffee")};
        PlayStoreForTests.setPaid(true);
        send("pay", PAY);
        // The order reaches the server from a network thread, so the test waits for the first
        // query.
        waitFor(() -> !OrderServer.queries.isEmpty());
    }

    private int queriesOfType(String type) {
        int count = 0;
        for (JSONObject query : OrderServer.queries.toArray(new JSONObject[0])) {
            // optString gives "" for a query without a type, so such a query never counts.
            count += type.equals(query.optString("type")) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void unpaidMakesNoPurchase() throws Exception {
        send("pay", PAY);
        // The sleep and idle give any background work a chance. An unpaid store answers
        // USER_CANCELED, so no query is made and nothing is saved.
        Thread.sleep(200);
        idle();
        assertTrue(OrderServer.queries.isEmpty());
        assertTrue(gamedata().getAll().isEmpty());
    }

    @Test
    public void paidOrderIsVerifiedConsumedAndChecked() throws Exception {
        payPaid();
        JSONObject order = OrderServer.queries.get(0);
        assertEquals("sdkOrder", order.getString("type"));
        assertEquals("G20261218001", order.getString("orderId"));
        // The token comes from the purchaseData JSON sent with sdkOrder, so the check can be
        // matched to that purchase.
        String token = new JSONObject(order.getString("purchaseData")).getString("purchaseToken");

        waitFor(() -> queriesOfType("checkOrder") == 1);
        assertEquals(token, OrderServer.queries.get(1).getString("token"));
        // By the time the checkOrder query has arrived, the purchase has been consumed and nothing
        // is left saved.
        assertEquals(0, PlayStoreForTests.unconsumedCount());
        assertTrue(gamedata().getAll().isEmpty());
    }

    @Test
    public void unverifiedOrderStaysSavedAndIsSentAgainOnResume() throws Exception {
        OrderServer.verify = false;
        payPaid();
        JSONObject purchase = new JSONObject(OrderServer.queries.get(0).getString("purchaseData"));
        Thread.sleep(200);
        idle();
        String key = "order_" + SDK.digest(purchase.getString("purchaseToken"));
        // With verification refused, one entry stays, for example "order_<digest>" →
        // "G20261218001|1700000000000". The purchase also stays unconsumed in the store.
        assertEquals(Collections.singletonMap(key, "G20261218001|" + purchase.getLong("purchaseTime")), gamedata().getAll());
        assertEquals(1, PlayStoreForTests.unconsumedCount());

        OrderServer.verify = true;
        // Resume sends the saved order again, which gives a second sdkOrder. Once that one is
        // verified, the check follows and the entry is removed.
        controller.pause().resume();
        waitFor(() -> queriesOfType("checkOrder") == 1);
        assertEquals(2, queriesOfType("sdkOrder"));
        assertFalse(gamedata().contains(key));
    }

    @Test
    public void httpGetReportsAFailedConnection() throws Exception {
        // Port 0 gets a free loopback port. Closing the socket before the request makes the
        // connection be refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String url = "http://127.0.0.1:" + closed.getLocalPort() + "/order";
        closed.close();
        // The start value 0 is no HTTP status and not StateFail, so any callback changes it.
        final int[] code = {0};
        HttpUtils.Get(activity, url, (status, result) -> code[0] = status);
        waitFor(() -> code[0] != 0);
        assertNotEquals(HttpUtils.StateOK, code[0]);
    }

    @Test
    public void payWhileBillingIsNotReadyShowsAToast() throws Exception {
        // Relaunching with the service unavailable makes billing setup fail. pay then shows a
        // toast instead of starting a purchase.
        finish();
        PlayStoreForTests.setServiceAvailable(false);
        launch();
        send("pay", PAY);
        assertEquals("Play Store service is not connected. please try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startDropsSavedOrdersOlderThan48Hours() throws Exception {
        finish();
        long hour = 60 * 60 * 1000L;
        long now = System.currentTimeMillis();
        // Saved values are "orderId|millis". At 49 hours old the entry is past the 48-hour limit
        // and is dropped on launch; at 47 hours it is kept.
        gamedata().edit().putString("order_old", "G1|" + (now - 49 * hour))
                .putString("order_new", "G2|" + (now - 47 * hour)).commit();
        launch();
        assertEquals(Collections.singletonMap("order_new", "G2|" + (now - 47 * hour)), gamedata().getAll());
    }
}
