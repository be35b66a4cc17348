package org.cocos2dx.lua;

import android.os.Looper;

import com.android.billingclient.api.PlayStoreForTests;

import gameserver.OrderServer;

import org.cocos2dx.lib.ShadowBridgeHelper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts AppActivity as the host does and talks to it as the game does, through BridgeHelper. */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTestBase {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void setUpBridge() throws Exception {
        OrderServer.start();
        OrderServer.queries.clear();
        OrderServer.verify = true;
        ShadowBridgeHelper.messages.clear();
        PlayStoreForTests.reset();
        launch();
    }

    @After
    public void tearDownBridge() {
        finish();
    }

    protected void launch() {
        controller = Robolectric.buildActivity(AppActivity.class).create().start().resume();
        activity = controller.get();
        idle();
        // Drops the start's own permission request, so a test sees only the activities it starts.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
    }

    protected void finish() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** What the game sends: {"id": id, "msg": msg}; answers what BridgeHelper answers. */
    protected String send(String id, String msg) throws Exception {
        String answer = BridgeHelper.onNativeMessage(new JSONObject().put("id", id).put("msg", msg).toString());
        idle();
        return answer;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, as answers from other threads come in. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /** The messages sent to the game under that id, as their "msg" values. */
    protected static List<String> gameGot(String id) throws Exception {
        List<String> got = new ArrayList<>();
        for (String message : ShadowBridgeHelper.messages.toArray(new String[0])) {
            JSONObject json = new JSONObject(message);
            if (id.equals(json.getString("id"))) {
                got.add(json.getString("msg"));
            }
        }
        return got;
    }
}
