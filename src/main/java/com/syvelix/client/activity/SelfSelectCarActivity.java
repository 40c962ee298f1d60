/*
 * Shows the car types available for a self-drive order and passes the chosen type on to the order
 * confirmation screen. The order arrives in the starting intent as the serializable extra
 * "orderInfo". getCarList sends that order's city, business and store ids, plus the cached current
 * user's id, through ApiClient.carTypePriceList. The callback onGetCarTypeList then fills the list
 * or shows the empty-state layout. The loading dialog created in setRootView is shown in initData
 * before the request and dismissed on every handled outcome, while the list field links the
 * callback to onItemClick.
 */
package com.syvelix.client.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.syvelix.client.R;
import com.syvelix.client.adapter.SelfCarAdapter;
import com.syvelix.client.api.ApiClient;
import com.syvelix.client.api.LogicProccessor;
import com.syvelix.client.app.AppException;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.CarTypeInfo;
import com.syvelix.client.model.User;
import com.syvelix.client.model.vo.CarType;
import com.syvelix.client.model.vo.OrderInfo;
import com.syvelix.client.utils.L;
import com.syvelix.client.views.DialogView;

import java.util.List;

import org.kymjs.aframe.http.KJStringParams;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.ui.BindView;

/**
 * 
 * 自驾车车型选择页
 */
public class SelfSelectCarActivity extends KJActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Car types from the last successful response; onItemClick reads it by position, and it is
	 * assigned before the adapter that makes rows clickable is set.
	 */
	private List<CarType> list;
	@BindView(id = R.id.car_list)
	private ListView mList;
	KJBitmap kjb = KJBitmap.create();
	/**
	 * Loading dialog; setRootView creates it, so it already exists when initData calls show.
	 */
	private Dialog pd;
	@BindView(id=R.id.nocar_layout)
	private LinearLayout nocarlayout;
	
	@BindView(id = R.id.iv_back_top, click = true)
	private ImageButton button;
	@Override
	public void setRootView() {
		setContentView(R.layout.self_car);
		pd = DialogView.createLoadingDialog(this, "正在加载，请稍后...");
	}

	@Override
	public void initData() {
		super.initData();
		// Shown before the request starts; both branches of onGetCarTypeList and the AppException
		// path in getCarList dismiss it.
		pd.show();
		getCarList();
	}

	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.iv_back_top:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void initWidget() {
		super.initWidget();
		this.mList.setOnItemClickListener(this);
	}

	/**
	 * A non-null reply without an error yields a nested CarTypeInfo whose cat_type list drives the
	 * screen. An empty list hides the ListView and reveals nocarlayout instead. An error reply
	 * dismisses the dialog and toasts the server's message.
	 */
	private void onGetCarTypeList(CarTypeInfo carTypeInfo) {
		if (carTypeInfo != null && !carTypeInfo.hasError()) {
			CarTypeInfo typeInfo = carTypeInfo.getCarTypeInfo();
			OrderInfo orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
			list = typeInfo.getCat_type();
			if(list.size()==0){
				pd.dismiss();
				mList.setVisibility(View.GONE);
				nocarlayout.setVisibility(View.VISIBLE);
			}else {
				// The adapter also receives the order's rental start and end so each row can be
				// shown against that period.
				SelfCarAdapter adapter = new SelfCarAdapter(this, list, orderInfo.getStart_at() ,orderInfo.getEnd_at());
				L.i("dev_tag", list.size()+"**********");
				this.mList.setAdapter(adapter);
				pd.dismiss();
			}

		} else {
			pd.dismiss();
			Toast.makeText(this, carTypeInfo.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void getCarList() {
		User user = (User)AppManager.getAppManager().getCacheByKey("current_user_key");
		OrderInfo orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
		System.out.println("orderInfo1111==========="+orderInfo.toString());
		try {
			// Starts from the app's common parameter set; store_id is the order's store and
			// store_id2 takes the value from getBack_store_id.
			KJStringParams params = AppManager.getAppManager().buildRequestParameter();
			params.put("city_id", orderInfo.getCity_id());
			params.put("business_id",orderInfo.getBusiness_id());
			params.put("store_id",	orderInfo.getStore_id());
			params.put("store_id2", orderInfo.getBack_store_id());
			params.put("user_id", user.getUser_id()); 
			L.i("mn", params.toString());
			// The result comes back through the LogicProccessor callback, which hands it straight
			// to onGetCarTypeList.
			ApiClient.carTypePriceList(params,
					new LogicProccessor<CarTypeInfo>() {

						@Override
						public void proccess(CarTypeInfo t) {
							onGetCarTypeList(t);
						}

					});
		} catch (AppException ex) {
			// If building or sending the request throws, the dialog is dismissed and a network
			// error toast is shown so the spinner does not stay up.
			ex.printStackTrace();
			pd.dismiss();
			Toast.makeText(this, "网络异常,请重试...", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("orderInfo", "=======orderInfo1======>"+getIntent().getSerializableExtra("orderInfo"));
		// Position indexes the same list given to the adapter, so row n maps to list entry n.
		CarType carType = this.list.get(position);
		Intent in = new Intent(this, SelfOrderConfirmActivity.class);
		in.putExtra("carType", carType);
		// The incoming order is forwarded unchanged, so the confirmation screen gets the same
		// order details together with the chosen car type.
		in.putExtra("orderInfo", getIntent().getSerializableExtra("orderInfo"));
		startActivity(in);
	}
	/**
	 * Builds a cancelable progress dialog only while pd is still null; after setRootView has run
	 * it returns the existing loading dialog.
	 */
	public Dialog getProDialog(Context context) {
		if(pd == null){
			pd = new Dialog(context,R.style.theme_dialog_alert);
			
			pd.setContentView(R.layout.progress_dialog_layout);
			pd.setCancelable(true);
		}
		return pd;
	}

}
