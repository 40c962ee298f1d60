/*
 * Splash screen that starts the session. It posts an empty request to the app's init endpoint and,
 * when the reply's error field is 0, stores the returned content in the AppManager cache under
 * verify_key. It then logs in with the username and password kept in the "config"
 * SharedPreferences, Base64-decoding both before passing them to LoginService. If that login
 * fails, any error message is toasted and LoginService.dataBackHandler is sent message 1 after
 * 2000 ms. A failed init request only toasts the failure message.
 */
package com.syvelix.client.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;

import com.alibaba.fastjson.JSON;
import com.syvelix.client.LoginService;
import com.syvelix.client.R;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.User;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;

/*
 * 		欢迎页面：每次开启app均先获取 verify (保存在 AppManager 的全局cache中)
		然后用保存的 username 和 pwd 直接登陆
 */
public class WelcomeActivity extends  BaseActivity{
	private SharedPreferences sp;
	private String username;
	private String userpwd ;
	private String verify ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		
		setContentView(R.layout.splash);
		
		getVerify();

	}

	private void getVerify() {
		KJHttp kjh = new KJHttp(); 
		HttpParams params = new HttpParams() ;
		kjh.post("http://www.carhire.example/app/init.php", params, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(t!=null){
					// The login attempt below runs for any non-null reply, even when error is not
					// 0 and nothing is cached.
					if(((Integer)JSON.parseObject(t).get("error"))==0){
						String verify = (String) JSON.parseObject(t).get("content");
						AppManager.getAppManager().addCache("verify_key", verify);	//将信息保存到全局中
					}
					sp = getSharedPreferences("config", MODE_PRIVATE); 
					// Both stored values are read with an empty default when nothing has been
					// saved under that key.
					username = sp.getString("username", "");		//获取到用户名  然后解码   然后获取密码    然后直接登陆 
					userpwd = sp.getString("pwd", "");
					String user = new String(Base64.decode(username, Base64.DEFAULT));		//解码
					String pwd = new String (Base64.decode(userpwd, Base64.DEFAULT));		//解码
					new LoginService(WelcomeActivity.this,user, pwd,0) {
						@Override
						public void onLoginFailed(User u) {
							if(u.hasError()){
								ViewInject.toast(u.getMessage());
							}
							// The delayed message is sent whether or not the failed User carries
							// an error flag.
							LoginService.dataBackHandler.sendEmptyMessageDelayed(1, 2000);
						}
					};
					
				}
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ViewInject.toast("失败："+strMsg);
			}

		});
	}
}
