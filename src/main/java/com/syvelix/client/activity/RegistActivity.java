/*
 * Registration screen that binds its widgets through field annotations, checks the five text
 * fields when the register button is pressed, and posts the data through ApiClient.regist. The
 * server result arrives in a LogicProccessor callback. That callback either shows the server's
 * error and clears the passwords, or on success opens LoginActivity and closes this screen. Every
 * rejected input, local or remote, clears both password fields so they must be typed again.
 */
package com.syvelix.client.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelix.client.R;
import com.syvelix.client.api.ApiClient;
import com.syvelix.client.api.LogicProccessor;
import com.syvelix.client.app.AppException;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.help.KJLoger;
import com.syvelix.client.model.User;
import com.syvelix.client.utils.L;
import com.syvelix.client.utils.RegexUtils;

import org.kymjs.aframe.http.KJStringParams;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

public class RegistActivity extends KJActivity {
	/**
	 * Only the two views bound with click=true are handled in widgetClick; the other bound views
	 * are only read.
	 */
	@BindView(id=R.id.id_ib_topback,click=true)
	public ImageButton topback;
	@BindView(id=R.id.btn_regist,click=true)
	public Button btnRegist;
	@BindView(id=R.id.id_et_usename)
	public EditText etUsername;
	@BindView(id=R.id.id_et_email)
	public EditText etEmail;
	@BindView(id=R.id.id_et_pwd)
	public EditText etPassWord;
	@BindView(id=R.id.id_et_phone)
	public EditText etPhone;
	
	@BindView(id=R.id.id_et_confirmpwd)
	public EditText etConfirmPassWord;
	
	@BindView(id = R.id.id_tv_toptext)
	public TextView toptextview;
	
	
	@Override
	public void setRootView() {
	    // The layout must contain every id bound by the annotated fields above.
	    setContentView(R.layout.register);
	}
	@Override
	public void initWidget() {   
		super.initWidget();  
		toptextview.setText("注册");
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// Clicks on any other id fall through the switch and do nothing here.
		switch(v.getId()){
		case R.id.btn_regist:
			regist();
			break;
		case R.id.id_ib_topback:
			this.finish();
			break;
		}
	}
	/**
	 * 检验完数据后向后台发送注册数据，成功后跳转到登录界面，失败就重新输入
	 */
	private void regist() {
		String username = etUsername.getText().toString().trim();
		String email = etEmail.getText().toString().trim();
		String passWord = etPassWord.getText().toString().trim();
		String phone = etPhone.getText().toString().trim();
		String confirmpwd = etConfirmPassWord.getText().toString().trim();
		// Checks run in a fixed order, first the presence of username, email, phone and both
		// passwords, then email format, password match and phone format, so only the first failure
		// is reported. For example, an empty phone together with a malformed email reports the
		// missing phone.
		if(TextUtils.isEmpty(username)){
			Toast.makeText(this, "请输入用户名！！！", Toast.LENGTH_LONG).show();
			etPassWord.setText("");
			etConfirmPassWord.setText("");
			return;
		}
		if(TextUtils.isEmpty(email)){
			Toast.makeText(this, "请输入邮箱！！！", Toast.LENGTH_LONG).show();
			etPassWord.setText("");
			etConfirmPassWord.setText("");
			return;
		}
		if(TextUtils.isEmpty(phone)){
			Toast.makeText(this, "请输入手机号码！！！", Toast.LENGTH_LONG).show();
			etPassWord.setText("");
			etConfirmPassWord.setText("");
			return;
		}
		// Either password field being empty gives the same message.
		if(TextUtils.isEmpty(passWord)||TextUtils.isEmpty(confirmpwd)){
			Toast.makeText(this, "请输入密码！！！", Toast.LENGTH_LONG).show();
			etPassWord.setText("");
			etConfirmPassWord.setText("");
			return;
		}
		if(!RegexUtils.checkEmail(email)){
			Toast.makeText(this, "请输入正确的邮箱！！！", Toast.LENGTH_LONG).show();;
			etPassWord.setText("");
			etConfirmPassWord.setText("");
			return;
		}
		// The comparison is made on trimmed text, so passwords that differ only in leading or
		// trailing spaces count as equal.
		if(!passWord.equals(confirmpwd)){
			Toast.makeText(this, "两次输入的密码不同,请重新输入！！！", Toast.LENGTH_LONG).show();
			etPassWord.setText("");
			etConfirmPassWord.setText("");
			return;
		}
		if(!RegexUtils.checkMobile(phone)){
			Toast.makeText(this, "请输入正确的手机号码！！！", Toast.LENGTH_LONG).show();
			etPassWord.setText("");
			etConfirmPassWord.setText("");
			return;
		}
		
		try {
			
			// The request starts from the shared base parameters supplied by AppManager, then the
			// four form values are added under the server's key names.
			KJStringParams params = AppManager.getAppManager().buildRequestParameter();
			params.put("username",username);
			params.put("password", passWord);
			params.put("email",email);
			params.put("mobile_phone", phone);
			// 参数中含密码，只记录用户名
			KJLoger.debug(getClass().getName()+"============="+">"+"username="+username);
			ApiClient.regist(params ,  new LogicProccessor<User>(){
				@Override
				public void proccess(User u) {
					KJLoger.debug(getClass().getName()+"============="+">"+u);
					// A non-null response carrying an error shows the server's message and keeps
					// the user on this screen.
					if(u!=null&&u.hasError()){
						String errorMessage = u.getErrorMessage();
						Toast.makeText(RegistActivity.this, errorMessage, Toast.LENGTH_LONG).show();
						etPassWord.setText("");
						etConfirmPassWord.setText("");
					}else{
						if(u!=null){
							// With no top-level error, the registered user is read from
							// getRegUser(), and the screen only moves on when that object reports
							// no error.
							u = u.getRegUser();
							if(!u.hasError()){
								Toast.makeText(RegistActivity.this, "成功注册,请登录...", Toast.LENGTH_LONG).show();
								
								Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
								startActivity(intent);
								// Finishing here removes the registration screen, so going back
								// from the login screen does not return to it.
								finish();
							}
						}
						L.i("dev_tag", String.valueOf(u));
					}
				}
			});
			
		} catch (AppException e) {
			// A failure while building or sending the request is printed and shown in a toast.
			e.printStackTrace();
			Toast.makeText(RegistActivity.this, "网络异常,请重试...", Toast.LENGTH_LONG).show();
		}
	}
	
}
