/*
 * Checks what starting the activity sets up: the application instance, the storage permission
 * request, and receivers that live from start to stop. It also checks queries answered from the
 * test package's manifest and resources, and getMetaData when the manifest has no meta-data.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.content.Intent;

import org.cocos2dx.lua.sdk.SDKBridge;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends BridgeTestBase {

    @Test
    public void startAsksPermissionAndHoldsReceiversUntilStop() {
        // AppApplication.Instance must be the very application object Robolectric created.
        assertSame(RuntimeEnvironment.getApplication(), AppApplication.Instance());
        // The start requests exactly one permission, WRITE_EXTERNAL_STORAGE.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        Intent network = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
        assertTrue(app.hasReceiverForIntent(battery));
        assertTrue(app.hasReceiverForIntent(network));

        controller.pause().stop();
        assertFalse(app.hasReceiverForIntent(battery));
        assertFalse(app.hasReceiverForIntent(network));
        // The receivers come back after restart followed by start, not only on the first start.
        controller.restart().start();
        assertTrue(app.hasReceiverForIntent(battery));
    }

    @Test
    public void queriesAnswerFromThePackage() throws Exception {
        assertEquals("com.zhhy.lysc", send("bundle_id", ""));
        // The answers come from the test package's own data: its package id, version and app_name
        // string, and the game_id meta-data value.
        assertEquals("112", send("version", ""));
        assertEquals(activity.getString(com.test.test.R.string.app_name), send("name", ""));
        assertEquals("lysc_game", send("meta_data", "game_id"));
        // A message with no msg key, sent straight to the bridge, answers "".
        assertEquals("", BridgeHelper.onNativeMessage("{\"id\":\"meta_data\"}"));
        // webview answers "" at once.
        assertEquals("", send("webview", "https://example.org"));
    }

    @Test
    public void metaDataIsNullWithoutManifestMetaData() throws Exception {
        // The static md caches the meta-data. Clearing it by reflection makes getMetaData read the
        // package again, and the finally block clears it again so later tests do not keep a cached
        // null.
        Field cached = SDKBridge.class.getDeclaredField("md");
        cached.setAccessible(true);
        cached.set(null, null);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.zhhy.lysc")
                .applicationInfo.metaData = null;
        try {
            assertNull(SDKBridge.getMetaData("game_id"));
        } finally {
            cached.set(null, null);
        }
    }
}
