/*
 * Airport drop-off booking form, built like the train drop-off screen. The city spinner is filled
 * from the cached cities and preselects a fixed city name. Each city selection refills the airport
 * spinner with that city's entries whose type is 1. Pressing next requires a flight number, a
 * pick-up place and a start time at least four hours ahead, and computes an end time two hours
 * after the start. After Validate and the login check, the flight, airport, city and business ids
 * go into an OrderInfo that is sent to SelectCarActivity.
 */
package com.syvelix.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.syvelix.client.R;
import com.syvelix.client.adapter.CityStoreAdapter;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.City;
import com.syvelix.client.model.vo.Aboard;
import com.syvelix.client.model.vo.OrderInfo;
import com.syvelix.client.utils.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SJActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener {
	/**
	 * Declared as ImageView but assigned the top back ImageButton, which is a subclass, so only
	 * click handling is needed from it.
	 */
	private ImageView topBack;
	private TextView topTextView;
	private Button nextBtn;
	private Spinner citySpinner;
	private Spinner airSpinner;
	private EditText airNumET;
	private EditText upCarET;
	private TextView tv_date;
	private List<City> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.songji);
		// The views must be looked up before listeners are registered and the title is set.
		initView();
		registerListener();
		topTextView.setText("送机");
		list = AppManager.getAppManager().getCitiesFromCache();
		SpinnerAdapter adapterCity = new CityStoreAdapter<City>(this, list);
		citySpinner.setAdapter(adapterCity);
		// Registered before setSelection so the preselected city also refills the airport spinner
		// through onItemSelected.
		citySpinner.setOnItemSelectedListener(this);
		// Without a break the last city with the matching name is chosen; if none matches, index 0
		// is kept.
		int index = 0;
		for(int i=0;i<list.size();i++){
			if(list.get(i).getName().equals("上海")){
				index = i;
			}
		}
		citySpinner.setSelection(index, true);
		tv_date.setText(offsetDate(0, 0, 0, getCurrentHourToTomorrow(10), -getCurrentMinute()));
	}
	private void registerListener() {
		topBack.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		tv_date.setOnClickListener(this);
	}

	private void initView() {
		topBack = (ImageButton)findViewById(R.id.id_ib_topback);
		nextBtn = (Button)findViewById(R.id.btn_next_sj);
		topTextView = (TextView)findViewById(R.id.id_tv_toptext);
		tv_date = (TextView)findViewById(R.id.tv_date_sj);
		citySpinner = (Spinner)findViewById(R.id.sp_takecity_sj);
		airSpinner = (Spinner)findViewById(R.id.sp_takeairport_sj);
		airNumET = (EditText)findViewById(R.id.et_airnum_sj);
		upCarET = (EditText)findViewById(R.id.et_upcaradd_sj);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_date_sj:
			showDateTimePicker(tv_date);
			break;
		case R.id.btn_next_sj:
			String airNum = airNumET.getText().toString().trim();
			String upCar = upCarET.getText().toString().trim();
			String tvdate = tv_date.getText().toString().trim();
			// getEndDate returns null for an empty date text, so calling it before the emptiness
			// check does no parsing.
			String enddate = getEndDate(tvdate,2);
			if(airNum.isEmpty()||upCar.isEmpty()||tvdate.isEmpty()){
				toast("航班号  上车地点或下车地点不能为空！！！");
				return;
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat ( "yyyy-MM-dd HH:mm", Locale.CHINA);
			long mms = 0;
			try {
				// On a ParseException mms keeps the value 0, which always fails the four-hour
				// check below.
				mms = dateFormat.parse(tvdate).getTime();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// 现在的毫秒加上4小时的毫秒数 
			long msj = System.currentTimeMillis() + 14400000;
			// The limit is now plus 14400000 ms, which is 4 × 3600 × 1000, so a start that is only
			// 3 hours ahead is rejected.
			if(mms < msj){
				toast("请选择当前时间往后4小时！！！");
				return;
			}
			if(Validate(tvdate, enddate)){
				//登陆判断
				if(!isLogin(this)){
					// When not logged in, the switch is left without building an order.
					break;
				}
				OrderInfo orderInfo = new OrderInfo();
				City city = (City) citySpinner.getSelectedItem();
				Aboard aboard = (Aboard) airSpinner.getSelectedItem();
				Intent intent = new Intent(this, SelectCarActivity.class);
				// The spinners yield null when they hold no items, for example when the chosen
				// city has no entries of type 1.
				if(city==null){
					toast("暂未开通此业务,请选择其他业务！");
					break;
				}
				if(aboard == null){
					toast(city.getName()+ "暂未开通此业务,请选择其他城市！");
					break;
				}
				orderInfo.setAirNum(airNum);
				orderInfo.setUpCarAdd(upCar);
				orderInfo.setStart_at(tvdate);
				orderInfo.setEnd_at(enddate);
				orderInfo.setAirportName(aboard.getName());
				orderInfo.setAirportId(aboard.getId().toString());
				orderInfo.setCity_id(city.getId().toString());
				// The business id is resolved from the cache by the name used as this screen's
				// title, so the two strings must match the cached name.
				orderInfo.setBusiness_id(AppManager.getAppManager().getBussinessByNameFromCache("送机").getId().toString());
				intent.putExtra("orderInfo", orderInfo);
				startActivity(intent);
			}
			break;
		case R.id.id_ib_topback:
			finish();
			break;
		}
	}
	
	//时间加上h小时
		private String getEndDate(String tvdate,int h) {
			//格式: yyyy-MM-dd HH:mm
			String enddate = null;
			// The input must follow "yyyy-MM-dd HH:mm"; splitting on "-", then space, then ":"
			// yields year, month, day, hour and minute.
			if (tvdate != null && !"".equals(tvdate)) {
				String[] dates = tvdate.split("-");
				String[] times = dates[2].split(" ");
				String[] hhs = times[1].split(":");
				String hour = hhs[0];
				int endhour = Integer.parseInt(hour);
					endhour +=h;
				  int endday = Integer.parseInt(times[0]);
				  int endmonth = Integer.parseInt(dates[1]);
				  int endyear = Integer.parseInt(dates[0]);
				  // At most one day is carried over, which holds while h is under 24.
				  if(endhour>=24){
					  endhour = endhour -24;
					  endday+=1;
				  }
				  boolean leap = endyear%4==0&&endyear%100!=0||endyear%400==0;
				  if(endmonth==1||endmonth==3||endmonth==5||endmonth==7||endmonth==8||endmonth==10||endmonth==12){
					  if(endday>31){
						  endday = endday - 31;
						  endmonth+=1;
					  }
				  }else if(endmonth==2){
					  int febdays = leap ? 29 : 28;
					  // Example: day 28 of month 2 at 23:00 plus 2 hours gives 01:00 on day 29,
					  // which stays in month 2 in a leap year and otherwise becomes day 1 of month
					  // 3.
					  if(endday>febdays){
						  endday = endday - febdays;
						  endmonth+=1;
					  }
				  }else{
					  if(endday>30){
						  endday = endday - 30;
						  endmonth+=1;
					  }
				  }
				  if(endmonth>12){
					  endmonth = endmonth-12;
					  endyear = endyear+1;
				  }
				  String enddaystr = String.valueOf(endday);
				  if(endday<10){
					  enddaystr = "0"+enddaystr;
				  }
				  String endmonthstr = String.valueOf(endmonth);
				  if(endmonth<10){
					  endmonthstr="0"+endmonthstr;
				  }
				  String endhourstr = String.valueOf(endhour);
				  if(endhour<10){
					  endhourstr = "0"+endhourstr;
				  }
				  // The minute part is reused as typed; day, month and hour are padded to two
				  // digits.
				  enddate = endyear + "-" + endmonthstr+ "-" + enddaystr+ " " + endhourstr + ":" + hhs[1];
			}
			return enddate;
		}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The tag of the chosen row view is read as its City; the position argument is ignored.
		City selectedCity = (City) view.getTag();
		@SuppressWarnings("unchecked")
		CityStoreAdapter<Aboard> adapterStoreAdapter = (CityStoreAdapter<Aboard>) airSpinner.getAdapter();
		L.i("dev_tag", "city:"+selectedCity.toString());
		List<Aboard> aboards = selectedCity.getAboards();
		List<Aboard> airs = new ArrayList<Aboard>();
		for (Aboard aboard : aboards) {
			// Only entries with type 1 are offered in the airport spinner.
			if(aboard.getType() == 1){
				airs.add(aboard);
			}
		}
		// The airport adapter is created lazily on the first selection; later selections only swap
		// its list.
		if(adapterStoreAdapter == null){
			adapterStoreAdapter = new CityStoreAdapter<Aboard>(SJActivity.this, airs);
			airSpinner.setAdapter(adapterStoreAdapter);
		}
		adapterStoreAdapter.setList(airs);
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
