/*
 * Store map screen: onCreate builds one TextView holding the page title and sets it as the whole
 * content view.
 */
package com.syvelix.client.activity;

// 百度地图渲染库无法获得, 这里只是地图页的替身: 显示一行文字, 没有地图

import android.os.Bundle;
import android.widget.TextView;

/**
 * 门店地图页
 */
public class BaiDuMapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText("门店地图");
		setContentView(tv);
	}
}
