/*
 * Routes JSON string commands from the native side to device queries and UI actions, and passes
 * Android lifecycle callbacks on to one static sdk object. handleNativeMsg reads the "id" field.
 * Queries such as version, meta-data, network, memory and storage answer at once with a string.
 * Dialog, clipboard, browser and account actions are posted to the UI thread and answer with an
 * empty string. Results that come later, such as button clicks, login data and network changes, go
 * back through BridgeHelper.sendToNative. onCreate must run before the network and memory queries
 * because it fills the shared managers and process id, and onStart and onStop add and remove the
 * battery and network receivers.
 */
package org.cocos2dx.lua.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.Html;
import android.text.format.Formatter;

import com.test.test.R;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.AppApplication;
import org.cocos2dx.lua.BridgeHelper;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class SDKBridge {
    private static String TAG = "SDKBridge";

    /**
     * Each value below is matched against the "id" field of an incoming command; LOGIN, DIALOG,
     * EXIT and NET_STATE also serve as the id for results sent back through
     * BridgeHelper.sendToNative.
     */
    private static final String BUNDLEID = "bundle_id"; // 获取BundleId
    private static final String LOGIN = "login"; // 登陆
    private static final String LOGOUT = "logout"; // 登出
    private static final String PAY = "pay"; // 支付
    private static final String EXIT = "exit"; // 退出
    private static final String VERSION = "version"; // 获取版本号
    private static final String META_DATA = "meta_data"; // 获取meta_date
    private static final String NAME = "name"; // 获取app名字
    private static final String NET_STATE = "net_state"; // 网络状态
    private static final String DIALOG = "dialog"; // 弹出对话框
    private static final String MEMORY = "memory"; // 内存信息
    private static final String STORAGE = "storage"; // 外部储存剩余信息
    private static final String BATTERY = "battery"; // 电池状态
    private static final String CLIPBOARD = "copy_clipboard"; // 复制到剪贴板
    private static final String BROWSER = "browser"; // 打开浏览器
    private static final String WEBVIEW = "webview"; // 打开WEBVIEW

    /**
     * Set in onCreate: getMemoryInfo needs myPid and aMgr, and getNetworkState needs conMgr.
     */
    private static int myPid;
    private static ActivityManager aMgr;
    private static ConnectivityManager conMgr;
    /**
     * Last battery percentage written by the battery receiver; it stays 0 until the first
     * broadcast arrives after onStart.
     */
    private static int battery;

    /**
     * Non-null exactly while registered: registerBroadcast only registers when the field is null
     * and unregisterBroadcast resets it, so a receiver is never registered twice.
     */
    private static BroadcastReceiver batteryListener = null;
    private static BroadcastReceiver netStateListener = null;

    /**
     * Manifest meta-data, cached by getMetaData after its first successful lookup.
     */
    private static Bundle md;
    private static SDK sdk = new SDK();

    /**
     * Parses msg as JSON and dispatches on its "id". An unknown id, WEBVIEW and every UI-thread
     * action return "". A JSONException escapes to the caller when msg is not JSON, has no "id",
     * or has no "msg" for a command that reads one.
     */
    public static String handleNativeMsg(String msg) throws JSONException {
        String ret = "";
        // The context is cast to Activity because runOnUiThread needs one; the clipboard and
        // browser Runnables capture this same activity.
        final Activity activity = (Activity)AppActivity.getContext();
        final JSONObject json = new JSONObject(msg);
        switch(json.getString("id")) {
            case BUNDLEID:
                ret = getBundleId();
                break;
            case VERSION:
                ret = getAPKVersion();
                break;
            case NAME:
                ret = getAppName();
                break;
            case META_DATA:
                ret = getMetaData(json.getString("msg"));
                break;
            case NET_STATE:
                ret = getNetworkState(activity);
                break;
            case DIALOG:
                // The click arrives later, on the UI thread, and is sent to native as ("dialog",
                // "positive" | "negative" | "neutral").
                final String dlg = json.getString("msg");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(dlg, new OnClickListener() {
                            @Override
                            public void onClick(String which) {
                                dialogCallback(DIALOG, which);
                            }
                        });
                    }
                });
                break;
            case CLIPBOARD:
                final String cb = json.getString("msg");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        copyToClipboard(activity, cb);
                    }
                });
                break;
            case BATTERY:
                // Concatenation turns the cached int into text, so 87 becomes "87"; no battery
                // reading happens here.
                ret += battery;
                break;
            case MEMORY:
                ret = getMemoryInfo();
                break;
            case STORAGE:
                // Free external bytes as decimal text, e.g. 4096-byte blocks × 250000 available =
                // "1024000000".
                ret += getAvailableExternalMemorySize(activity);
                break;
            case BROWSER:
                final String br = json.getString("msg");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openBrowser(activity, br);
                    }
                });
                break;
            case WEBVIEW:
                break;
            case LOGIN:
                final String login = json.getString("msg");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sdk.Login(login);
                    }
                });
                break;
            case LOGOUT:
                final String logout = json.getString("msg");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sdk.Logout(logout);
                    }
                });
                break;
            case PAY:
                final String pay = json.getString("msg");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sdk.Pay(pay);
                    }
                });
                break;
            case EXIT:
                final String exit = json.getString("msg");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Exit gets its own listener, so the button that closes its dialog is
                        // reported under the "exit" id and not "dialog".
                        sdk.Exit(exit, new OnClickListener() {
                            @Override
                            public void onClick(String which) {
                                dialogCallback(EXIT, which);
                            }
                        });
                    }
                });
                break;
        }
        return ret;
    }

    /**
     * Packs the login outcome into one JSON object and sends it under the "login" id, e.g. state
     * 1, uid "u", token "t", ext "x" gives {"state":1,"uid":"u","token":"t","ext":"x"}. org.json's
     * put drops a key whose value is null. On a JSONException nothing is sent.
     */
    public static void LoginCallback(int state, String uid, String token, String ext) {
        try {
            JSONObject json = new JSONObject();
            json.put("state", state);
            json.put("uid", uid);
            json.put("token", token);
            json.put("ext", ext);

            BridgeHelper.sendToNative(LOGIN, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    // 生命周期
    public static void onAppCreate(AppApplication app) {
        sdk.onAppCreate(app);
    }

    /**
     * Caches the system services and process id before calling sdk, so network and memory queries
     * work from here on.
     */
    public static void onCreate(AppActivity activity, Bundle savedInstanceState) {
        aMgr = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        myPid = android.os.Process.myPid();

        sdk.onCreate(activity, savedInstanceState);
    }

    public static void onDestroy(AppActivity activity) {
        sdk.onDestroy(activity);
    }

    public static void onStart(AppActivity activity) {
        // Receivers are added before sdk.onStart and removed before sdk.onStop, so battery and
        // network updates arrive only between onStart and onStop.
        registerBroadcast(activity);
        sdk.onStart(activity);
    }

    public static void onStop(AppActivity activity) {
        unregisterBroadcast(activity);
        sdk.onStop(activity);
    }

    public static void onPause(AppActivity activity) {
        sdk.onPause(activity);
    }

    public static void onResume(AppActivity activity) {
        sdk.onResume(activity);
    }

    public static void onActivityResult(AppActivity activity, int requestCode, int resultCode, Intent data) {
        sdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onNewIntent(AppActivity activity, Intent intent) {
        sdk.onNewIntent(activity, intent);
    }

    public static void onRestart(AppActivity activity) {
        sdk.onRestart(activity);
    }

    public static void onConfigurationChanged(AppActivity activity, Configuration newConfig) {
        sdk.onConfigurationChanged(activity, newConfig);
    }

    public static void onRestoreInstanceState(AppActivity activity, Bundle savedInstanceState) {
        sdk.onRestoreInstanceState(activity, savedInstanceState);
    }

    public static void onSaveInstanceState(AppActivity activity, Bundle outState) {
        sdk.onSaveInstanceState(activity, outState);
    }

    public static void onRequestPermissionsResult(
            AppActivity activity, int requestCode,
            String[] permissions, int[] grantResults) {
        sdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /////////////////////////////////////////////////////////////////////////////////

    // 获取MetaData
    public static String getMetaData(String key) {
        // The lookup repeats until it succeeds: on NameNotFoundException, or with no meta-data in
        // the manifest, md stays null and the next call tries again.
        if (md == null) {
            AppApplication app = AppApplication.Instance();
            PackageManager pm = app.getPackageManager();
            final String pkgName = app.getPackageName();
            ApplicationInfo ai = null;
            try {
                ai = pm.getApplicationInfo(pkgName,
                        PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            md = ai == null ? null : ai.metaData;
        }

        // null when the manifest has no meta-data, the key is absent or holds a non-string value.
        return md == null ? null : md.getString(key);
    }

    // 获取versionCode
    public static String getAPKVersion() {
        final PackageInfo pInfo;
        try {
            AppApplication app = AppApplication.Instance();
            PackageManager pm = app.getPackageManager();
            final String pkgName = app.getPackageName();
            pInfo = pm.getPackageInfo(pkgName, 0);
            // versionCode as text, e.g. 12 gives "12"; "0" is returned when the package cannot be
            // found.
            return pInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Returns the label PackageManager resolves for the application, or "" on any Throwable.
     */
    public static String getAppName() {
        try {
            AppApplication app = AppApplication.Instance();
            ApplicationInfo applicationInfo = app.getApplicationInfo();
            PackageManager pm = app.getPackageManager();
            CharSequence name = pm.getApplicationLabel(applicationInfo);
            return String.valueOf(name);
        }catch (Throwable e) {
            return "";
        }
    }

    // 获取bundleId
    public static String getBundleId() {
        // Returns the package name, or "" if the instance lookup or getPackageName throws an
        // Exception.
        try {
            AppApplication app = AppApplication.Instance();
            return app.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Receives "positive", "negative" or "neutral" for the dialog button that was pressed.
     */
    public interface OnClickListener {
        void onClick(String which);
    }

    private static String CLICK_OK = "positive";
    private static String CLICK_CANCEL = "negative";
    private static String CLICK_NONE = "neutral";

    /**
     * Builds and shows an AlertDialog from a JSON spec and must run on the UI thread;
     * handleNativeMsg posts its calls there. "title" and "message" are required: without either,
     * or with invalid JSON, the JSONException is printed and no dialog appears. Example:
     * {"title":"Quit","message":"Sure?","positive":"Yes","negative":"No"} gives two buttons, and
     * tapping "No" dismisses the dialog and calls listener with "negative".
     */
    public static void showDialog(String msg, final OnClickListener listener) {
        try {
            JSONObject json = new JSONObject(msg);
            AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.getContext());
            builder.setTitle(json.getString("title"));
            String message = json.getString("message");
            // "html" is optional; when true the message is rendered from HTML markup, otherwise it
            // is shown as given. org.json's getBoolean also accepts the strings "true" and
            // "false".
            if(json.has("html") && json.getBoolean("html")){
                builder.setMessage(Html.fromHtml(message));
            }
            else {
                builder.setMessage(message);
            }

            // Only the presence of "icon" matters: its value is ignored and the app's own icon
            // drawable is used.
            if(json.has("icon")){
                builder.setIcon(R.drawable.icon);
            }

            // Without "cancelable" the builder's default applies, and the dialog can be dismissed
            // with back.
            if(json.has("cancelable")){
                builder.setCancelable(json.getBoolean("cancelable"));
            }

            // A button is added only when its key is present, and the key's value becomes its
            // label; a spec with no button keys gives a dialog with no buttons. Each button
            // dismisses first, then reports its fixed name.
            if(json.has("positive")){
                builder.setPositiveButton(json.getString("positive"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onClick(CLICK_OK);
                    }
                });
            }

            if(json.has("negative")) {
                builder.setNegativeButton(json.getString("negative"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onClick(CLICK_CANCEL);
                    }
                });
            }

            if(json.has("neutral")) {
                builder.setNeutralButton(json.getString("neutral"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onClick(CLICK_NONE);
                    }
                });
            }

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the button name under the command id, e.g. ("exit", "neutral").
     */
    private static void dialogCallback(String cmd, String which) {
        BridgeHelper.sendToNative(cmd, which);
    }

    /////////////////////////////////////////////////////////////////////////////////
    // network
    //接收者
    private static final int HANDLER_UI = 1;
    /**
     * new Handler() with no argument binds to the Looper of the thread that initialised this
     * class, so handleMessage runs there. Only HANDLER_UI messages whose id is "net_state" lead to
     * a fresh getNetworkState reading sent to native; the "msg" field is not read.
     */
    private static Handler handlerUI = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_UI:
                    try {
                        AppActivity activity = (AppActivity)AppActivity.getContext();
                        JSONObject json = (JSONObject)msg.obj;
                        String cmd = json.getString("id");
                        if(cmd.equals(NET_STATE)) {
                            networkCallback(getNetworkState(activity));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    // 注册所有广播
    private static void registerBroadcast(AppActivity activity) {
        if(SDKBridge.batteryListener == null) {
            //注册广播接收者 检测手机电池状态的变化
            SDKBridge.batteryListener = new BroadcastReceiver () {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Missing extras fall back to level 0 and scale -1, so a broadcast without a
                    // scale leaves battery unchanged. Example: level 45 and scale 50 give
                    // 45*100/50 = 90, and integer division truncates, so level 2 and scale 3 give
                    // 66.
                    int level = intent.getIntExtra ("level", 0);//当前电量
                    int scale = intent.getIntExtra ("scale", -1);//总电量
                    if (level >= 0 && scale > 0)  //如果不除以总电量是不准确的
                        battery = level * 100 / scale;  //返回的数值是整数百分比
                }
            };
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state
            // right after registering and battery is filled without waiting for a change.
            activity.registerReceiver(SDKBridge.batteryListener, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        if(SDKBridge.netStateListener == null) {
            // The receiver only posts a message; the connectivity state is read later in
            // handlerUI, which sends it to native as "0" to "3".
            SDKBridge.netStateListener = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("id", NET_STATE);
                        json.put("msg", "");

                        Message message = Message.obtain();
                        message.what = HANDLER_UI;
                        message.obj = json;
                        handlerUI.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            activity.registerReceiver(SDKBridge.netStateListener, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    // 注销所有广播
    private static void unregisterBroadcast(AppActivity activity) {
        // Both fields are reset to null so the next onStart registers new receivers, and the null
        // checks make a repeated call do nothing.
        if(SDKBridge.batteryListener != null) {
            activity.unregisterReceiver(SDKBridge.batteryListener);
            SDKBridge.batteryListener = null;
        }

        if(SDKBridge.netStateListener != null) {
            activity.unregisterReceiver(SDKBridge.netStateListener);
            SDKBridge.netStateListener = null;
        }
    }

    /**
     * Returns a bitmask as text: 0x01 for a connected mobile network and 0x02 for connected Wi-Fi,
     * so both give "3", Wi-Fi alone gives "2" and neither gives "0". conMgr must already be set by
     * onCreate. Any exception is printed and the bits found so far are returned.
     */
    private static String getNetworkState(Activity activity) {
        int state = 0;
        try {
            NetworkInfo mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if(mobileInfo != null && mobileInfo.isConnected()){
                state |= 0x01;
            }

            NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(wifiInfo != null && wifiInfo.isConnected()){
                state |= 0x02;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return state+"";
    }

    private static void networkCallback(String state) {
        BridgeHelper.sendToNative(NET_STATE, state);
    }

    public static boolean isExternalStorageAvailable()
    {
        // True only when the state is exactly MEDIA_MOUNTED, so read-only storage counts as not
        // available.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    // 获取内部存储总空间
    public static String getInternalMemorySize(Context context) {
        // Total bytes = block size × block count, formatted for display by Formatter, e.g. 4096 ×
        // 1000000 = 4096000000 bytes before formatting.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();

        return Formatter.formatFileSize(context, blockSize * totalBlocks);
    }

    // 获取可用内部存储空间
    public static String getAvailableInternalMemorySize(Context context) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        // Counts only the blocks available to applications, not every free block.
        long availableBlocks = stat.getAvailableBlocksLong();

        return Formatter.formatFileSize(context, blockSize * availableBlocks);
    }

    // 获取外部存储空间
    public static String getExternalMemorySize(Context context) {
        // Same calculation as getInternalMemorySize, but on the external storage directory.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return Formatter.formatFileSize(context, blockSize * totalBlocks);
    }

    // 获取可用的外部存储空间
    public static long getAvailableExternalMemorySize(Context context) {
        // Unlike the other size getters, this returns raw bytes instead of a formatted string;
        // handleNativeMsg turns them into decimal text.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return blockSize * availableBlocks;
    }

    /**
     * Returns {"pss":…,"rss":…,"uss":…} for this process, in the kilobyte units of
     * Debug.MemoryInfo totals. It needs aMgr and myPid from onCreate. getProcessMemoryInfo returns
     * one entry per requested pid, so index 0 is this process.
     */
    private static String getMemoryInfo() {
        JSONObject json = new JSONObject();
        int[] myPids = new int[] { myPid };
        Debug.MemoryInfo memInfo = aMgr.getProcessMemoryInfo(myPids)[0];
        try {
            json.put("pss", memInfo.getTotalPss()); // Proportional Set Size, 实际使用的物理内存(比例分配共享库占用的内存)
            json.put("rss", memInfo.getTotalPrivateDirty() + memInfo.getTotalSharedDirty()
                    + memInfo.getTotalPrivateClean() + memInfo.getTotalSharedClean()); // Resident Set Size, 实际使用的物理内存(包含共享库占用的内存)
            json.put("uss", memInfo.getTotalPrivateDirty()); // Unique Set Size, 进程独自占用的物理内存(不包含共享库占用的内存)
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static void copyToClipboard(Activity activity, String msg) {
        // Does nothing when the clipboard service is unavailable; otherwise msg is stored as plain
        // text under a fixed label.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("Label", msg));
        }
    }

    /**
     * Passes msg as a URI to whichever activity handles ACTION_VIEW; if the intent cannot be
     * started, the exception is printed and nothing opens.
     */
    private static void openBrowser(Activity activity, String msg) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(msg));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
