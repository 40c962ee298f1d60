/*
 * Binds a list of orders to order_item rows, showing each order's number, start time, goods name,
 * a status line and business name. Rows reuse their views through a holder kept in the view's tag.
 * The business name is looked up in AppManager's cache by the order's business id.
 */
package com.syvelix.client.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvelix.client.R;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.Bussiness;
import com.syvelix.client.model.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 我的订单列表数据适配器
 * 
 */
public class OrderListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Order> list = new ArrayList<Order>();

	private Context context;

	public OrderListAdapter(Context context, List<Order> list) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	@Override
	public View getView(int position, View view, ViewGroup vieGroup) {
		Order order = list.get(position);
		ViewHoldler holder;
		// A new row is inflated and its five text views are found once; a recycled row takes them
		// from its tag instead.
		if (view == null) {
			holder = new ViewHoldler();
			view = inflater.inflate(R.layout.order_item, null);
			holder.tv_startDate = (TextView) view
					.findViewById(R.id.tv_startDate);
			holder.tv_order_sn = (TextView) view.findViewById(R.id.tv_order_sn);
			holder.tv_carType = (TextView) view.findViewById(R.id.tv_carType);
			holder.tv_order_status=(TextView)view.findViewById(R.id.tv_order_status_item);
			holder.tv_bussiness=(TextView)view.findViewById(R.id.tv_bussiness);
			view.setTag(holder);
		} else {
			holder = (ViewHoldler) view.getTag();
		}
		holder.tv_order_sn.setText(order.getOrder_sn());
		holder.tv_startDate.setText(order.getStart_at());
		holder.tv_carType.setText(order.getGoods_name());
		Spanned name;
		// When the status contains 取消 or 无效, only the status is shown; otherwise the pay and
		// shipping status are appended after spaces. Double quotes become single quotes before the
		// text is read as HTML.
		if (order.getOrder_status().contains("取消")||order.getOrder_status().contains("无效")) {
			 name=Html.fromHtml(order.getOrder_status().replace("\"", "'"));
		} else {
			 name=Html.fromHtml(order.getOrder_status().replace("\"", "'")+" "+order.getPay_status()+" "+order.getShipping_status());
		}			
		holder.tv_order_status.setText(name);
		// The business id string must parse as an integer, or parseInt throws; the result of the
		// cache lookup is used without a null check.
		Bussiness b=AppManager.getAppManager().getBussinessByIdFromCache(Integer.parseInt(order.getBusiness_id()));
		holder.tv_bussiness.setText(b.getName());
		return view;
	}

	class ViewHoldler {
		TextView tv_startDate, tv_order_sn, tv_carType,tv_order_status,tv_bussiness;
	}

}
