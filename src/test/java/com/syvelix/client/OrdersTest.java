/*
 * Checks the order list, the order detail, and the paging and merging of list pages against the
 * backend. Each test runs with its own new user and orders booked through ApiClient. setUp
 * registers and logs in the user, book creates orders, and openList opens the list from the main
 * menu. tap opens an order's detail from a list position. Orders come back newest first, so an
 * order's list index counts back from the last one booked.
 */
package com.syvelix.client;

import static com.syvelix.client.StartLoginRegistTest.emptyReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvelix.client.activity.ConfirmSuccessActivity;
import com.syvelix.client.activity.OrderDetailActivity;
import com.syvelix.client.activity.OrderListActivity;
import com.syvelix.client.api.ApiClient;
import com.syvelix.client.model.Order;
import com.syvelix.client.model.User;

import backend.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.aframe.http.KJStringParams;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The order list with its pages, the order detail, cancel and pay; the merge of pages. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	Activity main;
	/**
	 * Set by setUp and sent with every book call, so each test sees only its own orders.
	 */
	String userId;

	@Before
	public void setUp() throws Exception {
		Host.boot();
		// A fresh user of its own, registered through the app's ApiClient, logged in by the start.
		String name = "u" + System.nanoTime();
		KJStringParams p = new KJStringParams();
		p.put("username", name);
		p.put("password", "pw1");
		p.put("email", "a@b.cn");
		p.put("mobile_phone", "13900000000");
		User[] u = new User[1];
		ApiClient.regist(p, r -> u[0] = r.getRegUser());
		// The callback fills the slot later; await returns the user once it is there.
		userId = Host.await(() -> u[0]).getUser_id();
		// Saved credentials let launch log the new user in and reach the main menu.
		Host.save(name, "pw1");
		main = Host.launch();
	}

	/** Books an order for the user through the app's ApiClient: self-drive unless kv says other. */
	Order book(String... kv) throws Exception {
		KJStringParams p = new KJStringParams();
		String[] base = {"user_id", userId, "city_id", "1", "business_id", "8", "goods_id", "1",
				"start_at", "2030-01-02 10:00", "end_at", "2030-01-03 10:00", "aboard", "人民广场店", "aboard2", "徐家汇店"};
		// base is put first and kv after it; kv must come in key, value pairs, since an odd length
		// throws at a[i + 1].
		for (String[] a : new String[][] {base, kv}) {
			for (int i = 0; i < a.length; i += 2) {
				p.put(a[i], a[i + 1]);
			}
		}
		Order[] o = new Order[1];
		// creteOrder reports the created order through its callback, and book waits for it so the
		// order exists before any list opens.
		ApiClient.creteOrder(p, r -> o[0] = r.getCreateOrder());
		return Host.await(() -> o[0]);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	Activity openList() {
		main.findViewById(R.id.order).performClick();
		return Host.next(main);
	}

	static ListView listOf(Activity a) {
		return a.findViewById(R.id.listview);
	}

	static Activity tap(ListView lv, int position) {
		// Items are laid out first so the click has a row to land on.
		shadowOf(lv).populateItems();
		shadowOf(lv).performItemClick(position);
		// The detail is the activity started from the list's own activity.
		return Host.next((Activity) lv.getContext());
	}

	@Test
	public void ordersShowPlaceholderThenPagesOnPullAndOpenOne() throws Exception {
		Activity empty = openList();
		// Before any order is booked, the list shows its empty placeholder.
		Host.await(() -> empty.findViewById(R.id.ll_noorderlayout).getVisibility() == View.VISIBLE);
		for (int i = 0; i < 21; i++) {
			book();
		}
		OrderListActivity list = (OrderListActivity) openList();
		ListView lv = listOf(list);
		// 21 orders are booked but 20 shown: the first page holds 20.
		assertEquals(20, Host.await(() -> lv.getAdapter()).getCount());
		// A refresh with an empty reply comes first; the second refresh adds the 21st order.
		emptyReply("/app/order_list.php", list::onRefresh);
		list.onRefresh();
		Host.await(() -> lv.getAdapter().getCount() == 21);
		Order second = (Order) lv.getAdapter().getItem(1);
		Activity detail = tap(lv, 1);
		assertTrue(detail instanceof OrderDetailActivity);
		// The detail shows the order number of the tapped row.
		assertEquals(second.getOrder_sn(), text(detail.getWindow().getDecorView(), R.id.order_num));
	}

	@Test
	public void detailShowsRowsByBusinessAndPayOpensConfirmation() throws Exception {
		// Booked oldest first, so the list reads self-drive, train, flight at positions 0, 1 and
		// 2.
		book("business_id", "1", "flight", "11", "flight_num", "MU5101");
		book("business_id", "3", "train", "13", "train_num", "G2");
		book();
		ListView lv = listOf(openList());
		Host.await(() -> lv.getAdapter());
		Activity self = tap(lv, 0);
		View train = tap(lv, 1).getWindow().getDecorView();
		View flight = tap(lv, 2).getWindow().getDecorView();
		// Self-drive hides both the flight and the train rows; each other business hides only the
		// row it lacks.
		assertEquals(View.GONE, self.findViewById(R.id.tr_flight).getVisibility());
		assertEquals(View.GONE, self.findViewById(R.id.tr_train).getVisibility());
		assertEquals(View.GONE, train.findViewById(R.id.tr_flight).getVisibility());
		assertEquals("上海站 G2", text(train, R.id.train) + " " + text(train, R.id.train_num));
		assertEquals(View.GONE, flight.findViewById(R.id.tr_train).getVisibility());
		assertEquals("浦东机场 MU5101", text(flight, R.id.airline) + " " + text(flight, R.id.flight_num));
		self.findViewById(R.id.btn_pay).performClick();
		assertTrue(Host.next(self) instanceof ConfirmSuccessActivity);
		// Paying finishes the detail as the confirmation opens.
		assertTrue(self.isFinishing());
	}

	@Test
	public void cancelReloadsItsPageInPlaceAndNewOrdersGoOnTop() throws Exception {
		for (int i = 0; i < 21; i++) {
			book();
		}
		main.findViewById(R.id.order).performClick();
		// A controller built from the intent the menu started lets the test stop, restart and
		// resume the list itself.
		ActivityController<OrderListActivity> c = Robolectric.buildActivity(OrderListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		ListView lv = listOf(c.get());
		Host.await(() -> lv.getAdapter());
		c.get().onRefresh();
		Host.await(() -> lv.getAdapter().getCount() == 21);
		Order cancelled = (Order) lv.getAdapter().getItem(1);
		Activity detail = tap(lv, 1);
		// The list is stopped while the detail is on top, and a new order is booked meanwhile.
		c.pause().stop();
		Order fresh = book();
		detail.findViewById(R.id.btn_cancel).performClick();
		Host.await(() -> detail.isFinishing());
		// Cancelling finishes the detail with result code 1002, which the test then delivers to
		// the list by hand.
		assertEquals(1002, shadowOf(detail).getResultCode());
		shadowOf(c.get()).receiveResult(detail.getIntent(), 1002, shadowOf(detail).getResultIntent());
		c.restart().resume();
		// After resuming the list holds 22 items: the 21 plus the new order.
		Host.await(() -> lv.getAdapter().getCount() == 22);
		assertEquals(fresh.getOrder_sn(), ((Order) lv.getAdapter().getItem(0)).getOrder_sn());
		// The new order sits at index 0, so the cancelled one moved from 1 to 2 and is now shown
		// as cancelled.
		assertEquals(cancelled.getOrder_sn(), ((Order) lv.getAdapter().getItem(2)).getOrder_sn());
		assertEquals("已取消", text(lv.getAdapter().getView(2, null, lv), R.id.tv_order_status_item));
	}
}
