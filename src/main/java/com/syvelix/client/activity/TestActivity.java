/*
 * Shows a single SelfCarTypeView, built in code with a null attribute set, as the whole content of
 * the activity.
 */
package com.syvelix.client.activity;

import android.app.Activity;
import android.os.Bundle;

import com.syvelix.client.views.SelfCarTypeView;

public class TestActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SelfCarTypeView view = new SelfCarTypeView(TestActivity.this, null);
		setContentView(view);
	}
}
