/*
 * Generic spinner adapter that shows any list of items, such as City, Aboard or Store, by their
 * toString text. The closed spinner and its dropdown rows both go through row(), differing only in
 * the platform layout, and each row view carries its item as tag so the selection can be read back
 * from the view. setList swaps the backing list and refreshes the spinner.
 */
package com.syvelix.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 城市/机场车站/门店下拉框适配器, 每行显示 String.valueOf(item), 行的tag就是item
 */
public class CityStoreAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> list;

	public CityStoreAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return row(android.R.layout.simple_spinner_item, position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return row(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
	}

	private View row(int layout, int position, View convertView, ViewGroup parent) {
		// A recycled view is reused when given; both platform layouts have a TextView as their
		// root, which the cast below relies on.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		T item = list.get(position);
		((TextView) convertView).setText(String.valueOf(item));
		convertView.setTag(item);
		return convertView;
	}
}
