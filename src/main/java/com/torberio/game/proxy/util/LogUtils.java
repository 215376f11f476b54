/*
 * Logs debug and info messages to logcat under the tag GameProxy.
 */
package com.torberio.game.proxy.util;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "GameProxy";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
