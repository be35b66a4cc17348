/*
 * Connects the game to Google sign-in through Firebase and to Google Play in-app billing, and
 * reports login results through SDKBridge.LoginCallback. onCreate must run first, because it
 * builds the sign-in client and the BillingClient with its four listeners, and later calls use
 * those fields. A payment goes through Pay, the SKU details listener, launchPurchase,
 * onPurchasesUpdated, handlePurchase, a server check over httpGet, consumption and then
 * purchaseFinish. The order id shared between these steps is held in curOrderId. It is also stored
 * in the "gamedata" preferences under "order_" plus the MD5 of the purchase token, so a purchase
 * found after a restart can still be matched to its order.
 */
package org.cocos2dx.lua.sdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.BridgeHelper;
import org.cocos2dx.lua.tool.HttpUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SDK extends SDKInterface {
    private final String TAG = "GameSDK";
    /**
     * Key passed to BridgeHelper.sendToNative2 in httpGet; the string the bridge returns becomes
     * the request argument to HttpUtils.Get.
     */
    private static final String geturl = "geturl";

    /**
     * Request code that onActivityResult checks to recognise the result of the sign-in intent
     * launched by signIn.
     */
    private static final int RC_SIGN_IN = 1001;
    private GoogleSignInClient mSignInClient;
    private FirebaseAuth mAuth = null;
    private BillingClient mBillingClient = null;
    private PurchasesUpdatedListener mPurchaseUpdateListener = null;
    private BillingClientStateListener mStateListener = null;
    private SkuDetailsResponseListener mDetailsResponseListener = null;
    private ConsumeResponseListener mConsumeResponseListener = null;
    /**
     * Order id from the last Pay call; handlePurchase falls back to the stored preference value
     * when this is empty.
     */
    private String curOrderId = "";
    /**
     * Set while a purchase is being checked with the server and cleared in that request's
     * callback; while it is set, onResume skips queryPurchase and handlePurchase returns before
     * sending another check.
     */
    private boolean payLock = false;

    /**
     * Permissions checked by checkPermissions and requested by requestPermissions at startup.
     */
    private final String[] requestPermissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onCreate(AppActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        // The request is only issued when at least one listed permission is not yet granted.
        if(!this.checkPermissions()) {
            this.requestPermissions();
        }
        // The Play Services check is only logged; setup continues whatever it returns.
        Log.i(TAG, "GameSDK support google play service:" + this.checkPlayServices());
        mAuth = FirebaseAuth.getInstance();
        // Configure sign-in to request an ID token for the given server client id.
        // ID and basic profile are included in DEFAULT_SIGN_IN.
        String serverClientId = this.getSDKParam(1);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .build();
        mSignInClient = GoogleSignIn.getClient(this.getActivity(), gso);
        // Old order records are pruned before billing connects, so purchases found at startup can
        // only recover order ids stored within the last 48 hours.
        this.removeExpireLocalData();
        // Billing setup is asynchronous; when the connection reports OK, the state listener calls
        // queryPurchase to pick up purchases that are still owned.
        this.initPurchase();
    }

    @Override
    public void onResume(AppActivity activity) {
        // On resume, for example after the Play purchase screen closes, owned purchases are
        // scanned again unless a server check is already running.
        if (!payLock) {
            queryPurchase();
        }
    }

    @Override
    public void onActivityResult(AppActivity activity, Integer requestCode, Integer resultCode, Intent data) {
        // Only the sign-in request is handled; other request codes are ignored.
        if(requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.d(TAG, "GameSDK authWithGoogle:" + account.getId());
                // The Google ID token is exchanged for a Firebase credential; the login result
                // reaches the game from firebaseAuthWithGoogle's completion listener, not from
                // here.
                this.firebaseAuthWithGoogle(account.getIdToken());
            }
            catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.i(TAG, "GameSDK Google sign in failed");
                this.loginCallback(0, "Google sign in failed");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void Init(String data) {
        Log.i(this.TAG, "GameSDK Init");
    }

    @Override
    public void Login(String data) {
        Log.i(this.TAG, "GameSDK Login");
        // A Firebase user cached from an earlier session is reported at once, without opening the
        // Google sign-in screen.
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if(currentUser != null) {
            Log.i(TAG, "GameSDK had sign in");
            this.loginCallback(1, currentUser.getUid());
        }
        else {
            Log.i(TAG, "GameSDK sign in");
            this.signIn();
        }
    }

    @Override
    public void Logout(String data) {
        Log.i(this.TAG, "GameSDK Logout");
        // Only Firebase sign-out is called, and no callback is sent to the game.
        mAuth.signOut();
    }

    @Override
    public void Pay(String data) {
        Log.i(this.TAG, "GameSDK Pay");
        // A client that is not ready is handled as SERVICE_DISCONNECTED, which makes
        // dealErrorResult start a new connection, and the player is asked to retry.
        if(!mBillingClient.isReady()) {
            this.dealErrorResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
            this.showToast("Play Store service is not connected. please try again later");
            return;
        }

        try {
            JSONObject rootObj = new JSONObject(data);
            String productId = rootObj.getString("product_id");
            // Kept in curOrderId so handlePurchase can attach this order id when the purchase
            // update arrives later.
            this.curOrderId = rootObj.getString("order");

            List<String> dataList = new ArrayList<>();
            dataList.add(productId);
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(dataList).setType(BillingClient.SkuType.INAPP);
            // The result comes back in mDetailsResponseListener, which opens the purchase screen
            // for each returned SKU.
            mBillingClient.querySkuDetailsAsync(builder.build(), this.mDetailsResponseListener);
        } catch (JSONException e) {
            // A malformed request only prints the stack trace; no result is sent back to the game.
            e.printStackTrace();
        }
    }

    private void loginCallback(int err, String msg) {
        // On success (err 1) msg is passed as the second argument, the uid; any other err passes
        // msg as the fourth argument, the error text.
        if(err == 1) {
            SDKBridge.LoginCallback(err, msg, "", "");
        }
        else {
            SDKBridge.LoginCallback(err, "", "", msg);
        }
    }

    private void signIn() {
        Intent signInIntent = mSignInClient.getSignInIntent();
        // The result returns through onActivityResult with RC_SIGN_IN.
        this.getActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void firebaseAuthWithGoogle(String idToken) {
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        // The listener is tied to the activity, so it runs on the main thread and is removed if
        // the activity stops before the task completes.
        mAuth.signInWithCredential(credential).addOnCompleteListener(this.getActivity(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Sign in success, report the signed-in user's uid
                    Log.d(TAG, "GameSDK signInWithCredential:success");
                    FirebaseUser user = mAuth.getCurrentUser();
                    String uid = user.getUid();
                    loginCallback(1, uid);
                }
                else {
                    // If sign in fails, report the failure
                    Log.w(TAG, "GameSDK signInWithCredential:failure");
                    task.getException().printStackTrace();
                    loginCallback(0, "Google verification failed");
                }
            }
        });
    }

    private void initPurchase() {
        // Receives results of purchase flows opened by launchPurchase; an OK code passes each
        // purchase to handlePurchase, and any other code goes to dealErrorResult.
        mPurchaseUpdateListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                Log.i(TAG, "GameSDK onPurchasesUpdated");
                int code = billingResult.getResponseCode();
                if(code == BillingClient.BillingResponseCode.OK) {
                    // 成功购买
                    if(purchases != null) {
                        for(Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    }
                }
                else {
                    // 购买失败
                    dealErrorResult(code);
                }
            }
        };

        mStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                int code = billingResult.getResponseCode();
                if(code == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "GameSDK onBillingSetupFinished OK");
                    // Each successful connection, including reconnects started by dealErrorResult,
                    // scans owned purchases again.
                    queryPurchase();
                }
                else {
                    Log.i(TAG, "GameSDK onBillingSetupFinished fail:" + code);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i(TAG, "GameSDK onBillingServiceDisconnected");
            }
        };

        mDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                Log.d(TAG, " onSkuDetailsResponse");
                // Non-OK results and null lists end here without a message, so no purchase screen
                // opens and the game gets no callback.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if(list != null) {
                        for(SkuDetails details : list) {
                            launchPurchase(details);
                        }
                    }
                }
            }
        };

        // Reports the result of the consumeAsync call made in handlePurchase.
        mConsumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                int code = billingResult.getResponseCode();
                if(code == BillingClient.BillingResponseCode.OK) {
                    // OK means the item was consumed, so purchaseFinish removes its order record
                    // and notifies the server.
                    purchaseFinish(purchaseToken);
                }
                else {
                    // These three item codes are ignored without a toast or a reconnect.
                    if(code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED || code == BillingClient.BillingResponseCode.ITEM_NOT_OWNED
                            || code == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {

                    }
                    else {
                        dealErrorResult(code);
                    }
                }
            }
        };

        // enablePendingPurchases lets purchases arrive in a pending state; handlePurchase stores
        // their order id but only acts on PURCHASED ones.
        mBillingClient = BillingClient.newBuilder(this.getActivity()).setListener(mPurchaseUpdateListener).enablePendingPurchases().build();
        mBillingClient.startConnection(mStateListener);
    }

    private void launchPurchase(SkuDetails details) {
        AppActivity activity = this.getActivity();
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details).build();
        // On OK the outcome arrives later in mPurchaseUpdateListener; only a launch failure is
        // reported here, by toast.
        BillingResult result = mBillingClient.launchBillingFlow(activity, flowParams);
        if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
        }
        else {
            this.showToast("purchase launch fail.");
        }
    }

    private void handlePurchase(Purchase purchase) {
        final String token = purchase.getPurchaseToken();
        final long time = purchase.getPurchaseTime();
        // The key is "order_" plus the 32-character lowercase hex MD5 of the purchase token, so
        // the same purchase always maps to the same key.
        String key = "order_" + digest(token);
        // The order id is stored before the state check, so a pending purchase stays linked to its
        // order if it completes later after curOrderId has been lost.
        if(!TextUtils.isEmpty(this.curOrderId)) {
            this.saveLocalData(key, this.curOrderId + "|" + time);
        }

        int state = purchase.getPurchaseState();
        Log.i(TAG, "GameSDK handlePurchase : " + state + " , " + this.curOrderId);
        if(state != Purchase.PurchaseState.PURCHASED) {
            return;
        }

        // A server check is already in flight; this purchase is skipped until the next
        // queryPurchase.
        if(this.payLock) return;

        // 成功购买
        this.payLock = true;
        String pkgName = purchase.getPackageName();
        String dataJson = purchase.getOriginalJson();
        String sign = purchase.getSignature();

        JSONObject sendObj = new JSONObject();
        JSONObject extraObj = new JSONObject();

        try {
            // With no order id in memory, as with purchases found by queryPurchase after a
            // restart, the id is read back from the "orderId|time" record.
            if(TextUtils.isEmpty(this.curOrderId)) {
                String orderStr = this.getLocalData(key);
                if(orderStr.length() > 0) {
                    // Example: a stored value "A100|123" splits into "A100" and "123", and only
                    // the first part is used.
                    String[] arr = orderStr.split("\\|");
                    this.curOrderId = arr[0];
                }

                if(TextUtils.isEmpty(this.curOrderId)) {
                    this.showToast("billing order is missing!");
                    return;
                }
            }

            sendObj.put("type", "sdkOrder");
            sendObj.put("orderId", this.curOrderId);
            sendObj.put("purchaseData", dataJson);
            sendObj.put("purchaseSign", sign);

            extraObj.put("package", pkgName);
            extraObj.put("state", state);
            extraObj.put("time", time);
            extraObj.put("bundleId", SDKBridge.getBundleId());
            extraObj.put("signature", this.getSignInfo());
            sendObj.put("channelInfo", extraObj.toString());

            // Stored again with the current id, so the record matches the order sent to the
            // server.
            this.saveLocalData(key, this.curOrderId + "|" + time);
            // The reply is JSON with integer "code" and "data"; the purchase is consumed only when
            // code is 0 and data is nonzero, otherwise it stays owned and a later queryPurchase
            // checks it again.
            httpGet(sendObj.toString(), new HttpUtils.IHttpListener() {
                @Override
                public void onResult(int code, String result) {
                    Log.i(TAG, "GameSDK : " + result);
                    // Unlocked on any HTTP result, so a later queryPurchase can check the purchase
                    // again.
                    payLock = false;
                    if(code == HttpUtils.StateOK) {
                        try {
                            JSONObject resObj = new JSONObject(result);
                            int err = resObj.getInt("code");
                            int flag = resObj.getInt("data");

                            if(err == 0 && flag != 0) {
                                // 通知渠道,购物成功
                                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
                                mBillingClient.consumeAsync(consumeParams, mConsumeResponseListener);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void queryPurchase() {
        // Called from onResume and from the connection callback, so it returns without action
        // until the client exists and is connected.
        if(mBillingClient == null) return;
        if(!mBillingClient.isReady()) {
            return;
        }

        // queryPurchases returns the cached owned in-app purchases synchronously, and each one
        // goes through handlePurchase.
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if(result == null) return;
        List<Purchase> list = result.getPurchasesList();
        if(list != null) {
            for(Purchase purchase : list) {
                handlePurchase(purchase);
            }
        }
    }

    private void purchaseFinish(String token) {
        // 收到购买成功回调,通知服务器
        String key = "order_" + digest(token);
        this.removeLocalKey(key);

        JSONObject sendObj = new JSONObject();
        try {
            sendObj.put("type", "checkOrder");
            sendObj.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The reply is only logged, and a failed request is not retried.
        httpGet(sendObj.toString(), new HttpUtils.IHttpListener() {
            @Override
            public void onResult(int code, String result) {
                Log.i(TAG, "GameSDK purchaseFinish " + code + " : " + result);
            }
        });
    }

    /**
     * 错误结果处理
     */
    private void dealErrorResult(int code) {
        Log.i(TAG, "GameSDK dealErrorResult:" + code);
        // Only the two service codes start recovery, through a new connection whose OK callback
        // runs queryPurchase again; the other codes show a toast or do nothing.
        switch (code) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED: {
                this.showToast("feature is not supported by Play Store on the current device.");
                break;
            }
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE: {
                this.showToast("product is not available for purchase.");
                break;
            }
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: {
                this.showToast("Billing API version is not supported.");
                break;
            }

            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT: {
                // 计费请求超时
                this.showToast("billing request timed out.");
                break;
            }
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE: {
                // 服务不可用,重新连接
                mBillingClient.startConnection(mStateListener);
                break;
            }
            case BillingClient.BillingResponseCode.USER_CANCELED: {
                // 购买被取消,
                break;
            }
            default : {
                break;
            }
        }
    }

    private void showToast(String text) {
        Toast.makeText(this.getActivity(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds request parameters from the SDKBridge meta-data values "game_id" and "agent_id", plus
     * the fixed platform "android".
     */
    private HashMap<String, String> getGameInfo() {
        String game_id = SDKBridge.getMetaData("game_id");
        String agent_id = SDKBridge.getMetaData("agent_id");
        HashMap<String, String> pairs = new HashMap<String, String>();
        pairs.put("game", game_id);
        pairs.put("ch", agent_id);
        pairs.put("pf", "android");
        return pairs;
    }


    /**
     * commit writes synchronously, so the order record is saved before handlePurchase sends its
     * server request.
     */
    private void saveLocalData(String key, String value) {
        SharedPreferences prefs = this.getActivity().getSharedPreferences("gamedata", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    private String getLocalData(String key) {
        SharedPreferences prefs = this.getActivity().getSharedPreferences("gamedata", Context.MODE_PRIVATE);
        // A missing key returns "", which handlePurchase treats as no stored order.
        return prefs.getString(key, "");
    }

    private void removeLocalKey(String key) {
        SharedPreferences prefs = this.getActivity().getSharedPreferences("gamedata", Context.MODE_PRIVATE);
        if(!prefs.contains(key)) return;
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.remove(key);
        prefsEditor.commit();
    }

    /**
     * Drops order records whose stored purchase time is more than 48 hours, or 172,800,000 ms,
     * before now; keys without the "order_" prefix are left alone.
     */
    private void removeExpireLocalData() {
        SharedPreferences prefs = this.getActivity().getSharedPreferences("gamedata", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        Map<String, ?> allData = prefs.getAll();
        long curTime = new Date().getTime();

        for(Map.Entry<String, ?> entry : allData.entrySet()) {
            String key = entry.getKey();
            if(key.startsWith("order_")) {
                // Values are "orderId|purchaseTimeMillis" as written by handlePurchase, so arr[1]
                // holds the purchase time; a record written 50 hours ago gives a diff of
                // 180,000,000 and is removed.
                String value = (String)entry.getValue();
                String[] arr = value.split("\\|");
                long diff = curTime - Long.parseLong(arr[1]);
                if(diff > 1000 * 60 * 60 * 48) {
                    // 超过48小时， 删除
                    prefsEditor.remove(key);
                }
            }
        }
        // Removals are collected in the editor and written once, after the loop.
        prefsEditor.commit();
    }

    private void httpGet(String query, final HttpUtils.IHttpListener httpCallback) {
        final AppActivity activity = this.getActivity();
        // The bridge receives the JSON query under the "geturl" key, and its reply is passed to
        // HttpUtils.Get, whose result goes to httpCallback.
        BridgeHelper.sendToNative2(geturl, query, new BridgeHelper.BridgeResult() {
            @Override
            public void callback(String data) {
                HttpUtils.Get(activity, data, httpCallback);
            }
        });
    }

    /**
     * Returns the MD5 of the string's default-charset bytes as lowercase hex, or "" if hashing
     * throws.
     */
    public static String digest(String string) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());

            StringBuilder stringbuilder = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                int data = bytes[i];
                // Bytes are signed, so -1 becomes 255, written "ff", before formatting.
                if (data < 0) {
                    data += 256;
                }
                String bt = Integer.toHexString(data);
                // A single hex digit gets a leading zero, so 10 gives "a" and is written "0a",
                // keeping two characters per byte.
                if (bt.length() < 2) {
                    stringbuilder.append(0).append(bt);
                } else {
                    stringbuilder.append(bt);
                }
            }
            return stringbuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the SHA-1 hex of the first signing certificate of the package named by
     * SDKBridge.getBundleId, or "" if that package is not found; handlePurchase sends it inside
     * channelInfo.
     */
    private String getSignInfo() {
        String bundleId = SDKBridge.getBundleId();
        final AppActivity activity = this.getActivity();
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(bundleId, PackageManager.GET_SIGNATURES);
            Signature[] sigs = pi.signatures;
            return this.getSignatureString(sigs[0]);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getSignatureString(Signature signature) {
        byte[] sig = signature.toByteArray();
        // Returned unchanged if SHA1 is unavailable.
        String r = "error!";

        try {
            //证书的数字签名
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            if (messageDigest != null) {

                byte[] hash = messageDigest.digest(sig);
                StringBuilder hexBuilder = new StringBuilder();
                for (byte b : hash) {
                    // OR with 0x100 forces three hex digits so substring(1,3) keeps two; byte 0x0a
                    // gives 0x10a, then "10a", then "0a".
                    hexBuilder.append(Integer.toHexString(b & 0xFF | 0x100).substring(1, 3));
                }

                r = hexBuilder.toString();
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Returns true only if every listed permission is granted.
     */
    private boolean checkPermissions() {
        for(int i = 0; i < this.requestPermissions.length; i++) {
            // Any result other than PERMISSION_GRANTED means at least one permission is missing.
            if(ContextCompat.checkSelfPermission(this.getActivity(), this.requestPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestPermissions() {
        final AppActivity activity = this.getActivity();
        PackageManager pm = activity.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int targetSdkVersion = appInfo.targetSdkVersion;
        // Runtime requests are only made when both the device and the app's target are API 23 or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M ) {
            activity.requestPermissions(this.requestPermissions, 0);
        }
    }

    /**
     * 检查设备是否支持google登录
     */
    private boolean checkPlayServices() {
        // Returns true only for SUCCESS; recoverable and unsupported errors both return false, and
        // only the unsupported case is logged.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getActivity());
        if(resultCode != ConnectionResult.SUCCESS) {
            if(GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            }
            else {
                Log.i(TAG, "GameSDK This device is not supported");
            }
            return false;
        }
        return true;
    }
}
