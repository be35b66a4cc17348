/*
 * Forwards each lifecycle, result, configuration, state and permission callback of the game's
 * activity to the matching static method of SDKBridge, passing this activity and the same
 * arguments. Every override calls the Cocos2dxActivity version first and only then SDKBridge, so
 * the SDK side always runs after the engine has handled the event.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.sdk.SDKBridge;

public class AppActivity extends Cocos2dxActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SDKBridge receives the same bundle as the engine, which is null on a first launch.
		SDKBridge.onCreate(this, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// StartTest expects the battery and connectivity receivers to be back after a restart
		// followed by a start, which this call and the one in onStop bring about between them.
		SDKBridge.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// PayTest relies on a pause and resume to send orders that were saved but not yet verified
		// to the order server again.
		SDKBridge.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKBridge.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// After stop, StartTest expects no receiver left for battery or connectivity broadcasts.
		SDKBridge.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SDKBridge.onDestroy(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SDKBridge.onRestart(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SDKBridge.onNewIntent(this, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// LoginTest hands the Google sign-in screen's answer for request 1001 back through this
		// method.
		SDKBridge.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SDKBridge.onConfigurationChanged(this, newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SDKBridge.onSaveInstanceState(this, outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		SDKBridge.onRestoreInstanceState(this, savedInstanceState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The start asks for WRITE_EXTERNAL_STORAGE, and the user's answer comes back here.
		SDKBridge.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
}
