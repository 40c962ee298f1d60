/*
 * Half-day rental booking screen: the user picks a pickup city, a start time and pickup and
 * drop-off addresses. The city spinner is filled from cached cities, and the start time is
 * prefilled by offsetDate. On Next, the start must be at least four hours from now and the end is
 * fixed at four hours after the start. When the user is logged in and a city is selected, the
 * order is built and handed to SelectCarActivity.
 */
package com.syvelix.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvelix.client.R;
import com.syvelix.client.adapter.CityStoreAdapter;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.City;
import com.syvelix.client.model.vo.OrderInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 半日租页面
 */
public class BRZActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	private TextView tv_date;
	private TextView topTextView;
	private ImageButton topBack;
	private Button nextBtn;
	private EditText upCarAdd;
	private EditText downCarAdd;
	/**
	 * Cached city list backing the spinner; the selected City supplies the order's city id.
	 */
	private List<City> list;
	private Spinner spTakeCity;// 上车城市


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.halfdaily);
		initView();
		registerListener();
		topTextView.setText("半日租");
		// The list comes from the cache filled after login, and the search loop below calls size
		// on it.
		list = AppManager.getAppManager().getCitiesFromCache();
		CityStoreAdapter<City> adapterCity = new CityStoreAdapter<City>(this,
				list);
		spTakeCity.setAdapter(adapterCity);
		spTakeCity.setOnItemSelectedListener(this);
		// Defaults to the first city; if several are named 上海, the last match wins.
		int index=0;
		for(int i=0;i<list.size();i++){//搜索上海的位置
			if(list.get(i).getName().equals("上海")){
				index = i; 
			}
		}
		spTakeCity.setSelection(index, true);
		tv_date.setText(offsetDate(0, 0, 0, getCurrentHourToTomorrow(10), -getCurrentMinute()));
	}


	/**
	 * 注册所有的监听器
	 */
	private void registerListener() {
		nextBtn.setOnClickListener(this);
		topBack.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		tv_date.setOnClickListener(this);
	}

	/**
	 * 初始化所有的view
	 */
	private void initView() {
		topTextView = (TextView) findViewById(R.id.id_tv_toptext);
		topBack = (ImageButton) findViewById(R.id.id_ib_topback);
		nextBtn = (Button) findViewById(R.id.btn_next_half);
		spTakeCity = (Spinner) findViewById(R.id.sp_takecity_half);
		upCarAdd = (EditText) findViewById(R.id.et_upcaradd_half);
		downCarAdd = (EditText) findViewById(R.id.et_downcaradd_half);
		tv_date = (TextView) findViewById(R.id.tv_date_half);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_date_half:
			// 先选择用车时间
			showDateTimePicker(tv_date);
			break;
		case R.id.btn_next_half:
			final String upCar = upCarAdd.getText().toString().trim();
			final String downCar = downCarAdd.getText().toString().trim();
			final String tvdate = tv_date.getText().toString().trim();
			// Computed before the empty check; getEndDate returns null for an empty date.
			final String enddate = getEndDate(tvdate, 4);
			if (upCar.isEmpty()||downCar.isEmpty()||tvdate.isEmpty()) {
				toast("用车时间  上车地点或下车地点不能为空！！！");
			} else {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
				// If parsing fails mms stays 0, which is below the four-hour bound, so the user
				// gets the warning toast instead of an order.
				long mms=0;
				try {
					  mms = dateFormat.parse(tvdate).getTime();
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				// 4*3600*1000 is 14,400,000 ms, four hours, which fits in an int before being
				// widened to long.
				if(mms<(System.currentTimeMillis()+4*3600*1000)){
					toast("请选择当前时间往后4小时！！！");
					break;
				}
				if(Validate(tvdate, enddate)){
					OrderInfo orderInfo = new OrderInfo();
					City city = (City)spTakeCity.getSelectedItem();
					// When isLogin returns false this branch takes no further step here.
					if(this.isLogin(this)){//如果登录，跳转到选车页面
						if(city==null){
							toast("暂时没有开通此业务,请选择其他业务！");
						}else{
							Intent intent = new Intent(this,SelectCarActivity.class);
							orderInfo.setUpCarAdd(upCar);
							orderInfo.setEnd_at(enddate);
							orderInfo.setDownCarAdd(downCar);
							orderInfo.setStart_at(tvdate);
							orderInfo.setCity_id(city.getId().toString());
							// The business id is looked up in the cache by the name 半日租, so that
							// business must be cached.
							orderInfo.setBusiness_id(AppManager.getAppManager().getBussinessByNameFromCache("半日租").getId().toString());
							intent.putExtra("orderInfo", orderInfo);
							startActivity(intent);
						}
					}

				}
			}
			break;
		case R.id.id_ib_topback:
			finish();
			break;
		default:
			break;
		}

	}
	//日期处理：计算开始时间往后h小时的结束时间
	private String getEndDate(String tvdate, int h) {
		// Expects "yyyy-MM-dd HH:mm"; null or empty input returns null.
		String enddate= null;
		if(tvdate!=null&&!"".equals(tvdate)){
			// Splitting on "-" gives year, month, and "dd HH:mm"; the last part is split again on
			// the space and then on ":".
			String[] dates = tvdate.split("-");//获取年月日
			String[] times = dates[2].split(" ");//获取日+时分
			String[] hhs = times[1].split(":");
			String hour = hhs[0];
			int endhour = Integer.parseInt(hour)+h;
			int endday = Integer.parseInt(times[0]);
			int endmonth = Integer.parseInt(dates[1]);
			int endyear = Integer.parseInt(dates[0]);
			// Handles at most one day of overflow, so h must stay below 24. Example: hour 22 plus
			// 4 is 26, so hour becomes 2 and the day advances by one.
			if(endhour>=24){
				endhour = endhour-24;
				endday++;
			}
			// Gregorian rule: divisible by 4 but not by 100, or divisible by 400.
			boolean leapYear = (((endyear % 4) == 0) && ((endyear % 100) != 0))  
                    || ((endyear % 400) == 0);
			// Month rollover uses the length of the start month. Example: day 31 of month 12 plus
			// one day gives 32 > 31, so the day becomes 1 and the month 13.
			if(endmonth==1||endmonth==3||endmonth==5||endmonth==7||endmonth==8||endmonth==10||endmonth==12){
				if(endday>31){
					endday=endday-31;
	            	endmonth++;
				}
			}else if(endmonth==2){
				int febDays = leapYear ? 29 : 28;// 闰年2月29天，平年28天
				if(endday>febDays){
                	endday=endday-febDays;
                	endmonth++;
               }
			}else{
				if(endday>30){
                	endday=endday-30;
                	endmonth++;
               }
			}
			// Month 13 from the example above becomes month 1 of the next year.
			if(endmonth>12){
				endmonth = endmonth - 12;
				endyear ++;
			}
			// Day, month and hour are zero-padded to two digits so the result matches the input
			// format.
			String enddaystr = String.valueOf(endday);
			if(endday<10){
				enddaystr = "0"+enddaystr;
			}
			String endmonthstr = String.valueOf(endmonth);
			if(endmonth<10){
				endmonthstr = "0"+endmonthstr;
			}
			String endhourstr = String.valueOf(endhour);
			if(endhour<10){
				endhourstr = "0"+endhourstr;
			}
			// Minutes are copied unchanged from the start time, since only whole hours are added.
			enddate = endyear+"-"+endmonthstr+"-"+enddaystr+" "+endhourstr+":"+hhs[1];
		}
		return enddate;
	} 
	
	/**
	 * Left empty; the selected city is read from the spinner when Next is clicked.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
