/*
 * List adapter for self-drive car types: each row is a SelfCarTypeSelectView built from one
 * CarType plus the start and end times shared by all rows and fixed at construction.
 */
package com.syvelix.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvelix.client.model.vo.CarType;
import com.syvelix.client.views.SelfCarTypeSelectView;

import java.util.List;

/**
 * 自驾车型列表适配器, 每行一个 SelfCarTypeSelectView
 */
public class SelfCarAdapter extends BaseAdapter {
	private Context context;
	private List<CarType> list;
	private String start;
	private String end;

	public SelfCarAdapter(Context context, List<CarType> list, String start, String end) {
		this.context = context;
		this.list = list;
		this.start = start;
		this.end = end;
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
		// A new row view is built on every call; convertView is not reused.
		return new SelfCarTypeSelectView(context, list.get(position), start, end);
	}
}
