/*
 * Tests the app's start, login and registration against Backend, whose seeded user demo with
 * password 123456 and true name 张三 yields the expected replies. setUp clears the cached current
 * user so each test begins with nobody logged in. The static helpers type into fields, read them
 * back, catch the toast a click leads to, and make Backend answer one path with an empty body.
 * SelfDriveTest imports text and emptyReply from here. The asserted messages come from the app's
 * own field checks, or from the server where they match Backend's fail texts.
 */
package com.syvelix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.widget.TextView;

import com.syvelix.client.activity.LoginActivity;
import com.syvelix.client.activity.MainActivity;
import com.syvelix.client.activity.RegistActivity;
import com.syvelix.client.activity.WelcomeActivity;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.User;

import backend.Backend;
import backend.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start with and without saved credentials, login and registration. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginRegistTest {
	@Before
	public void setUp() {
		Host.boot();
		// A user cached by an earlier login would otherwise still be found by currentUser.
		AppManager.getAppManager().addCache("current_user_key", null);
	}

	static User currentUser() {
		// Null when nobody is logged in; the cast assumes anything cached under this key is a
		// User.
		return (User) AppManager.getAppManager().getCacheByKey("current_user_key");
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		// The view must be a TextView; SelfDriveTest reads the total fee through this.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toastAfter(Activity a, int clickId) {
		// Clearing the last toast first keeps an older one from satisfying the wait below.
		ShadowToast.reset();
		a.findViewById(clickId).performClick();
		return Host.await(() -> ShadowToast.getTextOfLatestToast());
	}

	/** With the path's reply empty, the step ends in the network toast and leaves no dialog showing. */
	static void emptyReply(String path, Runnable step) {
		// While this is set, Backend.handle answers the path with status 200 and an empty body.
		Backend.emptyPath = path;
		ShadowToast.reset();
		step.run();
		// The empty reply must surface as the network toast.
		assertEquals("网络异常,请重试...", Host.await(() -> ShadowToast.getTextOfLatestToast()));
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog shown for the request must be gone by now, or never have been created.
		assertTrue(d == null || !d.isShowing());
		// Cleared only once the assertions pass, so later requests get normal replies.
		Backend.emptyPath = null;
	}

	/** Runs the launcher to the screen it opens; 3 s later it has opened no other. */
	static Activity launchOnce() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Activity next = Host.next(welcome);
		// Waits 3 s of uptime past the first start, long enough for a timer on the welcome screen
		// to have fired again.
		long later = SystemClock.uptimeMillis() + 3000;
		Host.await(() -> SystemClock.uptimeMillis() > later);
		// The welcome screen must have started nothing beyond the screen Host.next already
		// returned.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		return next;
	}

	@Test
	public void startLogsInWithSavedCredentials() {
		Host.save("demo", "123456");
		// the business list comes after the cities' 2 s
		AppManager.getAppManager().addCache("bussiness_key", null);
		// Backend sleeps 1.5 s before answering this path; clearing the cached list above makes
		// the app request it.
		Backend.slowPath = "/app/business.php";
		assertTrue(launchOnce() instanceof MainActivity);
		// 张三 is the true name Backend seeds for demo, so the saved credentials logged in.
		assertEquals("张三", currentUser().getTruename());
		// Backend seeds three cities; at least two shows the list was fetched and cached.
		assertTrue(AppManager.getAppManager().getCitiesFromCache().size() >= 2);
	}

	@Test
	public void firstStartShowsLoginFailureAndOpensMainMenu() {
		Host.save("", "");
		assertTrue(launchOnce() instanceof MainActivity);
		// The failure text is Backend's reply to an unknown user, yet the start still ends on the
		// main menu with no user cached.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(null, currentUser());
	}

	@Test
	public void loginRefusesEmptyAndWrongThenSavesTheUser() {
		Host.save("", "");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// This message is not among Backend's, so the empty check happens in the app.
		assertEquals("用户名或密码不能为空", toastAfter(login, R.id.btn_login));
		type(login, R.id.et_login_uname, "demo");
		type(login, R.id.et_login_pwd, "bad");
		assertEquals("用户名或密码错误", toastAfter(login, R.id.btn_login));
		type(login, R.id.et_login_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		// Waits until the login reply has cached the user before the saved preference is read.
		Host.await(() -> currentUser());
		// The stored username is the fixed string asserted, not the typed "demo"; trim drops any
		// whitespace around it.
		assertEquals("ZGVtbw==", RuntimeEnvironment.getApplication()
				.getSharedPreferences("config", Context.MODE_PRIVATE).getString("username", "").trim());
	}

	@Test
	public void registChecksInOrderThenServerThenOpensLogin() {
		RegistActivity r = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// With every field empty, the username check comes first.
		assertEquals("请输入用户名！！！", toastAfter(r, R.id.btn_regist));
		type(r, R.id.id_et_usename, "demo");
		type(r, R.id.id_et_email, "bad");
		type(r, R.id.id_et_phone, "123");
		type(r, R.id.id_et_pwd, "pw1");
		type(r, R.id.id_et_confirmpwd, "pw1");
		// Both the email and the phone are wrong here, and the email message wins, so email is
		// checked before phone.
		assertEquals("请输入正确的邮箱！！！", toastAfter(r, R.id.btn_regist));
		type(r, R.id.id_et_email, "a@b.cn");
		type(r, R.id.id_et_pwd, "pw1");
		type(r, R.id.id_et_confirmpwd, "pw2");
		// Mismatched passwords are reported while the phone is still wrong, so this check also
		// precedes the phone.
		assertEquals("两次输入的密码不同,请重新输入！！！", toastAfter(r, R.id.btn_regist));
		type(r, R.id.id_et_pwd, "pw1");
		type(r, R.id.id_et_confirmpwd, "pw1");
		assertEquals("请输入正确的手机号码！！！", toastAfter(r, R.id.btn_regist));
		type(r, R.id.id_et_phone, "13900000000");
		type(r, R.id.id_et_pwd, "pw1");
		type(r, R.id.id_et_confirmpwd, "pw1");
		// All local checks pass; Backend refuses demo because it seeded that user.
		assertEquals("用户名已存在", toastAfter(r, R.id.btn_regist));
		type(r, R.id.id_et_usename, "newuser");
		type(r, R.id.id_et_pwd, "pw1");
		type(r, R.id.id_et_confirmpwd, "pw1");
		r.findViewById(R.id.btn_regist).performClick();
		// After success the app opens the login screen and finishes the registration screen.
		assertTrue(Host.next(r) instanceof LoginActivity);
		assertTrue(r.isFinishing());
	}
}
