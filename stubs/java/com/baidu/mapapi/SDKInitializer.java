// Plain stand-in for Baidu's map SDK initializer: it does nothing but keep the application context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context ctx) {
		context = ctx;
	}
}
