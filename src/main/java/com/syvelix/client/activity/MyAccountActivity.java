/*
 * Account screen showing the cached current user's real name, username and phone, with links to
 * orders, password change and profile edit. onResume reloads the user from the shared cache, so
 * edits made in other screens appear on return; if no user is cached, it goes to login. Logout
 * stores null under "current_user_key" and blanks the saved "username" and "pwd" in "config"
 * preferences. Both back paths restart MainActivity and finish this screen.
 */
package com.syvelix.client.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvelix.client.R;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.User;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user);
		// Kept so that logout can clear the saved credentials.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		initView();
		registerListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading here rather than in onCreate refreshes the fields each time the screen comes
		// back to the foreground.
		user = (User) AppManager.getAppManager().getCacheByKey(
				"current_user_key");
		// 进程被回收后重建时缓存里没有用户, 同退出一样去登录
		if (user == null) {
			gotoActivity(LoginActivity.class);
			finish();
			return;
		}
		System.out.println(user.toString());
		userTrueName.setText(user.getTruename());
		userName.setText(user.getUsername());
		userTel.setText(user.getMobile_phone());
	}

	private void registerListener() {
		userDingDan.setOnClickListener(this);
		updatePwd.setOnClickListener(this);
		updateInfo.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		topback.setOnClickListener(this);
	}

	private void initView() {
		userTrueName = (TextView) findViewById(R.id.tv_truename_user);
		userName = (TextView) findViewById(R.id.tv_username_user);
		userTel = (TextView) findViewById(R.id.tv_tel_user);
		userDingDan = (TextView) findViewById(R.id.tv_dingdan_user);
		updatePwd = (TextView) findViewById(R.id.tv_updatepwd_user);
		updateInfo = (TextView) findViewById(R.id.tv_updateinfo_user);
		exitBtn = (TextView) findViewById(R.id.btn_exit_user);
		topback = (ImageView) findViewById(R.id.iv_back_top);
	}

	private TextView userTrueName, userName, userTel, userDingDan, updatePwd,
			updateInfo, exitBtn;
	private User user;
	private SharedPreferences sp;
	private ImageView topback;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_top:
			gotoActivity(MainActivity.class);
			finish();
			break;
		case R.id.tv_dingdan_user:
			gotoActivity(OrderListActivity.class);
			break;
		case R.id.tv_updatepwd_user:
			gotoActivity(UpdataPwdActivity.class);
			break;
		case R.id.tv_updateinfo_user:
			gotoActivity(UpdateUserInfoActivity.class);
			break;
		case R.id.btn_exit_user:
			user = null;
			// Storing null under this key makes MainActivity.isLogin treat the user as logged out.
			AppManager.getAppManager().addCache("current_user_key",
					user);
			// Each value gets its own editor and is committed synchronously before the screen
			// moves on.
			sp.edit().putString("username", "").commit();
			sp.edit().putString("pwd", "").commit();
			gotoActivity(LoginActivity.class);
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// MainActivity was finished when this screen opened, so back recreates it before this
		// screen finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoActivity(MainActivity.class);
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
