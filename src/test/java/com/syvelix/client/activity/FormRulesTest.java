/*
 * Checks the input rules the booking and account forms rely on: the static RegexUtils validators,
 * the date default and order check on the RZActivity form, and BaseActivity's hour counts. setUp
 * boots, saves demo's credentials and launches the main screen before any form is built.
 */
package com.syvelix.client.activity;

import static com.syvelix.client.utils.RegexUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.syvelix.client.R;
import com.syvelix.client.model.vo.OrderInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import backend.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The form rules: RegexUtils and BaseActivity's date helpers as the forms use them. */
@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {
	@Before
	public void setUp() {
		Host.boot();
		Host.save("demo", "123456");
		Host.launch();
	}

	@Test
	public void regexAcceptsAndRefuses() {
		// An email needs a name, an @ and a domain containing a dot; dots, dashes and plus signs
		// before the @ pass.
		assertTrue(checkEmail("li.si-1@mail.example.cn") && checkEmail("a+b@c.com"));
		assertFalse(checkEmail("li@") || checkEmail("li.example.com") || checkEmail("li@example"));
		// Mobiles are exactly 11 digits; a leading 13 or 19 passes, 12 does not.
		assertTrue(checkMobile("13912345678") && checkMobile("19900000000"));
		assertFalse(checkMobile("12912345678") || checkMobile("1391234567") || checkMobile("139123456789"));
		// checkPhone takes mobiles, and landlines whose area code starts with 0, with or without a
		// dash; a six-digit local part is too short.
		assertTrue(checkPhone("13912345678") && checkPhone("021-12345678") && checkPhone("05711234567"));
		assertFalse(checkPhone("21-12345678") || checkPhone("021-123456") || checkPhone("123"));
		// Identity numbers pass as 18 characters ending in a digit or lowercase x, or as 15
		// digits; 16 characters, an uppercase Y at the end and the empty string fail.
		assertTrue(checkIdCard("310101199001011234") && checkIdCard("31010119900101123x") && checkIdCard("310101900101123"));
		assertFalse(checkIdCard("3101011990010112") || checkIdCard("31010119900101123Y") || checkIdCard(""));
	}

	static TextView tv(RZActivity a, int id) {
		return (TextView) a.findViewById(id);
	}

	@Test
	public void formOpensTomorrowAtTenReturnFollowsAndEndMayNotPrecedeStart() {
		RZActivity rz = Robolectric.buildActivity(RZActivity.class).setup().get();
		// The default pick-up is tomorrow at 10:00 local time, formatted as yyyy-MM-dd.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 10:00",
				tv(rz, R.id.tv_getdate_rz).getText().toString());
		tv(rz, R.id.tv_getdate_rz).setText("2030-05-01 09:30");
		// Changing the pick-up text moves the return to exactly one day later.
		assertEquals("2030-05-02 09:30", tv(rz, R.id.tv_backdate_rz).getText().toString());
		tv(rz, R.id.et_upadd_rz).setText("人民广场");
		tv(rz, R.id.et_downadd_rz).setText("徐家汇");
		// A return one minute before pick-up is refused with a toast.
		tv(rz, R.id.tv_backdate_rz).setText("2030-05-01 09:29");
		rz.findViewById(R.id.id_btn_next).performClick();
		assertEquals("还车时间不能早于上车时间", ShadowToast.getTextOfLatestToast());
		// An equal time is accepted, so only a strictly earlier return fails.
		tv(rz, R.id.tv_backdate_rz).setText("2030-05-01 09:30");
		rz.findViewById(R.id.id_btn_next).performClick();
		// The intent is read from the shadow rather than followed; the OrderInfo it carries holds
		// the return time as end_at.
		Intent next = shadowOf(rz).getNextStartedActivity();
		assertEquals(SelectCarActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2030-05-01 09:30", ((OrderInfo) next.getSerializableExtra("orderInfo")).getEnd_at());
	}

	@Test
	public void useCarTimeCountsStartedHoursAndShowsDaysAndHours() {
		BaseActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Started hours are counted: 60 minutes is 1 hour, 61 minutes is 2.
		assertEquals(1, a.useCarTimeHours("2030-05-01 10:00", "2030-05-01 11:00"));
		assertEquals(2, a.useCarTimeHours("2030-05-01 10:00", "2030-05-01 11:01"));
		// With business "5", less than a day shows hours only, and 27.5 hours rounds up to 28,
		// shown as 1 day 4 hours; with "8", 48 hours is 2 days 0 hours.
		assertEquals("5小时", a.useCarTimeCount("2030-05-01 10:00", "2030-05-01 15:00", "5"));
		assertEquals("1天4小时", a.useCarTimeCount("2030-05-01 10:00", "2030-05-02 13:30", "5"));
		assertEquals("2天0小时", a.useCarTimeCount("2030-05-01 10:00", "2030-05-03 10:00", "8"));
		// With "7" the same 28 hours stay in hours.
		assertEquals("28小时", a.useCarTimeCount("2030-05-01 10:00", "2030-05-02 13:30", "7"));
	}
}
