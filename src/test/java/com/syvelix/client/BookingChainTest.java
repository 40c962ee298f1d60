/*
 * Drives each booking form end to end under Robolectric. logIn boots the host and reaches the main
 * menu, kept in the static menu that the one-argument open clicks on. A test fills a form, bill
 * taps next and the first car, and confirm submits the bill. confirm then reads the success screen
 * and checks it against the newest order in the user's order list. The helpers are static and
 * BookingRulesTest reuses them, so they assume logIn has run first.
 */
package com.syvelix.client;

import static com.syvelix.client.StartLoginRegistTest.emptyReply;
import static com.syvelix.client.StartLoginRegistTest.text;
import static com.syvelix.client.StartLoginRegistTest.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvelix.client.model.Order;

import backend.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Each booking form from the main menu on to the created order, as user demo. Each
 * form books across a carry of its end time (start + 4 h or + 2 h).
 */
@RunWith(RobolectricTestRunner.class)
public class BookingChainTest {
	/**
	 * Set anew by each logIn; the one-argument open clicks its buttons, so logIn must have run
	 * before it.
	 */
	static Activity menu;

	@Before
	public void setUp() {
		logIn();
	}

	/** Starts the app with demo's saved credentials, on to the main menu. */
	static void logIn() {
		Host.boot();
		Host.save("demo", "123456");
		menu = Host.launch();
	}

	static Activity open(int button) {
		return open(menu, button);
	}

	static Activity open(Activity from, int button) {
		from.findViewById(button).performClick();
		return Host.next(from);
	}

	/** The names a list or spinner shows, once it has them. */
	static String items(AdapterView<?> v) {
		// The adapter can arrive after a server reply, so Host.await is given a supplier of it
		// rather than a direct read.
		Adapter ad = Host.await(() -> v.getAdapter());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++) {
			// Commas go only between items: two stations give "上海站,虹桥站", and an empty adapter
			// gives an empty string.
			sb.append(ad.getItem(i)).append(i < ad.getCount() - 1 ? "," : "");
		}
		return sb.toString();
	}

	/** Next on the form, the car list (of that many cars), a tap on the first car: the bill. */
	static Activity bill(Activity form, int next, int cars) {
		form.findViewById(next).performClick();
		Activity select = Host.next(form);
		ListView list = (ListView) select.findViewById(R.id.id_lv_djListView);
		// The car count is checked before the tap, so a form that offers the wrong cars fails here
		// rather than on the bill.
		assertEquals(cars, Host.await(() -> list.getAdapter()).getCount());
		// Clicks position 0 without a row view, so the list's listener gets null for the view.
		list.performItemClick(null, 0, 0);
		return Host.next(select);
	}

	/** Confirms the bill; the success screen shows the newest order of the user's order list. */
	static Order confirm(Activity bill, String start, String end, String amount) {
		bill.findViewById(R.id.id_btn_next).performClick();
		// The group is taken now from the bill's next screen; its texts are read only after the
		// order list is open.
		ViewGroup lines = (ViewGroup) ((ViewGroup) Host.next(bill).findViewById(android.R.id.content)).getChildAt(0);
		// The list is opened from the static menu, not from the success screen, and its item 0 is
		// taken as the order just made.
		ListView list = (ListView) open(R.id.order).findViewById(R.id.listview);
		Order o = (Order) Host.await(() -> list.getAdapter()).getItem(0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.getChildCount(); i++) {
			// Every child is cast to TextView and followed by '|', so the expected string ends in
			// '|' too; a child that is not a TextView would throw ClassCastException.
			sb.append(((TextView) lines.getChildAt(i)).getText()).append('|');
		}
		assertEquals("订单提交成功|订单号: " + o.getOrder_sn() + "|车型: " + o.getGoods_name() + "|用车时间: " + start
				+ "|结束时间: " + end + "|金额: " + amount + "元|", sb.toString());
		// The amount must match the stored order as well as the screen.
		assertEquals(amount, o.getOrder_amount());
		return o;
	}

	/** Picks the city at that place in the form's city spinner; returns the second spinner's list. */
	static String pickCity(Activity form, int city, int aboards, int position) {
		// Android's own selection (the selected row laid out, its tag the city), not the host's
		// shortcut that tells the listener of no row
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// The property is cleared in finally, so later selections are not affected even if this
		// one throws.
		try {
			((AdapterView<?>) form.findViewById(city)).setSelection(position);
			// Runs the work the selection posted, such as refilling the second spinner, before
			// items reads it.
			ShadowLooper.idleMainLooper();
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
		return items((AdapterView<?>) form.findViewById(aboards));
	}

	@Test
	public void dailyRental() {
		Activity f = open(R.id.rz);
		type(f, R.id.et_upadd_rz, "人民广场");
		type(f, R.id.et_downadd_rz, "外滩");
		type(f, R.id.tv_getdate_rz, "2030-03-01 10:00");
		// Typing a start fills the end one day later, 10:00 to 10:00.
		assertEquals("2030-03-02 10:00", text(f, R.id.tv_backdate_rz));
		type(f, R.id.tv_backdate_rz, "2030-03-02 16:00");
		// The first tap runs while the car price request gets an empty reply; bill then taps next
		// again for the normal car list.
		emptyReply("/app/car_type_price.php", () -> open(f, R.id.id_btn_next));
		Activity bill = bill(f, R.id.id_btn_next, 3);
		// 30 h: one day of 8 h and 22 extra hours at 30
		assertEquals("960 元", text(bill, R.id.tv_feiyongtotal_bill));
		// The shown time splits the same 30 h as 24 + 6.
		assertEquals("1天6小时", text(bill, R.id.tv_bill_alltime));
		emptyReply("/app/order_create.php", () -> bill.findViewById(R.id.id_btn_next).performClick());
		Order o = confirm(bill, "2030-03-01 10:00", "2030-03-02 16:00", "960");
		// Business id 5 marks a daily rental; aboard and aboard2 keep the typed pick-up and
		// drop-off places.
		assertEquals("5|人民广场|外滩", o.getBusiness_id() + "|" + o.getAboard() + "|" + o.getAboard2());
	}

	@Test
	public void halfDayEndsFourHoursLaterAcrossTheMonth() {
		Activity f = open(R.id.brz);
		type(f, R.id.et_upcaradd_half, "人民广场");
		type(f, R.id.et_downcaradd_half, "外滩");
		// 22:00 on the 31st plus 4 h carries both day and month: the end is 02:00 on February 1.
		type(f, R.id.tv_date_half, "2030-01-31 22:00");
		Activity bill = bill(f, R.id.btn_next_half, 3);
		assertEquals("180 元", text(bill, R.id.tv_feiyongtotal_bill));
		Order o = confirm(bill, "2030-01-31 22:00", "2030-02-01 02:00", "180");
		// Half-day rental is business id 6.
		assertEquals("6|人民广场|外滩", o.getBusiness_id() + "|" + o.getAboard() + "|" + o.getAboard2());
	}

	@Test
	public void hourlyRentalBillsHoursTimesShopPrice() {
		Activity f = open(R.id.sz);
		type(f, R.id.et_upadd_sz, "人民广场");
		type(f, R.id.et_downadd_sz, "外滩");
		type(f, R.id.tv_getdate_sz, "2030-03-01 10:00");
		type(f, R.id.tv_backdate_sz, "2030-03-01 13:00");
		Activity bill = bill(f, R.id.btn_next_sz, 3);
		// 3 hours at 45 an hour gives 135.
		assertEquals("135 元", text(bill, R.id.tv_feiyongtotal_bill));
		assertEquals("3小时", text(bill, R.id.tv_bill_alltime));
		Order o = confirm(bill, "2030-03-01 10:00", "2030-03-01 13:00", "135");
		// Hourly rental is business id 7.
		assertEquals("7|人民广场|外滩", o.getBusiness_id() + "|" + o.getAboard() + "|" + o.getAboard2());
	}

	@Test
	public void airportPickUpEndsTwoHoursLaterIntoMay() {
		Activity f = open(R.id.jj);
		// Before any city is picked, the airport spinner lists the airports of the city selected
		// at start.
		assertEquals("浦东机场,虹桥机场", items((AdapterView<?>) f.findViewById(R.id.sp_takeairport_jj)));
		// Picking the city at position 1 leaves a single airport, which the order later carries as
		// both flight and aboard.
		assertEquals("咸阳机场", pickCity(f, R.id.sp_takecity_jj, R.id.sp_takeairport_jj, 1));
		type(f, R.id.et_airnum_jj, "MU2101");
		type(f, R.id.et_downadd_jj, "钟楼");
		type(f, R.id.tv_date_jj, "2030-04-30 23:00");
		// Only one car is offered for this airport.
		Activity bill = bill(f, R.id.btn_next_jj, 1);
		// 60% of 260, plus 40 at 咸阳机场
		assertEquals("196 元", text(bill, R.id.tv_feiyongtotal_bill));
		// 23:00 plus 2 h carries to 01:00 on May 1.
		Order o = confirm(bill, "2030-04-30 23:00", "2030-05-01 01:00", "196");
		// For a pick-up, aboard is the airport and aboard2 the typed place.
		assertEquals("1|咸阳机场|MU2101|咸阳机场|钟楼", o.getBusiness_id() + "|" + o.getFlight() + "|"
				+ o.getFlight_num() + "|" + o.getAboard() + "|" + o.getAboard2());
	}

	@Test
	public void airportDropOffEndsTwoHoursLaterIntoTheNextYear() {
		Activity f = open(R.id.sj);
		assertEquals("浦东机场,虹桥机场", items((AdapterView<?>) f.findViewById(R.id.sp_takeairport_sj)));
		assertEquals("咸阳机场", pickCity(f, R.id.sp_takecity_sj, R.id.sp_takeairport_sj, 1));
		type(f, R.id.et_airnum_sj, "MU2102");
		type(f, R.id.et_upcaradd_sj, "钟楼");
		// 23:30 on December 31 plus 2 h reaches 01:30 on January 1 of the next year.
		type(f, R.id.tv_date_sj, "2030-12-31 23:30");
		Activity bill = bill(f, R.id.btn_next_sj, 1);
		assertEquals("196 元", text(bill, R.id.tv_feiyongtotal_bill));
		Order o = confirm(bill, "2030-12-31 23:30", "2031-01-01 01:30", "196");
		// For a drop-off the places swap: aboard is the typed place and aboard2 the airport.
		assertEquals("2|咸阳机场|MU2102|钟楼|咸阳机场", o.getBusiness_id() + "|" + o.getFlight() + "|"
				+ o.getFlight_num() + "|" + o.getAboard() + "|" + o.getAboard2());
	}

	@Test
	public void trainPickUpEndsTwoHoursLaterOnALeapDay() {
		Activity f = open(R.id.jhc);
		// Picking the second city and then the first again checks that the station list follows
		// every change, not only the first one.
		assertEquals("西安北站", pickCity(f, R.id.sp_takecity_jhc, R.id.sp_taketrain_jhc, 1));
		assertEquals("上海站,虹桥站", pickCity(f, R.id.sp_takecity_jhc, R.id.sp_taketrain_jhc, 0));
		((AdapterView<?>) f.findViewById(R.id.sp_taketrain_jhc)).setSelection(1);
		type(f, R.id.et_trainnum_jhc, "G88");
		type(f, R.id.et_downadd_jhc, "外滩");
		type(f, R.id.tv_date_jhc, "2032-02-28 23:00");
		Activity bill = bill(f, R.id.btn_next_jhc, 2);
		// 50% of 300, nothing added at 虹桥站
		assertEquals("150 元", text(bill, R.id.tv_feiyongtotal_bill));
		// 2032 is a leap year, so 23:00 on February 28 plus 2 h lands on February 29.
		Order o = confirm(bill, "2032-02-28 23:00", "2032-02-29 01:00", "150");
		assertEquals("3|虹桥站|G88|虹桥站|外滩", o.getBusiness_id() + "|" + o.getTrain() + "|"
				+ o.getTrain_num() + "|" + o.getAboard() + "|" + o.getAboard2());
	}

	@Test
	public void trainDropOffEndsTwoHoursLaterIntoMarch() {
		Activity f = open(R.id.shc);
		assertEquals("西安北站", pickCity(f, R.id.sp_takecity_shc, R.id.sp_taketrain_shc, 1));
		assertEquals("上海站,虹桥站", pickCity(f, R.id.sp_takecity_shc, R.id.sp_taketrain_shc, 0));
		((AdapterView<?>) f.findViewById(R.id.sp_taketrain_shc)).setSelection(1);
		type(f, R.id.et_trainnum_shc, "G89");
		type(f, R.id.et_up_shc, "外滩");
		// 2031 is not a leap year, so the same 2 h from February 28 carries into March 1.
		type(f, R.id.tv_date_shc, "2031-02-28 23:00");
		Activity bill = bill(f, R.id.btn_next_shc, 2);
		assertEquals("150 元", text(bill, R.id.tv_feiyongtotal_bill));
		Order o = confirm(bill, "2031-02-28 23:00", "2031-03-01 01:00", "150");
		// Train drop-off is id 4, with the typed place first and the station second.
		assertEquals("4|虹桥站|G89|外滩|虹桥站", o.getBusiness_id() + "|" + o.getTrain() + "|"
				+ o.getTrain_num() + "|" + o.getAboard() + "|" + o.getAboard2());
	}
}
