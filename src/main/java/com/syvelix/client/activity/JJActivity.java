/*
 * Builds the airport pick-up order form: a city spinner filled from the cached city list, an
 * airport spinner refilled with type-1 airports whenever a city is selected, and a time field set
 * at start-up. On the next button, it requires a flight number, a drop-off address and a time at
 * least four hours ahead, and derives an end time two hours later with getEndDate. After Validate
 * and a login check pass, it packs everything into an OrderInfo and opens SelectCarActivity. The
 * airport spinner gets its adapter lazily in onItemSelected, so the airport list is empty until a
 * city selection event has fired.
 */
package com.syvelix.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvelix.client.R;
import com.syvelix.client.adapter.CityStoreAdapter;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.City;
import com.syvelix.client.model.vo.Aboard;
import com.syvelix.client.model.vo.OrderInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JJActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener {
	
	private ImageView topBack;
	/**
	 * 下一步
	 */
	private Button nextBtn;
	// 城市
	private Spinner citySpinner;
	// 城市数据源
	private List<City> list;
	// 机场
	private Spinner airSpinner;
	// 航班号
	private EditText airNumET;
	// 下车地点
	private EditText downCarAddET;
	// 顶部文本
	private TextView topTextView;
	// ************控件************//
	private TextView tv_date; // 用车时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jieji);
		// initView must run first, because every call below uses the view fields it assigns.
		initView();
		// 设置顶部标签值
		topTextView.setText("接机");
		// 获取城市和机场数据
		list = AppManager.getAppManager().getCitiesFromCache();
		CityStoreAdapter adapterCity = new CityStoreAdapter(this, list);
		citySpinner.setAdapter(adapterCity);
		citySpinner.setOnItemSelectedListener(this);
		registerListener();
		// Keeps the last index whose city name equals 上海; if no city matches, index stays 0 and
		// the first city is selected.
		int index = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getName().equals("上海")) {
				index = i;
			}
		}
		// The selection listener is already attached here, so the resulting selection event fills
		// the airport spinner for the chosen city.
		citySpinner.setSelection(index, true);
		
		tv_date.setText(offsetDate(0, 0, 0, getCurrentHourToTomorrow(10), -getCurrentMinute()));
	}
	
	private void registerListener() {	
		nextBtn.setOnClickListener(this);
		topBack.setOnClickListener(this);
		tv_date.setOnClickListener(this);
	}
	
	
	
	
	private void initView(){
		topBack = (ImageView) findViewById(R.id.id_ib_topback);
		nextBtn = (Button) findViewById(R.id.btn_next_jj);
		topTextView = (TextView) findViewById(R.id.id_tv_toptext);
		tv_date = (TextView) findViewById(R.id.tv_date_jj);
		citySpinner = (Spinner) findViewById(R.id.sp_takecity_jj);
		airSpinner = (Spinner) findViewById(R.id.sp_takeairport_jj);
		airNumET = (EditText) findViewById(R.id.et_airnum_jj);
		downCarAddET = (EditText) findViewById(R.id.et_downadd_jj);

	}
	/**
	 * 按钮监听事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ib_topback :
			finish();
			break;
		case R.id.tv_date_jj:
			showDateTimePicker(tv_date);// 设置日期
			break;
		case R.id.btn_next_jj:
			String airNum = airNumET.getText().toString().trim();
			String downCar = downCarAddET.getText().toString().trim();
			String tvdate = tv_date.getText().toString().trim();
			// getEndDate returns null for an empty string, and the empty check below then stops
			// the flow before that null is used.
			String enddate = getEndDate(tvdate,2);
			if (airNum.isEmpty() || downCar.isEmpty()||tvdate.isEmpty()) {
				toast("航班号  上车地点或下车地点不能为空！！！");
				return;
			}
			// This pattern must match the text in tv_date, whose shape getEndDate also relies on
			// when it splits the string.
			SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			long myDate =0;
			try {
				 myDate = dd.parse(tvdate).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 4*60*60*1000 is 14,400,000 ms; if parsing failed, myDate is still 0 and the order is
			// rejected here.
			if(myDate<(System.currentTimeMillis()+4*60*60*1000)){
				toast("请选择当前时间往后4小时！！！");
				return;
			}
			if (Validate(tvdate,enddate)) {
				if(isLogin(this)){
				OrderInfo orderInfo = new OrderInfo();
				City city = (City) citySpinner.getSelectedItem();
				Aboard aboard = (Aboard) airSpinner.getSelectedItem();
				Intent intent = new Intent(this, SelectCarActivity.class);
				// A null item means the spinner has nothing to select, for example when the chosen
				// city has no type-1 airports.
				if(city==null){
					toast("暂未开通此业务,请选择其他业务！");
					return;
				}
				if(aboard==null){
					toast(city.getName()+"暂未开通此业务,请选择其他城市！");
					return;
				}
				orderInfo.setAirNum(airNum);
				orderInfo.setDownCarAdd(downCar);
				orderInfo.setStart_at(tvdate);
				orderInfo.setEnd_at(enddate);
				orderInfo.setAirportId(aboard.getId().toString());
				orderInfo.setAirportName(aboard.getName());
				orderInfo.setCity_id(city.getId().toString());
				// The business id is found by the name 接机 in the cached business list, not taken
				// from the city or airport.
				orderInfo.setBusiness_id(AppManager.getAppManager().getBussinessByNameFromCache("接机").getId().toString());
				intent.putExtra("orderInfo", orderInfo);// 序列化传值
				startActivity(intent);
				}
			}

			break;
		}
	}
	/**
	 * 获取结束时间
	 * **/
	private String getEndDate(String tvdate,int h){
		String startEnd = null;
		if (tvdate != null && !"".equals(tvdate)) {
			String[] retults  = tvdate.split("-");
			String[] retultsDay  = retults[2].split(" ");
			String[] retultshs  = retultsDay[1].split(":");
			String hour=retultshs[0];
			// 小时
			int endhour = Integer.parseInt(hour)+h;
			// 天
			int endday =Integer.parseInt(retultsDay[0]);
			// 月
			int endmonth =Integer.parseInt(retults[1]);
			// 年
			int endyear = Integer.parseInt(retults[0]);
			if(endhour>=24){
				endhour=endhour-24;
				endday=endday+1;
			}
			if(endmonth==1||endmonth==3||endmonth==5||endmonth==7||endmonth==8||endmonth==10||endmonth==12){
				if(endday>31){
					endday=endday-31;
					endmonth=endmonth+1;
				}
			}else if(endmonth==2){
				// 闰年二月29天
				int febDays=((endyear%4==0&&endyear%100!=0)||endyear%400==0)?29:28;
				if(endday>febDays){
					endday=endday-febDays;
					endmonth=endmonth+1;
				}
			}else{
				if(endday>30){
					endday=endday-30;
					endmonth=endmonth+1;
				}
			}
			if(endmonth>12){
				endmonth=endmonth-12;
				endyear=endyear+1;
			}
			// Zero-padding keeps the result in the same two-digit shape that the parse pattern in
			// onClick expects.
			String enddaystr=String.valueOf(endday);
			if(endday<10){
				enddaystr="0"+enddaystr;
			}
			String endmonthstr=String.valueOf(endmonth);
			if(endmonth<10){
				endmonthstr="0"+endmonthstr;
			}
			String endhourstr=String.valueOf(endhour);
			if(endhour<10){
				endhourstr="0"+endhourstr;
			}
			startEnd=endyear+"-"+endmonthstr+"-"+enddaystr+" "+endhourstr+":"+retultshs[1];
		}
		
		return startEnd;
	}
	
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The city comes from the selected row view's tag, not from the list by position.
		City city = (City) view.getTag();
		List<Aboard> aboards = city.getAboards();
		CityStoreAdapter adapterStoreAdapter = (CityStoreAdapter) airSpinner
				.getAdapter();
		List<Aboard> airs = new ArrayList<Aboard>();
		for(Aboard po:aboards){
			// Only airports with type 1 are offered here; other types are dropped.
			if(po.getType()==1){
				airs.add(po);
			}
		}
		// The adapter is created once, on the first selection; later selections only swap its data
		// through setList.
		if (adapterStoreAdapter == null) {	
			adapterStoreAdapter = new CityStoreAdapter(JJActivity.this, airs);
			airSpinner.setAdapter(adapterStoreAdapter);
		}
		adapterStoreAdapter.setList(airs);
		System.out.println("wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww"+parent.getId());
		
	}

	public void onNothingSelected(AdapterView<?> parent) {

	}
}
