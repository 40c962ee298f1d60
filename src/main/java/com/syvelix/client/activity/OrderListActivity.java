/*
 * Loads the current user's orders page by page from the server and merges them into one list keyed
 * by order number. When the first page is empty, it shows an empty-state layout instead of the
 * list. refurbish clears the page buffer and calls getOrderList, whose callback onGetOrderList
 * merges the page through addDataToAllList and rebuilds the adapter. onResume, onStop and
 * onActivityResult share the result and resultPage flags to decide whether returning from
 * OrderDetailActivity reloads. Code 1002 reloads the page that holds the cancelled order, and
 * other results do not reload.
 */
package com.syvelix.client.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelix.client.R;
import com.syvelix.client.adapter.OrderListAdapter;
import com.syvelix.client.api.ApiClient;
import com.syvelix.client.api.LogicProccessor;
import com.syvelix.client.app.AppException;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.Order;
import com.syvelix.client.model.User;
import com.syvelix.client.utils.L;
import com.syvelix.client.views.DialogView;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.aframe.http.KJStringParams;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.widget.KJSwipeRefreshLayout;

/**
 * 订单列表
 */
public class OrderListActivity extends KJActivity implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	@BindView(id = R.id.ll_noorderlayout)
	private LinearLayout noOrderLayout;
	@BindView(id = R.id.listview)
	private ListView mList;

	@BindView(id = R.id.listpull)
	private KJSwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Holds only the most recently fetched page; each response replaces it, and it is cleared
	 * before each request.
	 */
	private List<Order> list = new ArrayList<Order>();

	/**
	 * Orders gathered across pages in display order; both the adapter and onItemClick index into
	 * it.
	 */
	private List<Order> allList = new ArrayList<Order>();

	/**
	 * Next page to request, counted from 1. addDataToAllList increments it after each response,
	 * and onDestroy resets it.
	 */
	private int page = 1;
	@BindView(id = R.id.id_tv_toptext)
	private TextView tv_toptext;
	@BindView(id = R.id.id_ib_topback, click = true)
	private ImageButton ibtn_back;

	private Dialog pd;
	private int maxPage;
	/**
	 * Position of the tapped order in allList, counted from 1; used with allList's size to work
	 * out which page to reload after a cancel.
	 */
	private int indexOfAllList;

	/**
	 * True means the next onResume should not reload; onStop sets it and onResume clears it.
	 */
	private boolean result = false;

	private boolean resulthome = true;
	/**
	 * Set by a 1002 result so that onResume reloads refurbishPage instead of the next page.
	 */
	private boolean resultPage;
	private int refurbishPage;

	@Override
	public void setRootView() {
		setContentView(R.layout.order_list1);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		pd = DialogView.createLoadingDialog(this, "正在努力加载中~");
		mList.setOnItemClickListener(this);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		tv_toptext.setText("订单列表");
		mSwipeRefreshLayout.setColorSchemeResources(
				R.color.swiperefresh_color1, R.color.swiperefresh_color2,
				R.color.swiperefresh_color3, R.color.swiperefresh_color4);

		// 列表滚动到顶部时才允许下拉刷新
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// ---------默认状态
					if (mList.getFirstVisiblePosition() == 0) {
						setListCanPull();
					} else
						setListNotPull();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// ---------列表滑动状态
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// ---------惯性运动
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	@Override
	public void onRefresh() {
		// The spinner is cleared right after the request is issued. The loading dialog shown in
		// refurbish covers the wait until a response or a failure dismisses it.
		setSwipeRefreshLoadingState();
		refurbish();
		setSwipeRefreshLoadedState();
	}

	/**
	 * 设置刷新动画效果
	 */
	private void setSwipeRefreshLoadingState() {
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(true);
			// 防止多次重复刷新
			mSwipeRefreshLayout.setEnabled(false);
		}
	}

	/**
	 * 设置刷新完毕状态
	 */
	private void setSwipeRefreshLoadedState() {
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
			mSwipeRefreshLayout.setEnabled(true);
		}
	}

	private void setListCanPull() {
		mSwipeRefreshLayout.setEnabled(true);
	}

	private void setListNotPull() {
		mSwipeRefreshLayout.setEnabled(false);
	}

	private void refurbish() {
		pd.show();
		list.clear();
		// When reloading after a cancel, page is decremented to offset the increment that
		// addDataToAllList applies on the response, so reloading an earlier page does not advance
		// paging.
		if (resultPage) {
			getOrderList(refurbishPage);
			page--;
		} else {
			getOrderList(page);
		}
	}

	public void getOrderList(int page) {
		try {
			KJStringParams params = AppManager.getAppManager()
					.buildRequestParameter();
			// The current user comes from the AppManager cache; its user id and the page number
			// form the request.
			User user = (User) AppManager.getAppManager().getCacheByKey(
					"current_user_key");

			params.put("user_id", user.getUser_id());
			params.put("page", String.valueOf(page));
			L.i("mn", params.toString());

			ApiClient.orderList(params, new LogicProccessor<Order>() {

				@Override
				public void proccess(Order t) {
					onGetOrderList(t);
				}
			});
		} catch (AppException e) {
			pd.dismiss();
			Toast.makeText(OrderListActivity.this, "网络异常,请重试...",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The row id is used directly as the index into allList.
		Order order = allList.get((int) id);
		indexOfAllList = (int) (id + 1);
		Intent in = new Intent(this, OrderDetailActivity.class);
		in.putExtra("order", order);
		// Request code 1000 is what onActivityResult checks before it reads the detail screen's
		// 1001 or 1002 result.
		startActivityForResult(in, 1000);
	}

	/**
	 * 通过返回值来进行订单列表刷新
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1000 && resultCode == 1001) {
			result = true;
		}else if(requestCode == 1000 && resultCode == 1002){
			//通过该行计算应该跳转的页数
			refurbishPage=(allList.size()-indexOfAllList)/20+1;
			resultPage=true;
			result = true;
		}
	}

	/**
	 * 添加数据到allList
	 */
	private void addDataToAllList() {

		// Merges by order number. An order already in allList is replaced at its existing index,
		// and a new one is inserted at its index j in the fetched page, which puts new orders at
		// the front. Example: allList [A, B] and page [C, A] give C inserted at 0, then A replaced
		// at index 1, so [C, A, B]. Pages past maxPage add nothing.
		if (page <= maxPage) {
			for (int j = 0; j < list.size(); j++) {
				boolean isRemoveAll = false;
				int index = -1;
				for (int i = 0; i < allList.size(); i++) {
					if (list.get(j).getOrder_sn()
							.equals(allList.get(i).getOrder_sn())) {
						allList.remove(i);
						isRemoveAll = true;
						index = i;
						break;
					}
				}
				if (isRemoveAll) {
					allList.add(index, list.get(j));
				} else {
					allList.add(j, list.get(j));
				}
			}
		}
		if (page > maxPage) {
			Toast.makeText(OrderListActivity.this, "已经是最后一页,没有新数据了...",
					Toast.LENGTH_SHORT).show();

		}
		// Increments even past maxPage, so each further request asks for a later page.
		page++;
	}

	/**
	 * 请求数据成功后
	 * 
	 * @param order
	 */
	private void onGetOrderList(Order order) {
		if (order == null || order.hasError()) {
			pd.dismiss();
			Toast.makeText(OrderListActivity.this, order.getErrorMessage(),
					Toast.LENGTH_SHORT).show();
		} else {
			// maxPage is refreshed from every response, so the last-page check uses the server's
			// latest count.
			maxPage = order.getTotal_page();
			list = order.getOrderList();
			// The empty layout appears only when the first page returns nothing; an empty later
			// page still goes through the merge.
			if (list.size() == 0 && page == 1) {
				// 显示无订单图标
				mList.setVisibility(View.GONE);
				noOrderLayout.setVisibility(View.VISIBLE);
				pd.dismiss();
			} else {
				addDataToAllList();
				// A new adapter is built on every response over the same allList.
				OrderListAdapter adapter = new OrderListAdapter(this, allList);
				L.i(getClass().getName(),
						"*****list.size*****" + allList.size());
				mList.setAdapter(adapter);
				pd.dismiss();
			}
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.id_ib_topback:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume after creation finds result false and loads. Returning from
		// OrderDetailActivity finds result set by onStop and reloads only if a 1002 result set
		// resultPage.
		if (!result) {
			refurbish();
		}
		if(resultPage){
			refurbish();
			resultPage = false;
		}
		result = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Marks that the screen left the foreground, so the next onResume skips reloading unless a
		// cancel was reported.
		resultPage = false;
		result = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets paging so that a new instance starts from page 1 with an empty list.
		page = 1;
		allList.clear();
	}
}
