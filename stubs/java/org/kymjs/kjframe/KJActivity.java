// Stand-in for org.kymjs.kjframe's KJActivity: only the members this app calls.
package org.kymjs.kjframe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import java.lang.reflect.Field;
import org.kymjs.kjframe.ui.BindView;

public abstract class KJActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRootView();
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				widgetClick(v);
			}
		};
		for (Class<?> c = getClass(); c != KJActivity.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				BindView bind = f.getAnnotation(BindView.class);
				if (bind == null) {
					continue;
				}
				View view = findViewById(bind.id());
				try {
					f.setAccessible(true);
					f.set(this, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				if (bind.click()) {
					view.setOnClickListener(click);
				}
			}
		}
		initData();
		initWidget();
	}

	public abstract void setRootView();

	public void widgetClick(View v) {
	}

	public void initData() {
	}

	public void initWidget() {
	}

	public void showActivity(Activity from, Class<?> cls) {
		from.startActivity(new Intent(from, cls));
	}
}
