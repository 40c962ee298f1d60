/*
 * Home screen with four service tiles, of which only the appointment tile and the service-phone
 * text get click handlers. The tile opens MainActivity, the phone text starts a direct call, and
 * pressing back twice within two seconds ends the process.
 */
package com.syvelix.client.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelix.client.R;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rlCallCar;
	private RelativeLayout rlDrunkReplace;
	private RelativeLayout rlShareCar;
	private RelativeLayout  rlAppointCar;
	private TextView tvServicePhone;

	private void init() {
		rlCallCar = (RelativeLayout) findViewById(R.id.rl_CallCar);
		rlAppointCar = (RelativeLayout) findViewById(R.id.rl_AppointCar);
		rlShareCar = (RelativeLayout) findViewById(R.id.rl_ShareCar);
		rlDrunkReplace = (RelativeLayout) findViewById(R.id.rl_DrunkReplace);
		tvServicePhone = (TextView) findViewById(R.id.tvServicePhone);
	}

	/**
	 * rlCallCar, rlShareCar and rlDrunkReplace are found in init but get no listener, so taps on
	 * them do nothing here.
	 */
	private void registerView() {
		rlAppointCar.setOnClickListener(this);
		tvServicePhone.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Window features have to be requested before setContentView, so this call must stay above
	    // it.
	    requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_home);
		init();
		registerView();
	}

	/**
	 * Time of the last back press that showed the hint; it starts at 0, so the first press always
	 * shows the hint.
	 */
	private long firstime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondtime = System.currentTimeMillis();
			// Example: presses 1500 ms apart exit the app, while presses 2500 ms apart just show
			// the hint again and restart the window.
			if (secondtime - firstime > 2000) {
				Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
				firstime = System.currentTimeMillis();
				return true;
			} else {
				finish();
				System.exit(0);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_AppointCar:
			Log.i("info", "点击了");
			Intent i1 = new Intent(this, MainActivity.class);
			startActivity(i1);
			break;
		case R.id.tvServicePhone:
			Intent i = new Intent();  
		    // ACTION_CALL dials at once instead of opening the dialer, which on Android requires
		    // the CALL_PHONE permission.
		    i.setAction(Intent.ACTION_CALL);  
		    i.setData(Uri.parse("tel:"+"4000-00-0000"));
		    startActivity(i);
			break;
		default:
			break;
		}
	}
}
