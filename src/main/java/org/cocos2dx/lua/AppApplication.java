/*
 * Keeps a static handle to the running Application and starts SDKBridge once base startup
 * completes.
 */
package org.cocos2dx.lua;

import android.app.Application;

import org.cocos2dx.lua.sdk.SDKBridge;

public class AppApplication extends Application{
	private static AppApplication _instance;

	public static AppApplication Instance() {
		return _instance;
	}

	@Override
	public void onCreate() {
		_instance = this;

		super.onCreate();
		SDKBridge.onAppCreate(this);
	}

}
