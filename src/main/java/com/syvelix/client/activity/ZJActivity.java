/*
 * Runs the self-drive booking screen. It fills the pickup and return city spinners from the cached
 * city list and reloads the store spinners whenever a city is picked. It also sets default start
 * and end times. Editing the start time moves the end time to one day later. Pressing next reads
 * the four selections and both times, checks them and requires login. It then hands an OrderInfo
 * built from them to SelfSelectCarActivity.
 */
package com.syvelix.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.syvelix.client.R;
import com.syvelix.client.adapter.CityStoreAdapter;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.City;
import com.syvelix.client.model.User;
import com.syvelix.client.model.vo.OrderInfo;
import com.syvelix.client.model.vo.Store;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ZJActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemSelectedListener{
	private ImageButton topBack,mMap;
	private Button nextBtn;
	private TextView topTextView,tv_startDate,tv_endDate;
	private Spinner sp_takeCity,sp_backCity,sp_takeStore,sp_backStore;
	private List<City> list;  
	private List<Store> storeList; 
	private City selectedCity;
	private String startDate;	// 起租时间(上车时间)
	private String endDate;		// 结束时间(下车时间)
     /**
      * Shared pattern that Validate uses to parse both times; it matches the format the start-date
      * watcher writes into the end field.
      */
     public SimpleDateFormat parttern = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.zjlayout);
 		initView();
 		registerListener();
 		// One city list backs both city spinners, so a position names the same city in each;
 		// onItemSelected and the store setup index this list by spinner position.
 		list =AppManager.getAppManager().getCitiesFromCache();  
		SpinnerAdapter adapterCity = new CityStoreAdapter<City>(this, list);
		sp_backCity.setAdapter(adapterCity);
		sp_takeCity.setAdapter(adapterCity);
		sp_takeCity.setOnItemSelectedListener(this);  
		sp_backCity.setOnItemSelectedListener(this);
		sp_backStore.setOnItemSelectedListener(this);
		sp_takeStore.setOnItemSelectedListener(this);
		mMap.setVisibility(View.GONE);
		// Picks the city named 西安, keeping the last match; if no city matches, both spinners go to
		// position 0.
		int index=0;
		for(int i=0;i<list.size();i++){
			if (list.get(i).getName().equals("西安")) {
				index=i;
			}
		}
		sp_takeCity.setSelection(index, true);
		sp_backCity.setSelection(index, true);
		// The store spinners start with the stores of the first city in the list.
		initStroeSP(0);
		// The two defaults differ only in the third offset argument, 0 for the start and 1 for the
		// end.
		tv_startDate.setText(offsetDate(0,0,0,getCurrentHourToTomorrow(10),-getCurrentMinute()));
		tv_endDate.setText(offsetDate(0,0,1,getCurrentHourToTomorrow(10),-getCurrentMinute()));
 	}
 	@Override
 	protected void onResume() {
 		super.onResume();
 		
 		// Each edit to the start text rewrites the end text, so the end time follows the start
 		// time rather than being kept on its own.
 		tv_startDate.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@SuppressLint("SimpleDateFormat")
			@Override
			public void afterTextChanged(Editable s) {
				SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");/*设置日期格式 */
				String datee = tv_startDate.getText().toString();
				Calendar c=Calendar.getInstance();
				try {  
		               // For example, a start of 08:30 gives an end of 08:30 on the next day; if
		               // the text does not parse, the exception is logged and the end text stays
		               // as it was.
		               c.setTimeInMillis(dateFormat.parse(datee).getTime());  
		               //得到后一天    
		               c.add(Calendar.DATE, 1);  
		               tv_endDate.setText(dateFormat.format(c.getTime()));
		           } catch (Exception e) {  
		               e.printStackTrace();  
		           }  	
			}
		});
 	}
 	/**
 	 * Gives both store spinners new adapters over the chosen city's stores; position must be a
 	 * valid index into list.
 	 */
 	private void initStroeSP(int position) {
		// 初始化上车商店spinner
 		sp_takeStore.setAdapter(new CityStoreAdapter<Store>(this, list.get(position).getStores())); 	
		// 初始化下车商店spinner
		sp_backStore.setAdapter(new CityStoreAdapter<Store>(this, list.get(position).getStores()));
	}
 	/**
 	 * Only the return store list changes, so picking a return city leaves the pickup store spinner
 	 * as it was.
 	 */
 	private void initBackStroeSP(int position) {
		// 初始化下车商店spinner
		sp_backStore.setAdapter(new CityStoreAdapter<Store>(this, list.get(position).getStores()));
	}
 	@Override
 	public void onItemSelected(AdapterView<?> parent, View view, int position,
 			long id) {	// 城市和门店的spinner监听
 		// 如果是上车
 		if (parent.getId()==R.id.id_sp_zjcity) {
 			// A pickup-city choice reloads both store spinners with that city's stores.
 			selectedCity = list.get(position);
 			initStroeSP(position); 			
 		}	
 		if (parent.getId()==R.id.sp_backCity) {
 			selectedCity = list.get(position);
 			initBackStroeSP(position); 			
 		}
 		// Whichever city spinner fired, the return city is moved to selectedCity's position, found
 		// by name, so picking pickup city X also sets the return city to X. selectedCity stays
 		// null until the first city event, so a store event before then skips this step.
 		if(selectedCity!=null){
 			int index=0;
 			for(int i=0;i<list.size();i++){
 				if (list.get(i).getName().equals(selectedCity.getName())) {
 					index=i;
 					break;
 				}
 			}
 			sp_backCity.setSelection(index, true);
		}
 		
 		// The pickup store position is copied to the return store spinner only while both cities
 		// are the same, so both adapters show the same store list.
 		if (parent.getId()==R.id.id_sp_zjmendian && sp_backCity.getSelectedItemPosition()==sp_takeCity.getSelectedItemPosition()) {
 			sp_backStore.setSelection(position, true);
		}
 	}
 	@Override
 	public void onNothingSelected(AdapterView<?> arg0) {
 		
 	}
 	private void registerListener() {
 		nextBtn.setOnClickListener(this);
 		tv_startDate.setOnClickListener(this);
 		tv_endDate.setOnClickListener(this);
 		mMap.setOnClickListener(this);
 	
 	}
 	private void initView() {
 		sp_backCity=(Spinner)findViewById(R.id.sp_backCity);
 		sp_backStore=(Spinner)findViewById(R.id.sp_backStore);
 		mMap=(ImageButton)findViewById(R.id.ibtn_map);
 		sp_takeCity=(Spinner)findViewById(R.id.id_sp_zjcity);
 		sp_takeStore=(Spinner)findViewById(R.id.id_sp_zjmendian);
 		topTextView=(TextView)findViewById(R.id.id_tv_toptext);
 		nextBtn=(Button)findViewById(R.id.id_btn_zjnext);		
 		tv_startDate=(TextView)findViewById(R.id.tv_start_date);
 		tv_endDate=(TextView)findViewById(R.id.tv_end_date);
 		topBack=(ImageButton)findViewById(R.id.id_ib_topback);
 		topBack.setOnClickListener(this);
 		topTextView.setText("自驾");
	}	
 	@Override
 	public void onClick(View v) {
 		switch (v.getId()) {
 		case R.id.id_ib_topback:
 			finish();
 			break;
 		case R.id.ibtn_map:
 			gotoActivity(BaiDuMapActivity.class);
 			break;	
 		case R.id.tv_start_date://  取车日期
 			showDateTimePicker(tv_startDate);
 			break;
 		case R.id.tv_end_date: //  还车日期
 			showDateTimePicker(tv_endDate);
 			break;
 		case R.id.id_btn_zjnext:
 			// The times are read from the text views at the moment of the click, so the shown text
 			// is exactly what Validate checks and OrderInfo carries.
 			startDate=tv_startDate.getText().toString();
 	 		endDate=tv_endDate.getText().toString();
 	 		System.out.println("======startDate======"+startDate.length());
 	 		System.out.println("======endDate======"+endDate.length());
 			City city=(City) sp_takeCity.getSelectedItem();
 			City city1=(City) sp_backCity.getSelectedItem();
 			Store store=(Store) sp_takeStore.getSelectedItem();
 			Store store1=(Store) sp_backStore.getSelectedItem();
 			// Checks run in order: pickup city, return city, pickup store, return store, times,
 			// login. The first failure shows a toast and returns, so no activity is started.
 			if(city==null){
 				toast("此业务暂未开通,敬请期待！");
 				return;
 			}
 			if(city1==null){
 				toast("此业务暂未开通,敬请期待！");
 				return;
 			}
 			if (store==null) {
 				toast(city+"暂未开通此业务！");
 				return;
 			}
 			if (store1==null) {
 				toast(city1+"暂未开通此业务！");
 				return;
 			}
 			if(!Validate()){
				return;
 			}
 			if (!isLogin(this)) {
				return;
			}
 			Intent intent=new Intent(this, SelfSelectCarActivity.class);
 			OrderInfo orderInfo=new OrderInfo();
 			orderInfo.setCity_id(city.getId().toString().trim());
 			orderInfo.setCity_name(city.getName().trim());
 			orderInfo.setStore_id(store.getId().toString().trim());
 			orderInfo.setBack_store_id(store1.getId().toString().trim());
 			orderInfo.setStore_name(store.getName().trim());
 			orderInfo.setStart_at(startDate);
 			orderInfo.setEnd_at(endDate); 			
 			orderInfo.setUpCarAdd(city.getName()+store.getName());
 			// The return address joins the return city name with the return store name.
 			orderInfo.setDownCarAdd(city1.getName()+store1.getName());
 			orderInfo.setBusiness_name("自驾");
 			// The business id and the current user come from AppManager caches, and the code calls
 			// methods on both results without checking for null.
 			orderInfo.setBusiness_id( AppManager.getAppManager().getBussinessByNameFromCache("自驾").getId().toString());
 			orderInfo.setUser_id(((User)AppManager.getAppManager().getCacheByKey("current_user_key")).getUser_id());
 			intent.putExtra("orderInfo", orderInfo);		
 			Log.i("orderInfo", "=======orderInfo======>"+orderInfo);
 			startActivity(intent);
 			break;
 		default:
 			break;
 		}
 	}
 	
 
 // 验证时间是否合法
 private boolean Validate() {
		// Returns true only when the start time is at least four hours ahead, the end is not
		// before the start, and neither text is empty; each failed check shows its own toast.
		boolean flag=false;
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);/*设置日期格式 */
		// If the start text does not parse, time stays 0, so the four-hour check below rejects it.
		long time=0;
		try {
			time = dateFormat.parse(startDate).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 1000*60*60*4 is 14,400,000 ms, four hours: with the clock at 10:00, a start of 13:59 is
		// rejected and a start of 14:00 passes.
		if(time<System.currentTimeMillis()+1000*60*60*4){
			toast("请选择当前时间往后4小时！！！");
		}
		else {
			Date upD = null,downD=null;
			try {
				upD = parttern.parse(startDate);
				 downD = parttern.parse(endDate);
				 // An end equal to the start passes; only an end strictly earlier than the start
				 // is rejected.
				 if (downD.before(upD)) {
						toast("还车时间不能早于上车时间");	
						return flag;		
					}
			} catch (ParseException e) {
				e.printStackTrace();
			}	
			if(startDate.isEmpty()||endDate.isEmpty()){
				toast("请选择取车时间和或者还车时间！");
			}else {
				flag=true;
			}
		}
 
		return flag;
		
	}
  
}
