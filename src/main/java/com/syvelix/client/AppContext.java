/*
 * Application subclass whose startup only runs the default Application initialization.
 */
package com.syvelix.client;

import android.app.Application;

public class  AppContext extends Application  {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
