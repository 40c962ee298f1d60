/*
 * Drives the self-drive booking through Robolectric against Backend, from the main screen's zj
 * button through the car list and confirmation to the success screen. setUp saves demo's
 * credentials and opens the booking form into zj. cars fills the dates, moves on to the car list
 * and lays out its rows, and confirm taps the first row, so the tests chain them as
 * confirm(cars(...)). The prices asserted follow from Backend's seed. Car 4 is the first Xi'an car
 * offering business 8, and its shop price is 260 × 90 / 100 = 234.
 */
package com.syvelix.client;

import static com.syvelix.client.StartLoginRegistTest.emptyReply;
import static com.syvelix.client.StartLoginRegistTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.syvelix.client.activity.ConfirmSuccessActivity;
import com.syvelix.client.activity.ZJActivity;
import com.syvelix.client.adapter.SelfCarAdapter;
import com.syvelix.client.model.Order;
import com.syvelix.client.views.SelfCarTypeSelectView;

import backend.Backend;
import backend.Host;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Self-drive booking, everyday prices, invoice; the 24-hour minimum. */
@RunWith(RobolectricTestRunner.class)
public class SelfDriveTest {
	/**
	 * The screen opened by the zj click in setUp; every test starts from it, directly or through
	 * cars.
	 */
	Activity zj;

	@Before
	public void setUp() {
		Host.boot();
		// These are the credentials of the user demo that Backend seeds.
		Host.save("demo", "123456");
		Activity main = Host.launch();
		// The click must come after launch so that Host.next(main) returns the screen it opened.
		main.findViewById(R.id.zj).performClick();
		zj = Host.next(main);
	}

	/** Sets the dates unless null, clicks next and returns the filled car list. */
	ListView cars(String start, String end) {
		// With start null both dates keep the form's defaults; end is only written together with
		// start.
		if (start != null) {
			((TextView) zj.findViewById(R.id.tv_start_date)).setText(start);
			((TextView) zj.findViewById(R.id.tv_end_date)).setText(end);
		}
		zj.findViewById(R.id.id_btn_zjnext).performClick();
		// The car list lives on the screen the next button opened, not on zj.
		ListView list = Host.next(zj).findViewById(R.id.car_list);
		// Waits until the list has an adapter before its rows are laid out.
		Host.await(() -> list.getAdapter());
		// Robolectric lays out no list rows by itself; populateItems creates them so that
		// getChildAt(0) gives the first car's view.
		shadowOf(list).populateItems();
		return list;
	}

	/**
	 * Taps row 0, the first car Backend lists; the cast needs the list's context to be the
	 * Activity holding it.
	 */
	static Activity confirm(ListView cars) {
		shadowOf(cars).performItemClick(0);
		return Host.next((Activity) cars.getContext());
	}

	@Test
	public void selfDriveBooksWithReturnCityAndStore() {
		assertTrue(zj instanceof ZJActivity);
		Spinner backCity = zj.findViewById(R.id.sp_backCity), backStore = zj.findViewById(R.id.sp_backStore);
		// Waits for the return-city spinner to load and show its default, 西安.
		Host.await(() -> "西安".equals(String.valueOf(backCity.getSelectedItem())));
		// Index 0 is 上海, the first city Backend seeds; its stores 人民广场店 and 徐家汇店 then fill the
		// return-store spinner in that order.
		backCity.setSelection(0);
		Host.await(() -> "人民广场店".equals(String.valueOf(backStore.getSelectedItem())));
		assertEquals("徐家汇店", backStore.getAdapter().getItem(1).toString());
		// A pick-up store picked after another return city leaves the return store as chosen.
		Spinner takeStore = zj.findViewById(R.id.id_sp_zjmendian);
		// Index 1 of the pick-up stores is 小寨店, Backend's second Xi'an store.
		takeStore.setSelection(1);
		Host.await(() -> "小寨店".equals(String.valueOf(takeStore.getSelectedItem())));
		// Runs any selection callbacks still queued on the main looper, so a reset posted by the
		// pick-up change would show before the return store is read.
		ShadowLooper.idleMainLooper();
		assertEquals("人民广场店", backStore.getSelectedItem().toString());
		// An empty car-price reply must end in the network toast with no dialog showing; cars then
		// repeats the click and gets a normal reply.
		emptyReply("/app/car_type_price.php", () -> BookingChainTest.open(zj, R.id.id_btn_zjnext));
		ListView cars = cars(null, null);
		assertTrue(cars.getAdapter() instanceof SelfCarAdapter);
		assertTrue(cars.getChildAt(0) instanceof SelfCarTypeSelectView);
		Activity confirm = confirm(cars);
		// 234 is car 4's shop price for business 8 with no flight or train surcharge.
		assertEquals("234元", text(confirm, R.id.tv_totalFee));
		// A failed create-order call must leave the confirm screen usable, so the same button is
		// clicked again right after.
		emptyReply("/app/order_create.php", () -> confirm.findViewById(R.id.id_btn_next).performClick());
		confirm.findViewById(R.id.id_btn_next).performClick();
		Activity done = Host.next(confirm);
		assertTrue(done instanceof ConfirmSuccessActivity);
		// The order passed to the success screen carries Backend's amount. Up to 24 hours adds
		// nothing to 234, and the return point is written as city name plus store name.
		Order order = (Order) done.getIntent().getSerializableExtra("order");
		assertEquals("234", order.getOrder_amount());
		assertEquals("上海人民广场店", order.getAboard2());
	}

	/**
	 * Joins the text of every cell in row r, each followed by '|', so a row with the single cell
	 * 281 reads "281|"; every child of the row must be a TextView.
	 */
	static String row(TableLayout t, int r) {
		ViewGroup tr = (ViewGroup) t.getChildAt(r);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tr.getChildCount(); i++) {
			sb.append(((TextView) tr.getChildAt(i)).getText()).append('|');
		}
		return sb.toString();
	}

	@Test
	public void everydayPricesShowAWeekLaidTableAndHideOnLaterTap() {
		// 2030-01-02 is a Wednesday; the stand-in charges 1.2 times on weekends.
		ViewGroup car = (ViewGroup) cars("2030-01-02 10:00", "2030-01-06 10:00").getChildAt(0);
		ArrayList<View> found = new ArrayList<View>();
		// Collects the views whose text contains the everyday-price label inside the first car's
		// row; the first one is tapped below.
		car.findViewsWithText(found, "每日租金查询", View.FIND_VIEWS_WITH_TEXT);
		// The price table is the first child of the row's second child; it is looked up before the
		// tap so the same view is checked afterwards.
		TableLayout table = (TableLayout) ((ViewGroup) car.getChildAt(1)).getChildAt(0);
		found.get(0).performClick();
		// The table is filled from /app/everyday_price.php, so the test waits until it shows.
		Host.await(() -> table.getVisibility() == View.VISIBLE);
		// The table has a header and two week rows: Wednesday to Sunday runs past Saturday, so
		// Sunday starts a second row.
		assertEquals(3, table.getChildCount());
		assertEquals("日|一|二|三|四|五|六|", row(table, 0));
		// Columns before Wednesday are blank. Weekdays cost 234, and Saturday costs 234 × 1.2 =
		// 280.8, which Backend rounds to 281.
		assertEquals("  |  |  |234|234|234|281|", row(table, 1));
		assertEquals("281|", row(table, 2));
		// A second tap right after showing must leave the table open.
		found.get(0).performClick();
		assertEquals(View.VISIBLE, table.getVisibility());
		long shown = System.currentTimeMillis();
		// Only a tap made more than 2 s after the table showed closes it, so the wait counts wall
		// time from that moment.
		Host.await(() -> System.currentTimeMillis() - shown > 2000);
		found.get(0).performClick();
		assertEquals(View.GONE, table.getVisibility());
	}

	@Test
	public void invoiceFieldsAreCheckedThenGoWithTheOrder() {
		Activity confirm = confirm(cars(null, null));
		// toggleButton1 shows the invoice fields, which must then be filled before the order can
		// go on.
		confirm.findViewById(R.id.toggleButton1).performClick();
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.llyt_bill).getVisibility());
		confirm.findViewById(R.id.id_btn_next).performClick();
		// With all three fields empty, one toast names title, postcode and address together.
		assertEquals("发票抬头 邮编 或者地址不能为空！！！", ShadowToast.getTextOfLatestToast());
		((TextView) confirm.findViewById(R.id.et_invoicetitle)).setText("某公司");
		((TextView) confirm.findViewById(R.id.et_address)).setText("西安钟楼");
		((TextView) confirm.findViewById(R.id.et_postcode)).setText("71000");
		confirm.findViewById(R.id.id_btn_next).performClick();
		// Five digits pass the emptiness check but fail the six-digit rule, so emptiness is
		// checked first.
		assertEquals("请输入正确的六位数邮政编码！", ShadowToast.getTextOfLatestToast());
		((TextView) confirm.findViewById(R.id.et_postcode)).setText("710000");
		confirm.findViewById(R.id.id_btn_next).performClick();
		assertTrue(Host.next(confirm) instanceof ConfirmSuccessActivity);
		// createOrder copies inv_payee, address and zipcode into the stored order only when the
		// request carries them, so this shows the app sent all three.
		assertEquals("某公司|西安钟楼|710000", Backend.lastOrder().getString("inv_payee") + "|"
				+ Backend.lastOrder().getString("address") + "|" + Backend.lastOrder().getString("zipcode"));
	}

	@Test
	public void selfDriveChargesAtLeast24Hours() {
		// 10:00 to 20:00 is 10 hours, still charged as 24: the shop price 234 alone.
		assertEquals("234元", text(confirm(cars("2030-01-02 10:00", "2030-01-02 20:00")), R.id.tv_totalFee));
		// 10:00 to 16:00 the next day is 30 hours. The 6 hours past the minimum at car 4's
		// extra-hour fee of 25 give 234 + 150 = 384.
		assertEquals("384元", text(confirm(cars("2030-01-02 10:00", "2030-01-03 16:00")), R.id.tv_totalFee));
	}
}
