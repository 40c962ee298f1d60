/*
 * Runs a username and password login against the API, then caches the logged-in user and keeps
 * Base64-encoded credentials in the "config" preferences. When the page code is 0, a successful
 * API reply also triggers loading of all cities and businesses. Each of those two requests, on
 * success, caches its list and posts message 1 to the shared handler two seconds later. The
 * handler then opens the main screen only once both lists are cached. Subclasses decide what a
 * failed login shows by implementing onLoginFailed.
 */
package com.syvelix.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.widget.Toast;

import com.syvelix.client.activity.MainActivity;
import com.syvelix.client.api.ApiClient;
import com.syvelix.client.api.LogicProccessor;
import com.syvelix.client.app.AppException;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.Bussiness;
import com.syvelix.client.model.City;
import com.syvelix.client.model.User;

import java.lang.ref.WeakReference;
import java.util.List;

import org.kymjs.aframe.http.KJStringParams;

/**
 * 登录处理的抽象
 */
public abstract class LoginService {

	/**
	 * Static, so the handler's static navigation code can reach the page; each new instance
	 * overwrites it.
	 */
	private static Context ctx;// 页面上下文
	private SharedPreferences sp = null;
	private String username = null;
	private String pwd = null;
	private Integer code;// 页面代码

	/**
	 * Shared by all instances; receives the delayed message 1 sent after cities or businesses are
	 * cached.
	 */
	public static Handler dataBackHandler = new MyHandler((Activity) ctx);

	/**
	 * The login request starts from the constructor itself, so creating a subclass instance is
	 * enough to log in.
	 */
	public LoginService(Context ctx, String username, String pwd, Integer code) {
		LoginService.ctx = ctx;
		this.code = code;
		sp = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
		doLogin(username, pwd);
	}

	/**
	 * Callbacks arrive through the LogicProccessor; a null user from the API triggers neither
	 * success nor failure.
	 */
	private void doLogin(final String username, final String pwd) {
		this.username = username;
		this.pwd = pwd;
		try {
			KJStringParams params = AppManager.getAppManager()
					.buildRequestParameter();
			params.put("username", username);
			params.put("password", pwd);
			ApiClient.login(params, new LogicProccessor<User>() {
				@Override
				public void proccess(User u) {
					// Cities and businesses are requested before the login result is checked, so
					// they load even when the login itself reports an error.
					if (code == 0) {// 页面代码为0时才获取城市和业务数据
						getAllCities();
						getAllBusiness();
					}
					if (u != null && u.hasError()) {
						onLoginFailed(u);
					} else if (u != null) {
						onLoginSuccess(u);
					}
				}
			});
		} catch (AppException e) {
			// A local request-building failure is turned into a User with error code 1, so
			// subclasses handle it like a server-side error.
			User u = new User();
			u.setError(1);
			u.setErrorMessage(e.getMessage());
			onLoginFailed(u);
		}
	}

	/**
	 * Caches the user under "current_user_key" and its verify token under "verify_key" for later
	 * requests.
	 */
	private void onLoginSuccess(User u) {
		// 获取登录的用户的信息
		User loginUser = u.getLoginUser();

		// 将当前用户的信息存放到缓存以及sharePrefrence
		AppManager.getAppManager().addCache("current_user_key", loginUser);
		AppManager.getAppManager().addCache("verify_key", loginUser.getVerify());
		// 保存用户账号和密码
		String userNameBase64 = new String(Base64.encode(username.getBytes(), 0));
		String passwordBase64 = new String(Base64.encode(pwd.getBytes(), 0));
		sp.edit().putString("username", userNameBase64).commit();
		sp.edit().putString("pwd", passwordBase64).commit();
		// On pages other than code 0, login returns to the previous screen; code 0 waits for the
		// handler to navigate instead.
		if (code != 0) {
			((Activity) ctx).finish();
		}
	}

	private void getAllBusiness() {
		try {
			KJStringParams params = AppManager.getAppManager()
					.buildRequestParameter();
			ApiClient.business(params, new LogicProccessor<Bussiness>() {
				@Override
				public void proccess(Bussiness t) {
					onGetBussiness(t);
				}
			});
		} catch (AppException e) {
			Bussiness t = new Bussiness();
			t.setError(1);
			t.setErrorMessage(e.getMessage());
			onGetBussiness(t);
		}

	}

	private void getAllCities() {
		try {
			KJStringParams params = AppManager.getAppManager()
					.buildRequestParameter();
			params.put("act", "getCitys");
			ApiClient.cities(params, new LogicProccessor<City>() {
				@Override
				public void proccess(City t) {
					onGetCities(t);
				}
			});
		} catch (AppException e) {
			City t = new City();
			t.setError(1);
			t.setErrorMessage(e.getMessage());
			onGetCities(t);
		}
	}

	/**
	 * On error only a toast is shown and no message is posted, so the main screen is never opened
	 * from this path.
	 */
	private void onGetBussiness(Bussiness bussiness) {
		if (bussiness.hasError()) {
			Toast.makeText(ctx, bussiness.getErrorMessage(), Toast.LENGTH_LONG)
					.show();
		} else {
			List<Bussiness> bizs = bussiness.allBussiness();
			AppManager.getAppManager().addCache("bussiness_key", bizs);

			// Both this and the city callback post message 1; whichever arrives second finds both
			// caches filled and navigates.
			dataBackHandler.sendEmptyMessageDelayed(1, 2000);
		}
	}

	private void onGetCities(City c) {
		if (c.hasError()) {
			Toast.makeText(ctx, c.getErrorMessage(), Toast.LENGTH_LONG).show();
		} else {
			List<City> cities = c.allCities();
			AppManager.getAppManager()
					.addCache("city_aboard_store_key", cities);

			dataBackHandler.sendEmptyMessageDelayed(1, 2000);
		}
	}

	/**
	 * Calling finish right after starting MainActivity makes a later message 1 see isFinishing and
	 * skip a second launch.
	 */
	private static void toHomeActivity(Message msg) {
		Object bissiness = AppManager.getAppManager().getCacheByKey(
				"bussiness_key");
		Object cities = AppManager.getAppManager().getCacheByKey(
				"city_aboard_store_key");
		// 业务和城市都到了才进主页; 页面已结束时表示已经进过主页
		if (bissiness != null && cities != null && !((Activity) ctx).isFinishing()) {
			Intent intent = new Intent(ctx, MainActivity.class);
			ctx.startActivity(intent);
			((Activity) ctx).finish();
		}
	}

	/**
	 * @Title: onLoginFailed
	 * @Description: 登录失败时调用
	 * @param msg
	 * @return: void
	 */
	public abstract void onLoginFailed(User msg);

	/**
	 * Routes message 1 to toHomeActivity; other message codes are ignored.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<Activity> mActivity;

		public MyHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				toHomeActivity(msg);
			}
			if (mActivity.get() == null) {
				return;
			}

		}
	}
}
