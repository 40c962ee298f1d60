/*
 * Shared parent for the app's screens, giving toasts, date arithmetic, a wheel-based date-time
 * picker, a login gate and screen navigation. Every date string it writes or parses uses PATTERN
 * with the China locale, so picker output, offsetDate results and the inputs to Validate,
 * useCarTimeHours and useCarTimeCount share one shape. useCarTimeCount builds on useCarTimeHours
 * and looks the business up in the AppManager cache, so that list must be cached before it runs.
 * isLogin checks only the cached current user and opens LoginActivity when it is absent.
 */
package com.syvelix.client.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelix.client.app.AppManager;
import com.syvelix.client.wheelview.NumericWheelAdapter;
import com.syvelix.client.wheelview.OnWheelChangedListener;
import com.syvelix.client.wheelview.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 各页面的公共父类：提示、时间处理、登录检查和页面跳转
 */
public class BaseActivity extends Activity {

	private static final String PATTERN = "yyyy-MM-dd HH:mm";

	protected void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 当前时间加上偏移量, 格式 yyyy-MM-dd HH:mm
	 */
	protected String offsetDate(int years, int months, int days, int hours, int minutes) {
		// Calendar.add carries overflow into larger fields, so adding 90 minutes at 23:00 gives
		// 00:30 on the next day.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, years);
		c.add(Calendar.MONTH, months);
		c.add(Calendar.DATE, days);
		c.add(Calendar.HOUR_OF_DAY, hours);
		c.add(Calendar.MINUTE, minutes);
		return new SimpleDateFormat(PATTERN, Locale.CHINA).format(c.getTime());
	}

	/**
	 * 从现在到明天h点需要加的小时数(分钟另减 getCurrentMinute())
	 */
	protected int getCurrentHourToTomorrow(int h) {
		// Example: at 15:40 with h = 9 this gives 24 - 15 + 9 = 18; adding 18 hours and
		// subtracting getCurrentMinute() (40) in offsetDate lands on 09:00 tomorrow.
		return 24 - Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + h;
	}

	protected int getCurrentMinute() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

	/**
	 * 弹出日期时间选择框, 确定后把 yyyy-MM-dd HH:mm 写入tv
	 */
	protected void showDateTimePicker(final TextView tv) {
		Calendar c = Calendar.getInstance();
		try {
			// Empty or malformed text throws ParseException and leaves c at the current time,
			// which the wheels then start from.
			c.setTime(new SimpleDateFormat(PATTERN, Locale.CHINA).parse(tv.getText().toString()));
		} catch (ParseException e) {
			// 没有日期时从现在开始
		}
		// 年份从今年起, 当前项为框里的年份
		final int startYear = Calendar.getInstance().get(Calendar.YEAR);
		// Wheel indexes are zero-based offsets from each adapter's first value: year minus
		// startYear, Calendar.MONTH as is (0 is January, shown as 01), and day of month minus one.
		final WheelView year = wheel(new NumericWheelAdapter(startYear, startYear + 10), c.get(Calendar.YEAR) - startYear);
		final WheelView month = wheel(new NumericWheelAdapter(1, 12, "%02d"), c.get(Calendar.MONTH));
		final WheelView day = wheel(new NumericWheelAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"),
				c.get(Calendar.DAY_OF_MONTH) - 1);
		final WheelView hour = wheel(new NumericWheelAdapter(0, 23, "%02d"), c.get(Calendar.HOUR_OF_DAY));
		final WheelView minute = wheel(new NumericWheelAdapter(0, 59, "%02d"), c.get(Calendar.MINUTE));
		// 年月变化时更新当月天数
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar m = Calendar.getInstance();
				m.clear();
				m.set(startYear + year.getCurrentItem(), month.getCurrentItem(), 1);
				int max = m.getActualMaximum(Calendar.DAY_OF_MONTH);
				// Keeps the chosen day inside the new month: index 30 (day 31) moving to a 30-day
				// month becomes index 29, day 30.
				int d = Math.min(day.getCurrentItem(), max - 1);
				day.setAdapter(new NumericWheelAdapter(1, max, "%02d"));
				day.setCurrentItem(d);
			}
		};
		year.addChangingListener(listener);
		month.addChangingListener(listener);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		for (WheelView w : new WheelView[] { year, month, day, hour, minute }) {
			layout.addView(w, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		new AlertDialog.Builder(this).setTitle("选择时间").setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reads the label text of each wheel, so "%02d" pads month, day, hour and
						// minute to two digits and the result parses again with PATTERN.
						tv.setText(item(year) + "-" + item(month) + "-" + item(day) + " "
								+ item(hour) + ":" + item(minute));
					}
				}).setNegativeButton("取消", null).show();
	}

	private WheelView wheel(NumericWheelAdapter adapter, int current) {
		WheelView w = new WheelView(this);
		w.setAdapter(adapter);
		w.setCurrentItem(current);
		return w;
	}

	private static String item(WheelView w) {
		return w.getAdapter().getItem(w.getCurrentItem());
	}

	/**
	 * 还车时间不能早于上车时间(相等可以)
	 */
	protected boolean Validate(String start, String end) {
		SimpleDateFormat sdf = new SimpleDateFormat(PATTERN, Locale.CHINA);
		try {
			if (sdf.parse(end).before(sdf.parse(start))) {
				toast("还车时间不能早于上车时间");
				return false;
			}
			return true;
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 未登录时跳到登录页并返回false
	 */
	protected boolean isLogin(Context context) {
		// Only the presence of this cache entry is checked; its value is not inspected.
		if (AppManager.getAppManager().getCacheByKey("current_user_key") == null) {
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("nomain", 1);
			context.startActivity(intent);
			return false;
		}
		return true;
	}

	protected void gotoActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * 用车小时数, 不足一小时按一小时算
	 */
	protected int useCarTimeHours(String start, String end) {
		SimpleDateFormat sdf = new SimpleDateFormat(PATTERN, Locale.CHINA);
		try {
			Date s = sdf.parse(start);
			Date e = sdf.parse(end);
			// Dividing by 3600000.0 keeps the fraction for ceil: 08:00 to 10:01 is 121 minutes,
			// 2.0167 hours, which rounds up to 3.
			return (int) Math.ceil((e.getTime() - s.getTime()) / 3600000.0);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 总用车时间文字: 时租为"N小时", 其他为"D天H小时"
	 */
	protected String useCarTimeCount(String start, String end, String business_id) {
		int h = useCarTimeHours(start, end);
		String name = AppManager.getAppManager().getBussinessByIdFromCache(Integer.parseInt(business_id)).getName();
		// Hourly rentals and spans under a day stay in hours; otherwise 50 hours gives "2天2小时".
		if ("时租".equals(name) || h < 24) {
			return h + "小时";
		}
		return h / 24 + "天" + h % 24 + "小时";
	}
}
