/*
 * Confirms a self-drive order before it is submitted. onCreate reads the OrderInfo and the CarType
 * from the intent, computes the total price from the rental hours, and shows the cached user's
 * name and phone. A toggle opens or closes the invoice section, and that section's visibility
 * decides whether the invoice fields are checked and sent. Confirming shows a loading dialog and
 * calls createOrder. On success it starts ConfirmSuccessActivity with the OrderInfo and the Order
 * the server returned, and on failure it closes the dialog and shows the error.
 */
package com.syvelix.client.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.syvelix.client.R;
import com.syvelix.client.api.ApiClient;
import com.syvelix.client.api.LogicProccessor;
import com.syvelix.client.app.AppException;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.Order;
import com.syvelix.client.model.User;
import com.syvelix.client.model.vo.CarType;
import com.syvelix.client.model.vo.OrderInfo;
import com.syvelix.client.views.DialogView;

import org.kymjs.aframe.http.KJStringParams;

/**
 * 确认自驾账单界面
 * 
 * @classInfo：com.syvelix.client.activity.SelfOrderConfirmActivity
 */
public class SelfOrderConfirmActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private TextView topTextView, alldate, downcardate, upcardate;// 顶部标题 upcardate上车时间
	private Button confirmBtn;
	private ImageButton topBack;
	private TextView tv_businessType, tv_carType, tv_extKm, tv_extHour, tv_phone, tv_userName; // 业务类型
																								// 车型
																								// 超公里费
																								// 超小时费
																								// 电话
																								// 姓名
	private TextView tv_totalFee, tv_ysq;
	private ToggleButton toggleButton; // 开发票开关
	private LinearLayout llyt_bill; // 发票抬头 邮编 收件地址
	private EditText et_invoiceTitle, et_postcode, et_address; // 发票抬头 邮编 收件地址【控件】
	/**
	 * Copies of the invoice inputs and of the displayed name and phone, filled by getValue during
	 * the same click, just before createOrder reads them.
	 */
	String invoiceTitle, postcode, address, username, userphone;// 发票抬头
																// 邮编 地址 收件人 电话
	private Dialog pd;
	private LinearLayout timeLayout;
	private OrderInfo orderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_self);
		// Must be assigned before initView, which reads the start and end times from it.
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
		pd = DialogView.createLoadingDialog(this, "订单正在提交中，请稍后...");
		initView();
		registerListener();
		topTextView.setText("确认订单");

	}

	private void registerListener() {
		confirmBtn.setOnClickListener(this);
		topBack.setOnClickListener(this);
		toggleButton.setOnCheckedChangeListener(this);
	}

	private void initView() {
		topTextView = (TextView) findViewById(R.id.id_tv_toptext);
		confirmBtn = (Button) findViewById(R.id.id_btn_next);
		topBack = (ImageButton) findViewById(R.id.id_ib_topback);
		tv_businessType = (TextView) findViewById(R.id.tv_businessType);
		tv_carType = (TextView) findViewById(R.id.tv_carType);
		tv_extHour = (TextView) findViewById(R.id.tv_extHour);
		tv_extKm = (TextView) findViewById(R.id.tv_extKm);
		tv_totalFee = (TextView) findViewById(R.id.tv_totalFee);
		tv_userName = (TextView) findViewById(R.id.tv_userNmae);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_ysq = (TextView) findViewById(R.id.tv_ysq);
		upcardate = (TextView) findViewById(R.id.tv_selfbill_upcardate);
		downcardate = (TextView) findViewById(R.id.tv_selfbill_downcardate);
		alldate = (TextView) findViewById(R.id.tv_selfbill_alltime);
		timeLayout = (LinearLayout) findViewById(R.id.ll_selfbill_time);
		toggleButton = (ToggleButton) findViewById(R.id.toggleButton1);
		llyt_bill = (LinearLayout) findViewById(R.id.llyt_bill);
		// 发票
		et_invoiceTitle = (EditText) findViewById(R.id.et_invoicetitle);
		et_address = (EditText) findViewById(R.id.et_address);
		et_postcode = (EditText) findViewById(R.id.et_postcode);
		tv_userName = (TextView) findViewById(R.id.tv_userNmae);
		tv_phone = (TextView) findViewById(R.id.tv_phone);

		// 获取预定车型传递过来SerializableExtra
		CarType ct = (CarType) getIntent().getSerializableExtra("carType");
		tv_businessType.setText("自驾");
		tv_carType.setText(ct.getGoods_name());
		// Rental hours between start and end, used below to charge extra hours beyond a one-day
		// base.
		int h = useCarTimeHours(orderInfo.getStart_at(), orderInfo.getEnd_at());
		int totlePrice = 0;
		// Anything under a day is charged as a full day, so the extra-hour part below becomes 0.
		if (h < 24) {
			h = 24;
		}
		// Total is shop_price plus extHourFee for each hour beyond 24: 30 hours at 20 per hour
		// with a shop_price of 300 gives 6*20+300 = 420. Fees that are not whole-number strings
		// make parseInt throw.
		totlePrice = (h - 24) * (Integer.parseInt(ct.getExtHourFee())) + (Integer.parseInt(ct.getShop_price()));

		tv_totalFee.setText(totlePrice + "元");
		tv_extHour.setText(ct.getExtHourFee() + "元/小时");
		tv_extKm.setText(ct.getExtKmFee() + "元/公里");
		tv_ysq.setText(ct.getPreAuthorization() + "元");
		// The cached user's name and phone are shown here, and getValue later reads them back from
		// these views to send as consignee and mobile.
		User u = (User) AppManager.getAppManager().getCacheByKey("current_user_key");
		tv_userName.setText(u.getTruename());
		tv_phone.setText(u.getMobile_phone());
		// 设置订单时间
		String time = useCarTimeCount(orderInfo.getStart_at(), orderInfo.getEnd_at(), orderInfo.getBusiness_id());
		timeLayout.setVisibility(View.VISIBLE);
		upcardate.setText(orderInfo.getStart_at());
		downcardate.setText(orderInfo.getEnd_at());
		alldate.setText(time);

	}

	private void getValue() {
		invoiceTitle = et_invoiceTitle.getText().toString().trim();
		address = et_address.getText().toString().trim();
		postcode = et_postcode.getText().toString().trim();
		username = tv_userName.getText().toString().trim();
		userphone = tv_phone.getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_btn_next:
			// The invoice fields are required only while the section the toggle opens is visible.
			if (llyt_bill.getVisibility() == View.VISIBLE) {
				getValue();
				if (invoiceTitle.isEmpty() || address.isEmpty() || postcode.isEmpty()) {
					Toast.makeText(this, "发票抬头 邮编 或者地址不能为空！！！", Toast.LENGTH_LONG).show();
					return;
				}
				// Only the length is checked, so any six characters pass.
				if (postcode.length() != 6) {
					Toast.makeText(this, "请输入正确的六位数邮政编码！", Toast.LENGTH_LONG).show();
					return;
				}
			}
			// Dismissed in the callback: on success after the next screen is started, else with
			// the error shown.
			pd.show();
			createOrder();
			break;
		case R.id.id_ib_topback:
			finish();
			break;
		}
	}

	private void createOrder() {
		KJStringParams params = AppManager.getAppManager().buildRequestParameter();
		// user_id is taken from the OrderInfo, not from the cached user shown on screen.
		params.put("user_id", orderInfo.getUser_id());
		params.put("city_id", orderInfo.getCity_id());
		params.put("store_id", orderInfo.getStore_id());
		params.put("store_id", orderInfo.getStore_id());
		params.put("start_at", orderInfo.getStart_at());
		params.put("end_at", orderInfo.getEnd_at());
		params.put("business_id", orderInfo.getBusiness_id());
		params.put("aboard", orderInfo.getUpCarAdd());
		params.put("aboard2", orderInfo.getDownCarAdd());
		// Invoice fields are sent only while the section is visible, using the values getValue
		// stored earlier in the same click.
		if (llyt_bill.getVisibility() == View.VISIBLE) {
			params.put("inv_payee", invoiceTitle);
			params.put("address", address);
			params.put("zipcode", postcode);
			params.put("consignee", username);
			params.put("mobile", userphone);
		}
		params.put("goods_id", ((CarType) getIntent().getSerializableExtra("carType")).getGoods_id());

		try {
			ApiClient.creteOrder(params, new LogicProccessor<Order>() {

				@Override
				public void proccess(Order t) {
					if (t != null && !t.hasError()) {
						Order createOrder = t.getCreateOrder();

						// 成功后跳转到提交成功界面
						Intent intent = new Intent(SelfOrderConfirmActivity.this, ConfirmSuccessActivity.class);
						// The original OrderInfo from this intent is forwarded together with the
						// Order the server created.
						intent.putExtra("orderInfo", getIntent().getSerializableExtra("orderInfo"));
						intent.putExtra("order", createOrder);
						startActivity(intent);
						pd.dismiss();
					} else {
						pd.dismiss();
						Toast.makeText(SelfOrderConfirmActivity.this, t.getErrorMessage(), Toast.LENGTH_LONG).show();
					}
				}

			});
		} catch (AppException e) {
			e.printStackTrace();
			pd.dismiss();
			Toast.makeText(SelfOrderConfirmActivity.this, "网络异常,请重试...", Toast.LENGTH_LONG).show();
		}
	}

	// 开发票开关
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Opening the section makes the confirm button require and send the invoice fields, and
		// closing it drops them from both.
		if (isChecked) {
			llyt_bill.setVisibility(View.VISIBLE);
		} else {
			llyt_bill.setVisibility(View.GONE);
		}

	}
}
