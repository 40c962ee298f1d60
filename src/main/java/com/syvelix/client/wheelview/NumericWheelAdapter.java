/*
 * Maps wheel positions to a run of consecutive integers, optionally formatted;
 * WheelView.setAdapter reads the count and every item string once to fill its displayed values.
 */
package com.syvelix.client.wheelview;

import java.util.Locale;

/**
 * 整数范围的滚轮适配器
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	/**
	 * @param format 例如 "%02d", 为null时直接显示数字
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends count: min 1 and max 12 give 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}

	@Override
	public String getItem(int index) {
		int value = minValue + index;
		// With "%02d" and min 1, index 4 gives "05"; Locale.US keeps the digits ASCII.
		return format != null ? String.format(Locale.US, format, value) : Integer.toString(value);
	}
}
