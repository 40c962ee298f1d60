// Stand-in for org.kymjs.kjframe's KJHttp: only the members this app calls.
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

public class KJHttp {
	/** POSTs the form body on a background thread; the callback runs on the main looper. */
	public void post(final String url, final HttpParams params, final HttpCallBack cb) {
		cb.onPreStart();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(params.toString().getBytes("UTF-8"));
					out.close();
					final int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						final String body = read(conn.getInputStream());
						main.post(new Runnable() {
							@Override
							public void run() {
								cb.onSuccess(body);
							}
						});
					} else {
						final String msg = conn.getResponseMessage();
						main.post(new Runnable() {
							@Override
							public void run() {
								cb.onFailure(new IOException("HTTP " + code + " " + msg), code, msg);
							}
						});
					}
					conn.disconnect();
				} catch (final IOException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							cb.onFailure(e, -1, e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
