/*
 * Collects a daily-rental request (city, pick-up and drop-off addresses, start and end times) and
 * passes it to SelectCarActivity as an OrderInfo. onCreate fills the city spinner from the
 * AppManager cache and sets default times. onResume ties the end time to the start time, and
 * onClick checks the inputs before building the order.
 */
package com.syvelix.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.syvelix.client.R;
import com.syvelix.client.adapter.CityStoreAdapter;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.City;
import com.syvelix.client.model.vo.OrderInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 日租
 */
public class RZActivity extends BaseActivity implements View.OnClickListener {

	private TextView topTextView;
	private ImageButton topBack;
	private Button nextBtn;

	private EditText upCarAdd;
	private EditText downCarAdd;
	private TextView tv_getdate;
	private TextView tv_backdate;

	private Spinner sp_takeCity;
	/**
	 * Cities from the AppManager cache, in the same order as the spinner rows, so a spinner index
	 * maps directly to an entry here.
	 */
	private List<City> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily1);
		initView();
		registerListener();

		list = AppManager.getAppManager().getCitiesFromCache();
		SpinnerAdapter adapterCity = new CityStoreAdapter<City>(this,
				list);
		sp_takeCity.setAdapter(adapterCity);
		topTextView.setText("日租");

		// 设置上海为默认城市
		int index = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getName().equals("上海")) {
				index = i;
			}
		}
		sp_takeCity.setSelection(index, true);

		// 设置默认的时间显示
		tv_getdate.setText(offsetDate(
				0,
				0,
				0,
				getCurrentHourToTomorrow(10),
				-getCurrentMinute()));
		tv_backdate.setText(offsetDate(
				0,
				0,
				0,
				getCurrentHourToTomorrow(18),
				-getCurrentMinute()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any change to the start time resets the end time to one day later; for example, a start
		// at 09:30 gives an end at 09:30 the next day. Text that does not parse as "yyyy-MM-dd
		// HH:mm" is logged, and the end time is left as it was.
		tv_getdate.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {  
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm", Locale.CHINA);
				String datee = tv_getdate.getText().toString();
				Calendar c = Calendar.getInstance();
				try {
					c.setTimeInMillis(dateFormat.parse(datee).getTime());
					c.add(Calendar.DATE, 1);
					tv_backdate.setText(dateFormat.format(c.getTime()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 监听器注册
	 */
	private void registerListener() {
		this.nextBtn.setOnClickListener(this);
		this.topBack.setOnClickListener(this);
		this.tv_getdate.setOnClickListener(this);
		this.tv_backdate.setOnClickListener(this);
	}

	private void initView() {
		this.topTextView = (TextView) findViewById(R.id.id_tv_toptext);
		this.topBack = (ImageButton) findViewById(R.id.id_ib_topback);
		this.nextBtn = (Button) findViewById(R.id.id_btn_next);
		this.tv_getdate = (TextView) findViewById(R.id.tv_getdate_rz);
		this.tv_backdate = (TextView) findViewById(R.id.tv_backdate_rz);
		this.sp_takeCity = (Spinner) findViewById(R.id.id_sp_takecity);
		this.upCarAdd = (EditText) findViewById(R.id.et_upadd_rz);
		this.downCarAdd = (EditText) findViewById(R.id.et_downadd_rz);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 日租选车
		case R.id.id_btn_next:
			String upCar = this.upCarAdd.getText().toString().trim();
			String downCar = this.downCarAdd.getText().toString().trim();
			String tvdate = this.tv_getdate.getText().toString().trim();
			String enddate = this.tv_backdate.getText().toString().trim();
			if (upCar.isEmpty() || downCar.isEmpty() || tvdate.isEmpty()
					|| enddate.isEmpty()) {
				toast("用车或结束时间  上车或下车地点不能为空！！！");
				break;
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			// If the start time does not parse, mms stays 0 and the four-hour check below rejects
			// it.
			long mms = 0;
			try {
				mms = dateFormat.parse(tvdate).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The start must be at least 4 hours ahead; 4*3600*1000 is 14,400,000 ms, which is
			// within int range.
			if (mms < System.currentTimeMillis() + 4*3600*1000) {
				toast("请选择当前时间往后4小时！！！");
				break;
			}
			// The order is built only when both Validate and isLogin pass.
			if (Validate(tvdate, enddate)) {
				if (isLogin(this)) {
					OrderInfo orderInfo = new OrderInfo();

					City city = (City) sp_takeCity.getSelectedItem();
					Intent intent = new Intent(this, SelectCarActivity.class);
					// A null selection means no city is available, so no order is started.
					if (city != null) {
						orderInfo.setUpCarAdd(upCar);
						orderInfo.setDownCarAdd(downCar);
						orderInfo.setStart_at(tvdate);
						orderInfo.setEnd_at(enddate);
						orderInfo.setCity_id(city.getId().toString());
						// The business id is looked up in the cache by the name "日租".
						orderInfo.setBusiness_id(AppManager.getAppManager()
								.getBussinessByNameFromCache("日租").getId()
								.toString());

						intent.putExtra("orderInfo", orderInfo);
						startActivity(intent);
					} else {
						toast("暂时没有开通此业务,请选择其他业务");
					}
				}
			}
			break;
		case R.id.tv_getdate_rz:
			showDateTimePicker(tv_getdate);
			break;
		case R.id.tv_backdate_rz:
			showDateTimePicker(tv_backdate);
			break;
		case R.id.id_ib_topback:
			finish();
			break;
		}

	}

}
