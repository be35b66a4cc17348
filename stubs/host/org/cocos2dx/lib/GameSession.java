/*
 * Stand-in for the engine and the game's Lua scripts, run by GameHost under Robolectric.
 * AppApplication is created, AppActivity taken through create, start and resume; then each line
 * of standard input is one JSON message for BridgeHelper.onNativeMessage, and its answer is
 * printed. "click positive|negative|neutral" presses that button of the dialog on screen, and
 * "signin ACCOUNT_ID ID_TOKEN" (or "signin" alone, backing out) answers the sign-in screen.
 * After each line the main looper runs what was posted, and what the Java side sent the game
 * (printed by ShadowBridgeHelper), dialogs, toasts and started activities are printed.
 * At the end of input the activity is paused, stopped and destroyed.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import gameserver.OrderServer;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.BridgeHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameSession {
    private AlertDialog shownDialog;
    private int toasts;
    private ShadowActivity.IntentForResult signIn;

    @Test
    public void play() throws Exception {
        OrderServer.start();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create().start().resume();
        AppActivity activity = controller.get();
        // The device's external storage is this machine's disk.
        File external = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(external, blocks(external.getTotalSpace()),
                blocks(external.getFreeSpace()), blocks(external.getUsableSpace()));
        System.out.println("started " + activity.getPackageName());
        report(activity);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("click ")) {
                click(line.substring(6).trim());
            } else if (line.startsWith("signin")) {
                signIn(activity, line.split("\\s+"));
            } else {
                System.out.println("answer: \"" + BridgeHelper.onNativeMessage(line) + "\"");
            }
            report(activity);
        }
        controller.pause().stop().destroy();
        System.out.println("stopped");
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    private void click(String which) {
        int button = "positive".equals(which) ? DialogInterface.BUTTON_POSITIVE
                : "negative".equals(which) ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
        if (shownDialog == null || !shownDialog.isShowing()) {
            System.out.println("no dialog on screen");
        } else {
            shownDialog.getButton(button).performClick();
        }
    }

    private void signIn(Activity activity, String[] words) {
        if (signIn == null) {
            System.out.println("no sign-in screen open");
            return;
        }
        Intent data = new Intent();
        if (words.length > 2) {
            data.putExtra(GoogleSignIn.EXTRA_ID, words[1]).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, words[2]);
        }
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, data);
        signIn = null;
    }

    /** Lets the main looper run what was posted, also answers from other threads, until all is quiet. */
    private void report(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        long quietFrom = System.currentTimeMillis();
        int seen = -1;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietFrom < 300) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = OrderServer.queries.size() + ShadowBridgeHelper.messages.size();
            if (now != seen) {
                seen = now;
                quietFrom = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            StringBuilder text = new StringBuilder("dialog: " + shadowOf(dialog).getTitle()
                    + " / " + shadowOf(dialog).getMessage() + " [");
            String[] names = {"positive", "negative", "neutral"};
            int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
            for (int i = 0; i < 3; i++) {
                Button button = dialog.getButton(buttons[i]);
                if (button != null && button.getText().length() > 0) {
                    text.append(" ").append(names[i]).append("=").append(button.getText());
                }
            }
            System.out.println(text.append(" ]"));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            System.out.println("started activity: " + started.intent + (started.requestCode >= 0 ? " for request " + started.requestCode : ""));
            if (GoogleSignInClient.ACTION_SIGN_IN.equals(started.intent.getAction())) {
                signIn = started;
            }
        }
    }
}
