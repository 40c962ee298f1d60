/*
 * Writes a debug-level log line under the fixed tag KJLoger.
 */
package com.syvelix.client.help;

import android.util.Log;

/**
 * 调试日志
 */
public class KJLoger {

	public static void debug(String msg) {
		Log.d("KJLoger", msg);
	}
}
