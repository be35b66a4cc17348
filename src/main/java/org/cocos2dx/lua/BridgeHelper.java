/*
 * Relays string messages between Java and native code: messages arriving from native are handed to
 * SDKBridge, while outgoing messages are wrapped as JSON objects with id and msg fields and passed
 * to the native callNative method on the GL thread.
 */
package org.cocos2dx.lua;

import org.cocos2dx.lua.sdk.SDKBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeHelper {
	
	private static String TAG = "BridgeHelper";

	public interface BridgeResult{
		public void callback(String string);
	}
	
	/**
	 * If SDKBridge throws JSONException, the trace is printed and the caller gets an empty string.
	 */
	public static String onNativeMessage(String string) {
		String ret_str = "";
		try {
			ret_str = SDKBridge.handleNativeMsg(string);
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		return ret_str;
	}
	
	public static native String callNative(String string);
	
	public static void sendToNative(String id,String msg)
	{
		JSONObject paramObj = new JSONObject();
		try {
			paramObj.put("id", id);
			paramObj.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String ret = paramObj.toString();
		AppActivity activity = (AppActivity)AppActivity.getContext();
		activity.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				callNative(ret);
			}
		});
	}

	public static void sendToNative2(String id,String msg,final BridgeResult cb)
	{
		JSONObject paramObj = new JSONObject();
		try {
			paramObj.put("id", id);
			paramObj.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String ret = paramObj.toString();
		final AppActivity activity = (AppActivity)AppActivity.getContext();
		activity.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The native call runs on the GL thread, and its return value is then posted to
				// the UI thread, so cb is called there.
				final String return_str = callNative(ret);
				activity.runOnUIThread(new Runnable()
				{
					@Override
					public void run()
					{
						cb.callback(return_str);
					}
				});
			}
		});
	}
		
}
