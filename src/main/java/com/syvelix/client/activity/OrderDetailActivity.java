/*
 * Shows one order passed in the "order" intent extra, sets the pay and cancel buttons from its
 * status strings, and reports back to the list screen through result codes. onCreate reads the
 * order before init, which fills every view from it. The back button and the back key return 1001,
 * and a successful cancel returns 1002. Paying hands the order to ConfirmSuccessActivity and
 * closes this screen.
 */
package com.syvelix.client.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelix.client.R;
import com.syvelix.client.api.ApiClient;
import com.syvelix.client.api.LogicProccessor;
import com.syvelix.client.app.AppException;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.Bussiness;
import com.syvelix.client.model.Order;

import org.kymjs.aframe.http.KJStringParams;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private ImageButton backBtn;
	private TextView texCarType;
	private TextView texService;
	private TextView order_status;
	private TextView texUpTime;
	private TextView texDownTime;
	private TextView texOrderNum;
	private TextView texDownPlace;
	private TextView texUpPlace;
	private TextView topTextview;
	private Button payBtn;
	private Button cancelBtn;
	private TextView tvFlight;
	private TextView tvTrain;
	private TextView tvFligtNumber;
	private TextView tvTrainNumber;
	private LinearLayout trFlight;
	private TableRow trTrain;
	private TextView tvToalFee;

	/**
	 * Deserialized from the intent extra in onCreate; init dereferences it without a null check,
	 * so the screen needs the extra to be present.
	 */
	private Order order;
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		// Must run before init, which reads the order's fields to fill the views.
		order = (Order) getIntent().getSerializableExtra("order");
		context = this;
		init();
		topTextview.setText("订单详情");
	}

	public void init() {
		//get控件
		backBtn = (ImageButton) findViewById(R.id.id_ib_topback);
		payBtn = (Button) findViewById(R.id.btn_pay);
		texCarType = (TextView) findViewById(R.id.car_mode);
		texService = (TextView) findViewById(R.id.service_type);
		order_status = (TextView) findViewById(R.id.order_status);
		texUpTime = (TextView) findViewById(R.id.up_time);
		texDownTime = (TextView) findViewById(R.id.down_time);
		texOrderNum = (TextView) findViewById(R.id.order_num);
		texDownPlace = (TextView) findViewById(R.id.down_place);
		texUpPlace = (TextView) findViewById(R.id.up_place);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		topTextview=(TextView) findViewById(R.id.id_tv_toptext);
		tvFlight = (TextView) findViewById(R.id.airline);
		tvFligtNumber = (TextView) findViewById(R.id.flight_num);
		tvTrain = (TextView) findViewById(R.id.train);
		tvTrainNumber = (TextView) findViewById(R.id.train_num);
		trFlight = (LinearLayout) findViewById(R.id.tr_flight);
		trTrain = (TableRow) findViewById(R.id.tr_train);
		tvToalFee = (TextView) findViewById(R.id.price);
		
		//set值
		backBtn.setOnClickListener(this);
		payBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		// business_id is parsed as an integer for the cache lookup, so it must be numeric text;
		// parseInt throws otherwise. The same id is compared as a string below to choose between
		// the flight row and the train row.
		Bussiness bussiness = AppManager.getAppManager()
				.getBussinessByIdFromCache(
						Integer.parseInt(order.getBusiness_id()));
		texService.setText(bussiness.getName());
		texOrderNum.setText(order.getOrder_sn());
		texCarType.setText(order.getGoods_name());
		texUpTime.setText(order.getStart_at());
		texDownTime.setText(order.getEnd_at());

		// Cancelled or invalid orders show only the order status and lock both buttons. Otherwise
		// the order, pay and shipping statuses are joined with single spaces. Double quotes are
		// swapped for single quotes before Html.fromHtml parses the text.
		Spanned orderStatus=null;
		// 设置订单被取消时,按钮状态
		if (order.getOrder_status().contains("取消") || order.getOrder_status().contains("无效")) {
			orderStatus = Html.fromHtml(order.getOrder_status()
					.replace("\"", "'"));
			payBtn.setEnabled(false);
			cancelBtn.setEnabled(false);
			cancelBtn.setText("订单已取消");
			// 设置订单状态正常时,显示支付与派车状态
		} else {
			orderStatus = Html.fromHtml(order.getOrder_status()
					.replace("\"", "'")
					+ " "
					+ order.getPay_status()
					+ " "
					+ order.getShipping_status());
		}
		// Runs after the cancelled check, so for a paid order it can overwrite the cancel button's
		// label and enabled state. A paid order cannot be paid again, and cancelling stays open
		// only while the order is not split and shipping is still "待派车".
		if(order.getPay_status().contains("已付款")){
			payBtn.setEnabled(false);
			if(order.getOrder_status().contains("已分单")){
				cancelBtn.setEnabled(false);
				cancelBtn.setText("已分单");
			}else if(!order.getShipping_status().equals("待派车")){
				cancelBtn.setEnabled(false);
				cancelBtn.setText("执行中");
				
			}
		}
		order_status.setText(orderStatus);
		// "&nbsp;" separators in addresses are shown as commas. Only the drop-off address is
		// trimmed first.
		texUpPlace.setText(order.getAboard().replace("&nbsp;", ","));
		texDownPlace.setText(order.getAboard2().trim().replace("&nbsp;", ","));
		tvToalFee.setText(order.getOrder_amount());
		
		// 接送机业务，显示航班号
		if (order.getBusiness_id().equals("1")
				|| order.getBusiness_id().equals("2")) {
			tvFlight.setText(order.getFlight());
			tvFligtNumber.setText(order.getFlight_num());
		} else {
			// Business ids other than "1" and "2" hide the whole flight row rather than leaving it
			// empty.
			trFlight.setVisibility(View.GONE);
		}
		
		// 接送火车业务，显示车次号
		if (order.getBusiness_id().equals("3")
				|| order.getBusiness_id().equals("4")) {
			tvTrain.setText(order.getTrain());
			tvTrainNumber.setText(order.getTrain_num());
		} else {
			trTrain.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ib_topback:
			// OrderListActivity reads 1001 as a return without a cancel and skips reloading; the
			// intent sent with it carries no extras.
			setResultCode(1001);
			finish();
			break;
		case R.id.btn_pay:
			gotopay();
			break;
		case R.id.btn_cancel:
			cancelOrder();
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sets the same 1001 result as the top-left back button, before finish, so the list
			// screen receives it.
			setResultCode(1001);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The result intent only names OrderListActivity and carries no extras, so callers rely on the
	 * code alone.
	 */
	private void setResultCode(int code) {
		Intent inte = new Intent(this, OrderListActivity.class);
		this.setResult(code, inte);

	}

	private void cancelOrder() {
		try {
			// Building the parameters or issuing the call can throw AppException, which is
			// reported as a network error and leaves the buttons unchanged.
			KJStringParams params = AppManager.getAppManager()
					.buildRequestParameter();
			params.put("order_sn", order.getOrder_sn());
			// A response without error toasts its text and then marks the order cancelled with
			// result 1002. An error or a null response is shown and leaves the screen open.
			ApiClient.orderCancle(params, new LogicProccessor<Order>() {
				@Override
				public void proccess(Order response) {
					if (response != null && response.hasError()) {
						Toast.makeText(OrderDetailActivity.this,
								response.getMessage(), Toast.LENGTH_LONG)
								.show();
						return;
					} else if (response != null && !response.hasError()) {
						Toast.makeText(OrderDetailActivity.this,
								response.getContent(), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(OrderDetailActivity.this,
								"网络异常,请重试...", Toast.LENGTH_SHORT).show();
						return;
					}
					// Reached only when the response has no error. The button is locked before
					// finish so it cannot be tapped again while the screen closes.
					cancelBtn.setText("订单取消成功");
					cancelBtn.setEnabled(false);

					// 设置返回该订单已取消
					setResultCode(1002);
					finish();
				}
			});
		} catch (AppException e) {
			Toast.makeText(OrderDetailActivity.this, "网络异常,请重试...",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Hands the same order to ConfirmSuccessActivity and finishes without setting a result, so the
	 * list's onActivityResult matches neither 1001 nor 1002.
	 */
	public void gotopay() {
		Intent it = new Intent();  
		it.setClass(context, ConfirmSuccessActivity.class);
		it.putExtra("order", order);
		startActivity(it);
		finish();
	}
}
