/*
 * Lets the logged-in user change their password. Tapping the change button runs getTextContent,
 * which checks the three fields locally and only then calls requestUpdataPwd. That method sends
 * the cached user's username with the old and new password through ApiClient.updatePassword. The
 * reply goes to onUpdateSuccess, which sends the user to the login screen, or to onUpdateFailed,
 * which clears the fields and shows the error. initView must find the views before
 * registerListener attaches the click handler.
 */
package com.syvelix.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvelix.client.R;
import com.syvelix.client.api.ApiClient;
import com.syvelix.client.api.LogicProccessor;
import com.syvelix.client.app.AppException;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.User;

import org.kymjs.aframe.http.KJStringParams;

public class UpdataPwdActivity extends BaseActivity implements View.OnClickListener {

	private ImageView topback ;
	private EditText oldPwd ,newPwd ,confirmNewPwd;
	private Button confirmCommit ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.use_info_change);
		initView();
		registerListener();
	}
	
	
	/**
	 * Checks run in order: empty old password, then an empty new or confirm field, then a
	 * mismatch. Each failure toasts and clears the new and confirm fields but keeps the old one.
	 * Input is trimmed, so " abc " and "abc" count as equal.
	 */
	private void getTextContent() {
		String oldpwd = this.oldPwd.getText().toString().trim();
		String newpwd = this.newPwd.getText().toString().trim();
		String confirmpwd = this.confirmNewPwd.getText().toString().trim();
		if(oldpwd.isEmpty()){
			toast("原密码不能为空！！！");
			newPwd.setText("");
			confirmNewPwd.setText("");
		}else if(newpwd.isEmpty() || confirmpwd.isEmpty()){
			toast("新密码或者确认密码不能为空！！！");
			newPwd.setText("");
			confirmNewPwd.setText("");
		}else if(!newpwd.equals(confirmpwd)){
			toast("两次输入的密码不同  请重新输入");
			newPwd.setText("");
			confirmNewPwd.setText("");
		}else{
			requestUpdataPwd(oldpwd, newpwd);
		}
	}
	
	private void requestUpdataPwd(String oldpwd, String newpwd) {
		// The username comes from the cached current user, not from any field on this screen.
		User user = (User) AppManager.getAppManager().getCacheByKey("current_user_key");
		String userName = user.getUsername();
		KJStringParams params = AppManager.getAppManager().buildRequestParameter();
		params.put("username", userName);
		params.put("oldpassword", oldpwd);
		params.put("password", newpwd);
		try {
			ApiClient.updatePassword(params, new LogicProccessor<User>() {

				@Override
				public void proccess(User t) {
					// A null reply falls into the success branch; only a non-null reply carrying
					// an error counts as failure.
					if(t!=null&&t.hasError()){
						onUpdateFailed(t);
					}else{
						onUpdateSuccess(t);
					}
				}
			});
		} catch (AppException e) {
			// The AppException is wrapped in a User with error 1 so the normal failure path shows
			// its message.
			User u = new User();
			u.setError(1);
			u.setErrorMessage(e.getMessage());
			onUpdateFailed(u);
		}
		
	}

	private void onUpdateSuccess(User t) {
		// After a change the user must sign in again, so this screen opens LoginActivity and
		// closes itself.
		Toast.makeText(this, t.getContent()+"请重新登录", Toast.LENGTH_LONG).show();
		gotoActivity(LoginActivity.class);
		finish();
	}

	private void onUpdateFailed(User t) {
		// The server's wrong username-or-password message is swapped for one saying the old
		// password is wrong.
		if(t.getErrorMessage().contains("用户名或密码错误")){
			t.setErrorMessage("原密码错误 ,请重新操作！");
		}
		// All three fields are emptied and focus returns to the old password box so the user
		// starts over.
		oldPwd.setText("");
		newPwd.setText("");
		confirmNewPwd.setText("");
		oldPwd.requestFocus();
		Toast.makeText(this, t.getErrorMessage(), Toast.LENGTH_LONG).show();
	}

	
	private void registerListener() {
		confirmCommit.setOnClickListener(this);
		topback.setOnClickListener(this);
		
	}

	private void initView() {
		topback = (ImageView) findViewById(R.id.iv_back_top);
		oldPwd = (EditText) findViewById(R.id.primary_pw);
		newPwd = (EditText) findViewById(R.id.new_pw);
		confirmNewPwd = (EditText) findViewById(R.id.confirm_pw);
		confirmCommit = (Button) findViewById(R.id.btn_change);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_top:
			finish();
			break;
		case R.id.btn_change:
			getTextContent();
			break;
		default:
			break;
		}
	}
}
