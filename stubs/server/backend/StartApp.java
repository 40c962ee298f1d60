// The start: under Robolectric (the Android host here) it starts the backend stand-in and runs the
// launcher, WelcomeActivity, on through the splash to the main menu, printing each screen it reaches.
// Run by the README's start command; its name keeps it out of the test run.
package backend;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.syvelix.client.activity.MainActivity;
import com.syvelix.client.activity.WelcomeActivity;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		Host.boot();
		System.out.println("== Start with the saved credentials of demo");
		save("demo", "123456");
		launch();
		User user = (User) AppManager.getAppManager().getCacheByKey("current_user_key");
		System.out.println("  logged in: " + user.getUsername() + " " + user.getTruename());

		System.out.println("== First start, nothing saved");
		AppManager.getAppManager().addCache("current_user_key", null);
		save("", "");
		launch();
		System.out.println("  logged in: " + AppManager.getAppManager().getCacheByKey("current_user_key"));
	}

	private static void save(String username, String pwd) {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("username", Base64.encodeToString(username.getBytes(), 0))
				.putString("pwd", Base64.encodeToString(pwd.getBytes(), 0)).commit();
	}

	private static void launch() {
		Activity screen = Host.show(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		while (!(screen instanceof MainActivity)) {
			screen = Host.next(screen);
		}
	}
}
