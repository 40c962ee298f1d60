/*
 * Lets the logged-in user edit their profile. onCreate fills the text fields and sex radio buttons
 * from the cached current user and keeps that object in user. onCheckedChanged keeps sexSelcet in
 * step with the radio group. On submit, getTextContentCommit validates the inputs and sends them,
 * with the cached username, through ApiClient.editUser. Success copies the entered values back
 * into the cached user and returns to MainActivity, while failure only shows the message.
 */
package com.syvelix.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.syvelix.client.R;
import com.syvelix.client.api.ApiClient;
import com.syvelix.client.api.LogicProccessor;
import com.syvelix.client.app.AppException;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.User;
import com.syvelix.client.utils.RegexUtils;

import org.kymjs.aframe.http.KJStringParams;

/**
 * 用户信息修改 页面
 * 
 */
public class UpdateUserInfoActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private EditText userName, userEmail, userTel, idCard, userTrueName;
	private RadioGroup sexRG;
	private RadioButton nanRb, nvRb;
	private Button commitBtn;
	/**
	 * Sex code sent to the server: "0" for the rb_nan button and "1" otherwise; onCreate
	 * overwrites it with the cached user's value.
	 */
	private String sexSelcet = "0";
	private ImageView topback;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_p_update);
		initView();
		registerListener();
		// 先把本地用户信息显示出来
		user = (User) AppManager.getAppManager().getCacheByKey("current_user_key");
		sexSelcet = user.getSex();
		userName.setText(user.getUsername());
		userEmail.setText(user.getEmail());
		userTel.setText(user.getMobile_phone());
		idCard.setText(user.getIdcard());
		userTrueName.setText(user.getTruename());
		// Only "0", compared case-insensitively, checks the first radio button; any other stored
		// value checks the second.
		if (sexSelcet.equalsIgnoreCase("0")) {
			nanRb.setChecked(true);
		} else
			nvRb.setChecked(true);
	}

	/**
	 * Reads the email, phone, ID card and real-name fields; the username field is not read,
	 * because the request uses the cached user's username.
	 */
	private void getTextContentCommit() {

		String useremail = this.userEmail.getText().toString().trim();
		String usertel = this.userTel.getText().toString().trim();
		String useridcare = this.idCard.getText().toString().trim();
		String usertruename = this.userTrueName.getText().toString().trim();
		// ID card and real name must be non-empty; email and phone are only checked later by their
		// regexes.
		if (useridcare.isEmpty() || usertruename.isEmpty()) {
			toast("请认真填写信息！！！");
			return;
		}
		String username = user.getUsername();
		// 对填写正确与否简单做下验证
		if (!RegexUtils.checkIdCard(useridcare)) {
			// Only the first failing check among ID card, email and phone is reported, and in that
			// case no request is sent.
			toast("请正确填写驾驶证号码！！");
		} else if (!RegexUtils.checkEmail(useremail)) {
			toast("请正确填写email地址！！");
		} else if (!RegexUtils.checkPhone(usertel)) {
			toast("请正确填写手机号码！！");
		}else {
			// All edited values plus the current sexSelcet are added on top of the app's common
			// parameters and go out in one request.
			KJStringParams params = AppManager.getAppManager().buildRequestParameter();
			System.out.println("" + username);
			params.put("username", username);
			params.put("email", useremail);
			params.put("mobile_phone", usertel);
			params.put("sex", sexSelcet);
			params.put("idcard", useridcare);
			params.put("truename", usertruename);
			try {
				ApiClient.editUser(params, new LogicProccessor<User>() {

					@Override
					public void proccess(User t) {
						// A null reply is treated as success; only a non-null reply with an error
						// goes to onUpdateFailed.
						if(t!=null && t.hasError()){
							onUpdateFailed(t);
						}else {
							onUpdateSuccess(t);
						}
						
					}
				});
			} catch (AppException e) {
				// The AppException becomes a User with error 1 so onUpdateFailed can show its
				// message.
				User u = new User();
				u.setError(1);
				u.setErrorMessage(e.getMessage());
				onUpdateFailed(u);
			}
		}
		
	}

	/**
	 * Updates the cached user in place from the on-screen values, so screens that read the cache
	 * later see the new profile without reloading it. The cache is read again and null-checked, so
	 * an empty cache skips the copy but still navigates. The username is copied from the username
	 * field, which onCreate filled from the cache.
	 */
	private void onUpdateSuccess(User t) {

		Toast.makeText(this, t.getContent(), Toast.LENGTH_LONG).show();
		User cachedUser = (User) AppManager.getAppManager().getCacheByKey("current_user_key");
		if (cachedUser != null) {
			cachedUser.setUsername(this.userName.getText().toString().trim());
			cachedUser.setSex(sexSelcet);
			cachedUser.setEmail(this.userEmail.getText().toString().trim());
			cachedUser.setMobile_phone(this.userTel.getText()
					.toString().trim());
			cachedUser.setIdcard(this.idCard.getText().toString()
					.trim());
			cachedUser.setTruename(this.userTrueName.getText()
					.toString().trim());
		}
		gotoActivity(MainActivity.class);
		finish();
	}

	private void onUpdateFailed(User t) {
		Toast.makeText(this, t.getErrorMessage(), Toast.LENGTH_LONG).show();
	}

	private void registerListener() {
		commitBtn.setOnClickListener(this);
		sexRG.setOnCheckedChangeListener(this);
		topback.setOnClickListener(this);

	}

	private void initView() {
		userName = (EditText) findViewById(R.id.et_username_update_p);
		userEmail = (EditText) findViewById(R.id.et_email_update_p);
		userTel = (EditText) findViewById(R.id.et_tel_update_p);
		idCard = (EditText) findViewById(R.id.et_idcard_update_p);
		userTrueName = (EditText) findViewById(R.id.et_truename_update_p);
		commitBtn = (Button) findViewById(R.id.btn_submit);
		sexRG = (RadioGroup) findViewById(R.id.rg_sex_update_p);
		nanRb = (RadioButton) findViewById(R.id.rb_nan_update_p);
		nvRb = (RadioButton) findViewById(R.id.rb_nv_update_p);
		topback = (ImageView) findViewById(R.id.iv_back_top);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_top:
			finish();
			break;
		case R.id.btn_submit:
			getTextContentCommit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked id other than rb_nan_update_p, including -1 when the group is cleared, maps
		// to "1".
		if (checkedId == R.id.rb_nan_update_p) {
			sexSelcet = "0";
		} else {
			sexSelcet = "1";
		}
	}
}
