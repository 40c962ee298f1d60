// Stand-in for org.kymjs.kjframe's KJBitmap: only the members this app calls (it only creates one).
package org.kymjs.kjframe;

public class KJBitmap {
	public static KJBitmap create() {
		return new KJBitmap();
	}
}
