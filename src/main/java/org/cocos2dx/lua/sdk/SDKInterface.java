/*
 * Base set of SDK hooks whose bodies do nothing by default, so an override only needs the calls it
 * uses. onCreate stores the activity that getActivity returns, which is null until then.
 * getSDKParam reads manifest meta-data through SDKBridge.getMetaData. By default, Exit shows the
 * SDKBridge dialog described by its JSON param and reports the pressed button to the listener.
 */
package org.cocos2dx.lua.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.AppApplication;

/**
 * SDK流程接口类，流程方法由SDKBridge.java调用
 */
public class SDKInterface {
    protected AppActivity mActivity;

    public AppActivity getActivity() {
        return mActivity;
    }

    public void onCreate(AppActivity activity, Bundle savedInstanceState) {
        mActivity = activity;
    }

    public void onAppCreate(AppApplication app) {
    }

    public void onDestroy(AppActivity activity) {
    }

    public void onStart(AppActivity activity) {
    }

    public void onPause(AppActivity activity) {
    }

    public void onResume(AppActivity activity) {
    }

    public void onStop(AppActivity activity) {
    }

    public void onNewIntent(AppActivity activity, Intent intent) {
    }

    public void onRestart(AppActivity activity) {
    }

    public void onConfigurationChanged(AppActivity activity, Configuration newConfig) {
    }

    public void onRestoreInstanceState(AppActivity activity, Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(AppActivity activity, Bundle outState) {
    }

    public void onActivityResult(AppActivity activity, Integer requestCode, Integer resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(AppActivity activity, Integer requestCode, String permissions[], int[] grantResults) {
    }

    /**
     * Reads meta-data key "app_param" + index, e.g. 3 gives "app_param3". A null or empty value
     * gives "", otherwise every "param_" in it is removed, so "param_1001" becomes "1001".
     */
    public String getSDKParam(int index) {
        String name = "app_param" + index;
        String value = SDKBridge.getMetaData(name);
        if(TextUtils.isEmpty(value))
        {
            return "";
        } else
        {
            return value.replace("param_", "");
        }
    }

    public void Init(String param) {
    }

    public void Login(String param) {
    }

    public void Logout(String param) {
    }

    public void Pay(String param) {
    }

    public void UploadRoleInfo(String param) {
    }

    public void Exit(String param, SDKBridge.OnClickListener listener) {
        SDKBridge.showDialog(param, listener);
    }
}
