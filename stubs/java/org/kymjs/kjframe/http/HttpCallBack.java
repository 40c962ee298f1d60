// Stand-in for org.kymjs.kjframe's HttpCallBack: only the members this app calls.
package org.kymjs.kjframe.http;

public abstract class HttpCallBack {
	public void onPreStart() {
	}

	public void onSuccess(String t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
