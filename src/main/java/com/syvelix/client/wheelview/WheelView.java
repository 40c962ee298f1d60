/*
 * Wraps the platform NumberPicker so it shows an adapter's strings. setAdapter copies every item
 * into the picker's displayed values and sets the range 0 to count minus 1. Picker values are
 * therefore adapter indexes, read and set through the current-item methods.
 */
package com.syvelix.client.wheelview;

import android.content.Context;
import android.widget.NumberPicker;

/**
 * 滚轮选择控件, 基于系统的 NumberPicker
 */
public class WheelView extends NumberPicker {
	private WheelAdapter adapter;

	public WheelView(Context context) {
		super(context);
		// 只滚动, 不弹出输入法
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		String[] values = new String[adapter.getItemsCount()];
		for (int i = 0; i < values.length; i++) {
			values[i] = adapter.getItem(i);
		}
		// 先清空显示值, 否则改范围时会越界
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(values.length - 1);
		setDisplayedValues(values);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCurrentItem(int index) {
		setValue(index);
	}

	public int getCurrentItem() {
		return getValue();
	}

	/**
	 * NumberPicker keeps one value listener, so a later call replaces the earlier one.
	 */
	public void addChangingListener(final OnWheelChangedListener listener) {
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				listener.onChanged(WheelView.this, oldVal, newVal);
			}
		});
	}
}
