// The start: under Robolectric (the Android host here) it starts the backend stand-in and runs the
// launcher, WelcomeActivity, on through the splash to the main menu, printing each screen it reaches.
// Run by the README's start command; its name keeps it out of the test run.
package backend;

import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		Host.boot();
		System.out.println("== Start with the saved credentials of demo");
		Host.save("demo", "123456");
		Host.launch();
		User user = (User) AppManager.getAppManager().getCacheByKey("current_user_key");
		System.out.println("  logged in: " + user.getUsername() + " " + user.getTruename());

		System.out.println("== First start, nothing saved");
		AppManager.getAppManager().addCache("current_user_key", null);
		Host.save("", "");
		Host.launch();
		System.out.println("  logged in: " + AppManager.getAppManager().getCacheByKey("current_user_key"));
	}
}
