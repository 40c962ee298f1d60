/*
 * Exercises the screens around the booking forms: the home screen, the main menu with its update
 * dialog, the account screen with its password and details editors, and the test and map screens.
 * setUp boots the host with no cached user and the first-show flag off. Tests therefore start
 * logged out, with no update prompt, unless they log in or set the flag. fresh registers a new
 * user through ApiClient and caches it, so the password and details tests each change an account
 * of their own.
 */
package com.syvelix.client;

import static com.syvelix.client.StartLoginRegistTest.text;
import static com.syvelix.client.StartLoginRegistTest.currentUser;
import static com.syvelix.client.StartLoginRegistTest.emptyReply;
import static com.syvelix.client.StartLoginRegistTest.toastAfter;
import static com.syvelix.client.StartLoginRegistTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvelix.client.activity.*;
import com.syvelix.client.api.ApiClient;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.User;
import com.syvelix.client.views.SelfCarTypeView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import backend.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.aframe.http.KJStringParams;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen, main menu with the update, account, password, details, test and map screens. */
@RunWith(RobolectricTestRunner.class)
public class MenuAccountTest {
	@Before
	public void setUp() {
		Host.boot();
		// The update test shows that a true flag brings the update dialog, so the flag is cleared
		// here for every other test.
		AppManager.isFirst = false;
		// With no cached user, screens that need one send the user to the login.
		AppManager.getAppManager().addCache("current_user_key", null);
	}

	/** Registers a new user (password pw1) and makes it the current one. */
	static User fresh() throws Exception {
		KJStringParams p = AppManager.getAppManager().buildRequestParameter();
		// nanoTime keeps the name unique between tests in one run.
		p.put("username", "u" + System.nanoTime());
		p.put("password", "pw1");
		// A one-slot array holds the result because the callback lambda can only set state reached
		// through an effectively final variable.
		User[] u = new User[1];
		ApiClient.regist(p, r -> u[0] = r.getRegUser());
		// Waits until the callback has filled the slot, then caches that user as the current one.
		AppManager.getAppManager().addCache("current_user_key", Host.await(() -> u[0]));
		return u[0];
	}

	static Activity start(Class<? extends Activity> cls) {
		// setup takes the activity through create, start and resume, so it is on screen when
		// returned.
		return Robolectric.buildActivity(cls).setup().get();
	}

	@Test
	public void homeOpensMenuCallsServiceAndWarnsBeforeExit() {
		Activity home = start(HomeActivity.class);
		home.findViewById(R.id.rl_AppointCar).performClick();
		// The appointment row opens the main menu.
		assertTrue(Host.next(home) instanceof MainActivity);
		home.findViewById(R.id.tvServicePhone).performClick();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The service number is called directly with ACTION_CALL rather than opened in a dialer.
		assertEquals("tel:4000-00-0000", call.getDataString());
		// A second press within 2 s calls System.exit(0) and would end the test JVM, so only
		// presses more than 2 s apart (on the real clock the screen reads) are made: each warns.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		ShadowToast.reset();
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		long first = System.currentTimeMillis();
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		// Polls the wall clock until more than 2000 ms have passed since the first press.
		Host.await(() -> System.currentTimeMillis() - first > 2000);
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		// Two toasts and no finishing show that the second press was again a warning, not an exit.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(home.isFinishing());
	}

	@Test
	public void menuButtonsOpenTheEightForms() {
		// Saved demo credentials let launch reach the menu logged in.
		Host.save("demo", "123456");
		Activity main = Host.launch();
		// ids and forms run in parallel: each button's index names the form class it must open.
		int[] ids = { R.id.rz, R.id.brz, R.id.sz, R.id.jj, R.id.sj, R.id.jhc, R.id.shc, R.id.zj };
		Class<?>[] forms = { RZActivity.class, BRZActivity.class, SZActivity.class, JJActivity.class,
				SJActivity.class, JHCActivity.class, SHCActivity.class, ZJActivity.class };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			assertEquals(forms[i], Host.next(main).getClass());
		}
	}

	@Test
	public void ordersAndAccountAskForLoginWhenLoggedOut() {
		Activity main = start(MainActivity.class);
		for (int id : new int[] { R.id.order, R.id.user }) {
			main.findViewById(id).performClick();
			Intent login = shadowOf(main).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			// Both buttons pass nomain as 10000 to the login.
			assertEquals(10000, login.getIntExtra("nomain", 0));
		}
	}

	@Test
	public void firstShowOffersTheUpdateAndOpensTheDownloadedApk() throws Exception {
		// Only this test turns the flag on, so only here does the update dialog appear.
		AppManager.isFirst = true;
		Activity main = start(MainActivity.class);
		AlertDialog ask = Host.await(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("已有新版本，是否更新？", shadowOf(ask).getMessage().toString());
		// The flag is cleared once the dialog has been shown.
		assertFalse(AppManager.isFirst);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The install intent comes only after the download, so the test waits for it.
		Intent install = Host.await(() -> shadowOf(main).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The bytes served at the update's address must equal the file the install intent points
		// to.
		byte[] apk = new URL("http://www.app-server.example/app/carhire-2.0.apk").openStream().readAllBytes();
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void accountShowsUserOpensItsScreensAndLogsOut() {
		// restored with no user in the cache: to the login, as after logging out
		Activity restored = start(MyAccountActivity.class);
		assertTrue(Host.next(restored) instanceof LoginActivity);
		// The restored screen finishes itself once it has started the login.
		assertTrue(restored.isFinishing());
		Host.save("demo", "123456");
		Activity main = Host.launch();
		main.findViewById(R.id.user).performClick();
		Activity acc = Host.next(main);
		// The account screen shows the demo user's true name, user name and phone.
		assertEquals("张三 demo 13800138000", text(acc, R.id.tv_truename_user) + " "
				+ text(acc, R.id.tv_username_user) + " " + text(acc, R.id.tv_tel_user));
		int[] ids = { R.id.tv_dingdan_user, R.id.tv_updatepwd_user, R.id.tv_updateinfo_user };
		Class<?>[] screens = { OrderListActivity.class, UpdataPwdActivity.class, UpdateUserInfoActivity.class };
		// Each row opens its screen in the same order as screens.
		for (int i = 0; i < ids.length; i++) {
			acc.findViewById(ids[i]).performClick();
			assertEquals(screens[i], Host.next(acc).getClass());
		}
		acc.findViewById(R.id.btn_exit_user).performClick();
		assertTrue(Host.next(acc) instanceof LoginActivity);
		// Logging out drops the cached user.
		assertNull(currentUser());
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
		// getString returns null for a missing key, which would concatenate as "null", so an empty
		// result means both keys hold empty strings.
		assertEquals("", sp.getString("username", null) + sp.getString("pwd", null));
	}

	@Test
	public void changePasswordChecksThenServerThenNewPasswordLogsIn() throws Exception {
		User u = fresh();
		Activity a = start(UpdataPwdActivity.class);
		// The local checks fire in order before any request: empty original, empty new or confirm,
		// then new and confirm that differ.
		assertEquals("原密码不能为空！！！", toastAfter(a, R.id.btn_change));
		type(a, R.id.primary_pw, "bad");
		assertEquals("新密码或者确认密码不能为空！！！", toastAfter(a, R.id.btn_change));
		type(a, R.id.new_pw, "n1");
		type(a, R.id.confirm_pw, "n2");
		assertEquals("两次输入的密码不同  请重新输入", toastAfter(a, R.id.btn_change));
		type(a, R.id.new_pw, "n1");
		type(a, R.id.confirm_pw, "n1");
		// From here the server's answer decides: a wrong original gives an error toast, the right
		// one succeeds.
		emptyReply("/app/password.php", () -> a.findViewById(R.id.btn_change).performClick());
		type(a, R.id.primary_pw, "bad");
		type(a, R.id.new_pw, "n1");
		type(a, R.id.confirm_pw, "n1");
		assertEquals("原密码错误 ,请重新操作！", toastAfter(a, R.id.btn_change));
		type(a, R.id.primary_pw, "pw1");
		type(a, R.id.new_pw, "n1");
		type(a, R.id.confirm_pw, "n1");
		assertEquals("密码修改成功,请重新登录", toastAfter(a, R.id.btn_change));
		// After a successful change the screen opens the login.
		Activity login = Host.next(a);
		// The cache is emptied so a current user appears only if the login below succeeds with the
		// new password n1.
		AppManager.getAppManager().addCache("current_user_key", null);
		type(login, R.id.et_login_uname, u.getUsername());
		type(login, R.id.et_login_pwd, "n1");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(u.getUsername(), Host.await(() -> currentUser()).getUsername());
	}

	@Test
	public void editDetailsChecksThenStoresAndTheCachedUserFollows() throws Exception {
		User u = fresh();
		Activity e = start(UpdateUserInfoActivity.class);
		assertEquals(u.getUsername(), text(e, R.id.et_username_update_p));
		// The user name is shown but cannot be edited.
		assertFalse(e.findViewById(R.id.et_username_update_p).isEnabled());
		// Submitting with everything empty gives the general toast.
		assertEquals("请认真填写信息！！！", toastAfter(e, R.id.btn_submit));
		type(e, R.id.et_truename_update_p, "李四");
		// A five-character licence number is refused; the 18-character one below passes.
		type(e, R.id.et_idcard_update_p, "12345");
		assertEquals("请正确填写驾驶证号码！！", toastAfter(e, R.id.btn_submit));
		type(e, R.id.et_idcard_update_p, "31010119900101123X");
		type(e, R.id.et_email_update_p, "li@");
		assertEquals("请正确填写email地址！！", toastAfter(e, R.id.btn_submit));
		type(e, R.id.et_email_update_p, "li@example.com");
		type(e, R.id.et_tel_update_p, "123");
		assertEquals("请正确填写手机号码！！", toastAfter(e, R.id.btn_submit));
		// A landline with area code and hyphen passes the phone check where 123 fails.
		type(e, R.id.et_tel_update_p, "021-12345678");
		// rb_nv gives sex 1 in the saved details below.
		e.findViewById(R.id.rb_nv_update_p).performClick();
		emptyReply("/app/user_edit.php", () -> e.findViewById(R.id.btn_submit).performClick());
		// The real submit after the empty reply succeeds and returns to the main menu.
		assertEquals("修改成功", toastAfter(e, R.id.btn_submit));
		assertTrue(Host.next(e) instanceof MainActivity);
		String want = "李四 31010119900101123X li@example.com 021-12345678 1";
		// The cached user already holds the new details right after saving.
		assertEquals(want, details(currentUser()));
		// A new login from saved credentials loads the user again, so the same details show that
		// they were stored.
		Host.save(u.getUsername(), "pw1");
		Host.launch();
		assertEquals(want, details(currentUser()));
		// The screen shows the sex the cached user keeps: 女 from the server, then 男 as saved.
		Activity again = start(UpdateUserInfoActivity.class);
		assertTrue(((RadioButton) again.findViewById(R.id.rb_nv_update_p)).isChecked());
		again.findViewById(R.id.rb_nan_update_p).performClick();
		assertEquals("修改成功", toastAfter(again, R.id.btn_submit));
		assertTrue(((RadioButton) start(UpdateUserInfoActivity.class).findViewById(R.id.rb_nan_update_p)).isChecked());
	}

	static String details(User c) {
		// The fields are separated by spaces with sex last, matching the want string.
		return c.getTruename() + " " + c.getIdcard() + " " + c.getEmail() + " " + c.getMobile_phone() + " " + c.getSex();
	}

	@Test
	public void testScreenHoldsCarTypeViewAndMapOpensFromSelfDrive() {
		ViewGroup content = start(TestActivity.class).findViewById(android.R.id.content);
		ViewGroup view = (ViewGroup) content.getChildAt(0);
		// The test screen's root is a SelfCarTypeView whose first child is a Button.
		assertTrue(view instanceof SelfCarTypeView && view.getChildAt(0) instanceof Button);
		// The self-drive screen is started directly, so a logged-in user is set up first from
		// saved credentials.
		Host.save("demo", "123456");
		Host.launch();
		Activity zj = start(ZJActivity.class);
		zj.findViewById(R.id.ibtn_map).performClick();
		// The map button opens BaiDuMapActivity.
		assertTrue(Host.next(zj) instanceof BaiDuMapActivity);
	}
}
