// Stand-in for org.kymjs.kjframe's KJLoger: only the members this app calls.
package org.kymjs.kjframe.utils;

import android.util.Log;

public class KJLoger {
	public static void debug(String msg) {
		Log.d("KJLoger", msg);
	}
}
