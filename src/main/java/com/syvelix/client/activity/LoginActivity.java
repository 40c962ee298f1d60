/*
 * Login screen built on KJFrame: @BindView injects the views, and click = true routes their clicks
 * to widgetClick. login reads the "nomain" extra and sends it with the entered credentials to
 * LoginService. Only the failure callback is overridden here, and it shows the returned user's
 * error message.
 */
package com.syvelix.client.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syvelix.client.LoginService;
import com.syvelix.client.R;
import com.syvelix.client.model.User;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

public class LoginActivity extends KJActivity {

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_login);
	}

	@BindView(id = R.id.et_login_uname)
	public EditText etUsername;

	@BindView(id = R.id.et_login_pwd)
	public EditText etPassword;

	@BindView(id = R.id.btn_login, click = true)
	public Button btnLogin;

	@BindView(id = R.id.btn_login_regist, click = true)
	public Button btnRigist;

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.btn_login_regist:
			showActivity(this, RegistActivity.class);
			break;
		case R.id.btn_login:
			login();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen, and super still handles the key afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void login() {
		Intent intent =getIntent();
		// MainActivity.isLogin sets this extra to 10000; when the extra is absent it defaults to
		// 0.
		int code = intent.getIntExtra("nomain",0);
		final String username = etUsername.getText().toString();
		final String pwd = etPassword.getText().toString();
		if (username == null || pwd == null || "".equals(username)
				|| "".equals(pwd)) {
			Toast.makeText(LoginActivity.this, "用户名或密码不能为空", Toast.LENGTH_LONG)
					.show();
			return;
		}
		// The instance is not kept; only onLoginFailed is overridden, so failures report back to
		// this activity.
		new LoginService(LoginActivity.this, username, pwd,code) {
			@Override
			public void onLoginFailed(User user) {
				// 登录失败
				LoginActivity.this.onLoginFailed(user);
			}
		};
	}

	private void onLoginFailed(User user) {
		Toast.makeText(LoginActivity.this, user.getErrorMessage(),
				Toast.LENGTH_LONG).show();
	}

}
