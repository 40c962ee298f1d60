/*
 * Order confirmation screen that reads the Serializable "order" extra from its intent and builds a
 * vertical layout in code: a larger title, then one text line each for order number, car model,
 * start, end and amount.
 */
package com.syvelix.client.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvelix.client.model.Order;

/**
 * 订单提交成功页: 显示传入的 "order"
 */
public class ConfirmSuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be present; without it order is null and the first getter call fails.
		Order order = (Order) getIntent().getSerializableExtra("order");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(30, 30, 30, 30);
		TextView title = new TextView(this);
		title.setText("订单提交成功");
		title.setTextSize(20f);
		layout.addView(title);
		addLine(layout, "订单号: " + order.getOrder_sn());
		addLine(layout, "车型: " + order.getGoods_name());
		addLine(layout, "用车时间: " + order.getStart_at());
		addLine(layout, "结束时间: " + order.getEnd_at());
		addLine(layout, "金额: " + order.getOrder_amount() + "元");
		setContentView(layout);
	}

	private void addLine(LinearLayout layout, String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		layout.addView(tv);
	}
}
