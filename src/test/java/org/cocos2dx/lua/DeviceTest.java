/*
 * Drives device messages through send and checks either the direct answer or what the game
 * receives later, read through gameGot. The tests cover dialogs, network bits, battery, memory,
 * storage, clipboard and browser. Robolectric shadows provide the system side: dialogs,
 * connectivity, sticky broadcasts and file system figures.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceTest extends BridgeTestBase {

    @Test
    public void dialogShowsAndReportsTheClickedButton() throws Exception {
        // The message is a JSON text with title, message and button labels; a missing key gives a
        // dialog without that part.
        send("dialog", "{\"title\":\"Update\",\"message\":\"Download now?\",\"positive\":\"Yes\",\"negative\":\"Later\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", shadowOf(dialog).getTitle().toString());
        assertEquals("Download now?", shadowOf(dialog).getMessage().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // A click is reported to the game under the dialog's own id as the button's name, here
        // "negative".
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Collections.singletonList("negative"), gameGot("dialog"));

        send("dialog", "{\"message\":\"no title\",\"positive\":\"OK\"}");
        // The latest dialog is still the first one, so this request without a title shows no new
        // dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void exitShowsTheDialogAndReportsUnderExit() throws Exception {
        // The exit request uses the same dialog keys, including a neutral button, and reports the
        // click under the id exit.
        send("exit", "{\"title\":\"Exit\",\"message\":\"Leave the game?\",\"positive\":\"OK\",\"neutral\":\"Stay\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(Collections.singletonList("neutral"), gameGot("exit"));
    }

    @Test
    public void netStateAnswersBitsAndReportsChanges() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Only Wi-Fi connected answers 2, so Wi-Fi is the bit with value 2.
        assertEquals("2", send("net_state", ""));

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast makes the bridge report the new state on its own, without a
        // query. With mobile (1) and Wi-Fi (2) both connected it reports 1 | 2 = 3.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertEquals(Collections.singletonList("3"), gameGot("net_state"));
    }

    @Test
    public void batteryAnswersTheLastPercentage() throws Exception {
        // A sticky broadcast is kept, so the receiver registered at start gets it. The answer is
        // level * 100 / scale: 45 * 100 / 50 = 90.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        idle();
        assertEquals("90", send("battery", ""));
    }

    @Test
    public void memoryAndStorageAnswerTheirFigures() throws Exception {
        // The memory answer is a JSON object with pss, rss and uss keys.
        JSONObject memory = new JSONObject(send("memory", ""));
        assertTrue(memory.getInt("pss") > 0);
        assertTrue(memory.has("rss") && memory.has("uss"));

        // Arguments are path, block count 1000, free blocks 600 and available blocks 500. The
        // answer uses the available count, 500 × block size, not the 600 free blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 500);
        assertEquals(String.valueOf(500L * ShadowStatFs.BLOCK_SIZE), send("storage", ""));
    }

    @Test
    public void clipboardAndBrowser() throws Exception {
        // The message text itself becomes the first item of the primary clip.
        send("copy_clipboard", "invite code 42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The browser request starts an ACTION_VIEW activity with the message as its data URL.
        send("browser", "https://example.org/news");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/news", started.getDataString());
    }
}
