/*
 * Checks the rules enforced by the booking forms, the bill's invoice fields and the date-time
 * picker. It reuses BookingChainTest's static helpers after its logIn. A broken rule is read as
 * the toast that toastAfter returns for a tap. A passing form goes on to the bill, to the login,
 * or to the backend's last stored order.
 */
package com.syvelix.client;

import static com.syvelix.client.BookingChainTest.bill;
import static com.syvelix.client.BookingChainTest.open;
import static com.syvelix.client.StartLoginRegistTest.text;
import static com.syvelix.client.StartLoginRegistTest.toastAfter;
import static com.syvelix.client.StartLoginRegistTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.syvelix.client.activity.LoginActivity;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.wheelview.WheelView;

import backend.Backend;
import backend.Host;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rules of the booking forms, the invoice and the date-time picker, as user demo. */
@RunWith(RobolectricTestRunner.class)
public class BookingRulesTest {
	@Before
	public void setUp() {
		BookingChainTest.logIn();
	}

	@Test
	public void dayRentalBillsEightHoursAtLeastThenADayAndExtraHours() {
		Activity f = open(R.id.rz);
		type(f, R.id.et_upadd_rz, "人民广场");
		type(f, R.id.et_downadd_rz, "外滩");
		type(f, R.id.tv_getdate_rz, "2030-03-01 10:00");
		type(f, R.id.tv_backdate_rz, "2030-03-01 16:00");
		// Six hours still bill the 8 h minimum of 300.
		Activity six = bill(f, R.id.id_btn_next, 3);
		assertEquals("300 元", text(six, R.id.tv_feiyongtotal_bill));
		assertEquals("6小时", text(six, R.id.tv_bill_alltime));
		// On the same form, the end moves to 20:00: 10 h is 300 plus 2 extra hours at 30, so 360.
		type(f, R.id.tv_backdate_rz, "2030-03-01 20:00");
		assertEquals("360 元", text(bill(f, R.id.id_btn_next, 3), R.id.tv_feiyongtotal_bill));
	}

	@Test
	public void formRefusesEmptyFieldSoonStartEndBeforeStartAndNoLogin() {
		Activity f = open(R.id.rz);
		assertEquals("用车或结束时间  上车或下车地点不能为空！！！", toastAfter(f, R.id.id_btn_next));
		type(f, R.id.et_upadd_rz, "人民广场");
		type(f, R.id.et_downadd_rz, "外滩");
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// A start only 3 h ahead, formatted like the field, falls short of the 4 h lead the form
		// asks for.
		type(f, R.id.tv_getdate_rz, fmt.format(new Date(System.currentTimeMillis() + 3 * 3600000)));
		assertEquals("请选择当前时间往后4小时！！！", toastAfter(f, R.id.id_btn_next));
		type(f, R.id.tv_getdate_rz, "2030-03-02 10:00");
		// The start is moved far ahead so the lead check passes and only the end-before-start rule
		// can fail.
		type(f, R.id.tv_backdate_rz, "2030-03-01 10:00");
		assertEquals("还车时间不能早于上车时间", toastAfter(f, R.id.id_btn_next));
		type(f, R.id.tv_backdate_rz, "2030-03-02 18:00");
		// Dropping the cached user makes the next tap go to the login instead of the car list,
		// with a nonzero nomain extra.
		AppManager.getAppManager().addCache("current_user_key", null);
		f.findViewById(R.id.id_btn_next).performClick();
		Intent login = shadowOf(f).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getIntExtra("nomain", 0) != 0);
		// The hourly form, opened while logged out, also sends its next tap to the login.
		Activity sz = open(R.id.sz);
		type(sz, R.id.et_upadd_sz, "人民广场");
		type(sz, R.id.et_downadd_sz, "外滩");
		sz.findViewById(R.id.btn_next_sz).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(sz).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void invoiceFieldsShowCheckAndGoWithTheOrder() {
		Activity f = open(R.id.brz);
		type(f, R.id.et_upcaradd_half, "人民广场");
		type(f, R.id.et_downcaradd_half, "外滩");
		Activity bill = bill(f, R.id.btn_next_half, 3);
		View fields = bill.findViewById(R.id.id_ll_confirm_enable);
		// The invoice fields stay hidden until toggleButton1 is tapped.
		assertEquals(View.GONE, fields.getVisibility());
		bill.findViewById(R.id.toggleButton1).performClick();
		assertEquals(View.VISIBLE, fields.getVisibility());
		type(bill, R.id.et_confirmbill_taitou, "某某公司");
		// With only the title typed, the missing address and postcode refuse the order.
		assertEquals("发票抬头 邮编 或者地址不能为空！！！", toastAfter(bill, R.id.id_btn_next));
		type(bill, R.id.et_confirmbill_address, "南京路1号");
		type(bill, R.id.et_confirmbill_bianma, "20000");
		// A five-digit postcode is refused; it must have six digits.
		assertEquals("请输入正确的六位数邮政编码！", toastAfter(bill, R.id.id_btn_next));
		type(bill, R.id.et_confirmbill_bianma, "200001");
		bill.findViewById(R.id.id_btn_next).performClick();
		Host.next(bill);
		// The order as the backend last received it carries the invoice fields and the user's name
		// and mobile.
		JSONObject o = Backend.lastOrder();
		assertEquals("某某公司|南京路1号|200001|张三|13800138000", o.getString("inv_payee") + "|" + o.getString("address")
				+ "|" + o.getString("zipcode") + "|" + o.getString("consignee") + "|" + o.getString("mobile"));
	}

	@Test
	public void everyDateFieldOpensThePickerAndTakesThePickedTime() {
		int[][] fields = {{R.id.rz, R.id.tv_getdate_rz}, {R.id.rz, R.id.tv_backdate_rz}, {R.id.brz, R.id.tv_date_half},
				{R.id.sz, R.id.tv_getdate_sz}, {R.id.sz, R.id.tv_backdate_sz}, {R.id.jj, R.id.tv_date_jj},
				{R.id.sj, R.id.tv_date_sj}, {R.id.jhc, R.id.tv_date_jhc}, {R.id.shc, R.id.tv_date_shc}};
		for (int[] field : fields) {
			Activity f = open(field[0]);
			// Each field first gets a known date, so the picker opens on 2030.
			type(f, field[1], "2030-05-20 10:00");
			f.findViewById(field[1]).performClick();
			AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(picker.isShowing());
			ViewGroup wheels = (ViewGroup) shadowOf(picker).getView();
			// The year wheel opens on the field's year and also offers the years before it, from this one.
			WheelView year = (WheelView) wheels.getChildAt(0);
			assertEquals("2030", year.getAdapter().getItem(year.getCurrentItem()));
			// Index 0 is the current year, as the final check shows.
			year.setCurrentItem(0);
			((WheelView) wheels.getChildAt(3)).setCurrentItem(15);
			((WheelView) wheels.getChildAt(4)).setCurrentItem(30);
			// Wheels 3 and 4 are hour and minute: 15 and 30 give 15:30, while the untouched month
			// and day stay 05-20.
			picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs the posted main-thread work so the field holds the picked text before it is
			// read.
			ShadowLooper.idleMainLooper();
			assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "-05-20 15:30", text(f, field[1]));
		}
	}
}
