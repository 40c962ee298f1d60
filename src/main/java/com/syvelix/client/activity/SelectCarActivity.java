/*
 * Shows the car types and prices for the order passed in under orderInfo, and forwards the chosen
 * type to ConfirmBillActivity. onCreate shows a loading dialog and calls getCarInfo, which builds
 * request parameters from the OrderInfo and the cached user. Its callback stores the result in ctt
 * and then either fills the list or shows the no-car layout. An item click runs saveOrder, which
 * reads ctt and sends the chosen CarType, the business info and the same OrderInfo on to the next
 * screen.
 */
package com.syvelix.client.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syvelix.client.R;
import com.syvelix.client.adapter.SelectCarAdapter;
import com.syvelix.client.api.ApiClient;
import com.syvelix.client.api.LogicProccessor;
import com.syvelix.client.app.AppException;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.CarTypeInfo;
import com.syvelix.client.model.User;
import com.syvelix.client.model.vo.BussinessInfo;
import com.syvelix.client.model.vo.CarType;
import com.syvelix.client.model.vo.OrderInfo;
import com.syvelix.client.views.DialogView;

import java.util.List;

import org.kymjs.aframe.http.KJStringParams;

/**
 * 选择车型
 *
 * @classInfo：com.syvelix.client.activity.SelectCarActivity
 */
public class SelectCarActivity extends BaseActivity implements View.OnClickListener {
	private ListView selectCarListView;
	private TextView topText;
	private ImageButton topBack;
	private Dialog pd;
	private LinearLayout noCarLayout;
	/**
	 * Set only in the success callback. The list gets its adapter only after this field is
	 * assigned, so an item click cannot reach saveOrder before it is set.
	 */
	private CarTypeInfo ctt; // 车型价格信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectcar);
		// Shown until the request callback or the exception handler in getCarInfo dismisses it.
		pd = DialogView.createLoadingDialog(SelectCarActivity.this, "正在加载，请稍后...");
		initView();
		pd.show();
		topText.setText("选择车型");
		registerListener();
		getCarInfo();
	}

	private void registerListener() {
		topBack.setOnClickListener(this);
	}

	private void initView() {
		topText = (TextView) findViewById(R.id.id_tv_toptext);
		topBack = (ImageButton) findViewById(R.id.id_ib_topback);
		noCarLayout = (LinearLayout) findViewById(R.id.nocar_layout);
		selectCarListView = (ListView) findViewById(R.id.id_lv_djListView);
		selectCarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("info", "选择了一种车型");
				saveOrder(position);
			}
		});
	}

	private void getCarInfo() {
		// The current user is read from the app cache under current_user_key, and its user_id is
		// added to the request below.
		User user = (User) AppManager.getAppManager().getCacheByKey("current_user_key");
		Log.i("info", "SelectCarAcitivity:user-------------------------------:" + user + "");

		OrderInfo orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
		Log.i("info", "SelectCarAcitivity:orderInfo-------------------------" + orderInfo + "");
		KJStringParams params = AppManager.getAppManager().buildRequestParameter();
		// The parameters start from buildRequestParameter and take the city and business ids
		// carried over from the previous screen's OrderInfo.
		params.put("city_id", orderInfo.getCity_id());
		String businessId = orderInfo.getBusiness_id();
		params.put("business_id", businessId);

		// 联程接送(1/2)就是 与机场有关，
		// 专线接送( 3/4)就是与站有关，需要传站的ID
		if ("1".equals(businessId) || "2".equals(businessId)) {
			params.put("ft", orderInfo.getAirportId());
			Log.i("info", "AirportId:" + orderInfo.getAirportId());
		} else if ("3".equals(businessId) || "4".equals(businessId)) {
			params.put("ft", orderInfo.getStationId());
			Log.i("info", "StationId:" + orderInfo.getStationId());
		}

		params.put("user_id", user.getUser_id());

		try {
			ApiClient.carTypePriceList(params, new LogicProccessor<CarTypeInfo>() {
				@Override
				public void proccess(CarTypeInfo t) {
					// Only a non-null result without an error changes the screen; otherwise the
					// dialog closes and the error is shown.
					if (t != null && !t.hasError()) {
						ctt = t.getCarTypeInfo();
						// An empty car-type list swaps the list view for the no-car layout instead
						// of setting an adapter.
						if (ctt.getCat_type().size() == 0) {
							pd.dismiss();
							selectCarListView.setVisibility(View.GONE);
							noCarLayout.setVisibility(View.VISIBLE);
						} else {
							selectCarListView.setAdapter(new SelectCarAdapter(SelectCarActivity.this, ctt));
							pd.dismiss();
						}
					} else {
						pd.dismiss();
						toast(t.getErrorMessage());
					}
				}
			});
		} catch (AppException e) {
			e.printStackTrace();
			pd.dismiss();
			toast("网络异常,请重试...");
		}
	}

	private void saveOrder(int position) {
		Log.i("info", "------ctt:" + ctt + "");
		List<CarType> catTypeList = ctt.getCat_type();
		// position indexes straight into cat_type, the list held by the same ctt that
		// SelectCarAdapter was built from.
		CarType carType = catTypeList.get(position);
		BussinessInfo business = ctt.getBusiness();
		// The OrderInfo is read again from this activity's intent and passed on unchanged, with
		// the CarType under car_type and the business info under business.
		OrderInfo orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");

		Intent intent = new Intent(SelectCarActivity.this, ConfirmBillActivity.class);
		intent.putExtra("car_type", carType);
		Log.i("info", "------business:" + business + "");
		intent.putExtra("business", business);
		intent.putExtra("orderInfo", orderInfo);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ib_topback:
			finish();
			break;
		default:
			break;
		}
	}
}
