/*
 * Home screen: nine service buttons each open their own order activity, while the order, user and
 * more buttons first pass through isLogin. isLogin reads the cached current user and, if none is
 * found, opens LoginActivity with nomain set to 10000. onCreate initializes the map SDK, wires the
 * views and then calls checkVersion. checkVersion posts to the server only while
 * AppManager.isFirst is set, and starts UpdateManager when the returned version differs from the
 * installed one. The back key must be pressed twice within two seconds to end the process.
 */
package com.syvelix.client.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.SDKInitializer;
import com.syvelix.client.R;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.User;
import com.syvelix.client.update.UpdateManager;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.KJLoger;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton rz;
	private ImageButton brz;
	private ImageButton sz;
	private ImageButton jj;
	private ImageButton sj;
	private ImageButton jhc;
	private ImageButton shc;
	private ImageButton zj;
	private ImageButton more;
	private Button oder;
	private Button user;
	private User currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		// 注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_main);
		initView();
		registerListener();
		checkVersion();
	}

	private void registerListener() {
		rz.setOnClickListener(this);
		jj.setOnClickListener(this);
		brz.setOnClickListener(this);
		shc.setOnClickListener(this);
		jhc.setOnClickListener(this);
		sj.setOnClickListener(this);
		zj.setOnClickListener(this);
		sz.setOnClickListener(this);
		oder.setOnClickListener(this);
		user.setOnClickListener(this);
		more.setOnClickListener(this);

	}

	private void initView() {
		rz = (ImageButton) findViewById(R.id.rz);
		brz = (ImageButton) findViewById(R.id.brz);
		sz = (ImageButton) findViewById(R.id.sz);
		jj = (ImageButton) findViewById(R.id.jj);
		sj = (ImageButton) findViewById(R.id.sj);
		jhc = (ImageButton) findViewById(R.id.jhc);
		shc = (ImageButton) findViewById(R.id.shc);
		zj = (ImageButton) findViewById(R.id.zj);
		more = (ImageButton) findViewById(R.id.more);

		oder = (Button) findViewById(R.id.order);
		user = (Button) findViewById(R.id.user);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order:
			// When no user is cached, isLogin has already started LoginActivity, so nothing more
			// happens here.
			if (isLogin()) {
				gotoActivity(OrderListActivity.class);
			}
			break;
		case R.id.user:
			// The user and more buttons both open MyAccountActivity and finish this screen;
			// MyAccountActivity returns by starting MainActivity again.
			if (isLogin()) {
				gotoActivity(MyAccountActivity.class);
				finish();
			}
			break;
		case R.id.rz:
			gotoActivity(RZActivity.class);
			break;
		case R.id.brz:
			gotoActivity(BRZActivity.class);
			break;
		case R.id.sz:
			gotoActivity(SZActivity.class);
			break;
		case R.id.jj:
			gotoActivity(JJActivity.class);
			break;
		case R.id.sj:
			gotoActivity(SJActivity.class);
			break;
		case R.id.zj:
			gotoActivity(ZJActivity.class);
			break;
		case R.id.jhc:
			gotoActivity(JHCActivity.class);
			break;
		case R.id.shc:
			gotoActivity(SHCActivity.class);
			break;
		case R.id.more:
			if (isLogin()) {
				gotoActivity(MyAccountActivity.class);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Side effects: sets currentUser and, when it is null, starts LoginActivity. The key is the
	 * same one MyAccountActivity overwrites with null on logout.
	 */
	private boolean isLogin() {
		currentUser = (User) AppManager.getAppManager().getCacheByKey(
				"current_user_key");
		if (currentUser == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			// LoginActivity reads this value as "nomain" and forwards it to LoginService.
			intent.putExtra("nomain", 10000);
			startActivity(intent);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Starts at 0, so the first back press is always far more than 2000 ms later and only shows
	 * the toast.
	 */
	private long firstime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondtime = System.currentTimeMillis();
			// Example: presses at t and t+1500 ms exit; presses at t and t+2500 ms show the toast
			// again and reset firstime.
			if (secondtime - firstime > 2000) {
				Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
				firstime = System.currentTimeMillis();
				return true;
			} else {
				finish();
				// finish alone would leave the process running; System.exit ends it.
				System.exit(0);
			}

		}
		return super.onKeyDown(keyCode, event);
	}
	
	

	private void checkVersion() {
		if(AppManager.isFirst){
			HttpParams params = new HttpParams();
			params.put("", "");
			KJHttp kjhttp = new KJHttp();
			kjhttp.post("http://www.app-server.example/app/apk.php", params, new HttpCallBack() {
				@Override
				public void onPreStart() {
					super.onPreStart();
					KJLoger.debug("即将开始http请求");
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// Expects a JSON body whose "content" object holds "filename" (the package
					// URL) and "ver" (a version string).
					JSONObject jsonObject = JSON.parseObject(t);
					JSONObject json = jsonObject.getJSONObject("content");
					String url = json.getString("filename");
					String ver = json.getString("ver");
					System.out.println(url + ver);
					try {
						// 获取当前已安装的版本号
						PackageManager packageManager = MainActivity.this
								.getPackageManager();
						PackageInfo packInfo = packageManager.getPackageInfo(
								MainActivity.this.getPackageName(), 0);
						System.out.println(packInfo.versionName);

						// Any difference from the installed versionName triggers an update, not
						// only a newer one; for example "1.2" against "1.3" updates, and equal
						// strings skip it.
						if (!ver.equals(packInfo.versionName)
								&& url.endsWith(".apk") ) {
							UpdateManager updateManager = new UpdateManager(MainActivity.this);
							updateManager.checkUpdateInfo(url);
						}

					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					KJLoger.debug("请求成功:" + t.toString());

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					KJLoger.debug("出现异常:" + strMsg);
				}
			});
		}
		// Cleared as soon as the request is issued, not when it succeeds, so a failed check is not
		// retried by a later onCreate in the same process.
		AppManager.isFirst = false;

		
	}
	
	/**
	 * Shows a confirm dialog; the positive button opens url in the system browser activity, and
	 * the negative button only closes the dialog.
	 */
	public  void AlertUpdateDialog(Context context,  final String url){    
	      Dialog dialog = new AlertDialog.Builder(context).setTitle("版本更新")    
	    .setMessage("已有新版本，是否更新？")
	    .setPositiveButton("确定", new DialogInterface.OnClickListener() {    
	       public void onClick(DialogInterface dialog, int which) {    
	             
	             Intent intent =new Intent();    
	             intent.setAction("android.intent.action.VIEW");    
	             Uri content_url = Uri.parse(url);   
	             //调用系统原生浏览器的代码！    
	             intent.setClassName("com.android.browser",    "com.android.browser.BrowserActivity");
	             intent.setData(content_url);    
	            MainActivity.this.startActivity(intent);  
	        }    
	    }).setNegativeButton("取消",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}    
	    }).create();    
	      dialog.show();  
	   }    
}
