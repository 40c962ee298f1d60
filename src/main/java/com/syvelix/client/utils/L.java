/*
 * Thin wrapper writing an info-level log line with the caller's tag.
 */
package com.syvelix.client.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class L {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
