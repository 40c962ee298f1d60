// Stand-in for the Android host's part (Robolectric runs the app): a clock set to the real time, the
// main looper run while the backend stand-in answers, and each started screen created in turn.
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.syvelix.client.activity.MainActivity;
import com.syvelix.client.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public final class Host {
	private Host() {
	}

	/** Starts the backend stand-in and sets the device clock to the real time. */
	public static void boot() {
		Backend.start();
		SystemClock.setCurrentTimeMillis(new Date().getTime());
	}

	/** Runs the main looper, 50 ms of device time a step, until the value is there (10 s at most). */
	public static <T> T await(Callable<T> value) {
		long end = new Date().getTime() + 10000;
		try {
			while (true) {
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
				T v = value.call();
				if (v != null && !Boolean.FALSE.equals(v)) {
					return v;
				}
				if (new Date().getTime() > end) {
					throw new AssertionError("timed out");
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Creates the screen that the activity starts next, as the system would. */
	public static Activity next(final Activity from) {
		Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return show(Robolectric.buildActivity(cls, intent).setup().get());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Prints the screen's name, its visible texts and the latest toast. */
	public static Activity show(Activity a) {
		StringBuilder sb = new StringBuilder();
		texts(a.getWindow().getDecorView(), sb);
		System.out.println("[" + a.getClass().getSimpleName() + "]" + sb);
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			System.out.println("  toast: " + toast);
		}
		return a;
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).length() > 0) {
			sb.append(" | ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Saves the credentials as a login does. */
	public static void save(String username, String pwd) {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("username", Base64.encodeToString(username.getBytes(), 0))
				.putString("pwd", Base64.encodeToString(pwd.getBytes(), 0)).commit();
	}

	/** Runs the launcher on to the main menu and returns it. */
	public static Activity launch() {
		Activity screen = Host.show(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		while (!(screen instanceof MainActivity)) {
			screen = next(screen);
		}
		return screen;
	}
}
