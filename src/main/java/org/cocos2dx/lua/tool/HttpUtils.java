/*
 * Get opens the URL on a new thread named HttpUtils, gives connecting and reading 10 seconds each,
 * and reads the whole body as UTF-8 text. It then posts the status and text to a Handler bound to
 * the context's main looper.
 */
package org.cocos2dx.lua.tool;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET off the main thread; the status code and body reach the listener on the main thread.
 */
public class HttpUtils {
	public static final int StateOK = HttpURLConnection.HTTP_OK;
	/** Given to the listener when no answer came back at all. */
	public static final int StateFail = -1;

	public interface IHttpListener {
		void onResult(int code, String result);
	}

	public static void Get(Context context, final String url, final IHttpListener listener) {
		// The Handler is bound to the main looper and not to the calling thread, so Get can be
		// called from any thread; context must not be null.
		final Handler handler = new Handler(context.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The code stays StateFail (-1) only if the exception comes before
				// getResponseCode, for example on a refused connection. A later exception keeps
				// the real status but replaces the body with the exception's text.
				int code = StateFail;
				String result = "";
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					code = conn.getResponseCode();
					// Statuses of 400 and up are read from the error stream, which can be null;
					// the result then stays "".
					InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
					if (in != null) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						// The loop stops when read returns -1 at the end of the stream.
						for (int n; (n = in.read(buf)) > 0; ) {
							out.write(buf, 0, n);
						}
						in.close();
						result = out.toString("UTF-8");
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					// The listener gets the exception's toString instead of a body.
					result = String.valueOf(e);
				}
				final int resCode = code;
				final String resText = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// This runs on the main thread; a null listener would throw there, not in
						// Get.
						listener.onResult(resCode, resText);
					}
				});
			}
		}, "HttpUtils").start();
	}
}
