/*
 * Collects the city, pickup and drop-off addresses and start and return times for an hourly
 * rental, then hands them on to SelectCarActivity. onCreate fills the city spinner from the app
 * cache and writes default times, and onResume then makes later start-time edits move the return
 * time to one day after. Pressing next runs a fixed chain of checks: required fields, a start at
 * least 4 hours ahead, Validate, then isLogin, then a selected city. Only if every check passes is
 * an OrderInfo built and sent under the extra key orderInfo.
 */
package com.syvelix.client.activity;

import android.annotation.SuppressLint;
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

/**
 * 时租申请服务--第一步
 *
 * @classInfo：com.syvelix.client.activity.SZActivity
 */
public class SZActivity extends BaseActivity implements View.OnClickListener {
    private Button nextBtn;

    private TextView topTextView, gettv_date, backtv_date;
    private ImageButton topBack;
    /**
     * Start and return time strings, copied from the two date views only when the next button is
     * pressed.
     */
    private String tvdate;
    private String enddate;
    private Spinner sp_takeCity;
    private EditText upCarAdd; // 上车地点
    private EditText downCarAdd; // 下车地点
    /**
     * Cities taken from the app cache in onCreate; the spinner shows them through
     * CityStoreAdapter, and the selected City supplies the order's city id.
     */
    private List<City> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.shizu);
        initView();
        registerListener();
        list = AppManager.getAppManager().getCitiesFromCache();
        SpinnerAdapter adapterCity = new CityStoreAdapter<City>(SZActivity.this, list);
        sp_takeCity.setAdapter(adapterCity);
        topTextView.setText("时租");
        // Defaults to the first city; the loop keeps the last entry named 上海, so with no match the
        // spinner stays on position 0.
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals("上海")) {
                index = i;
            }
        }
        sp_takeCity.setSelection(index, true);
        // 初始化设置租车时间这是下一天的10点
        gettv_date.setText(offsetDate(0, 0, 0, getCurrentHourToTomorrow(10), -getCurrentMinute()));
        // Both times are written here in onCreate, before onResume adds the watcher below, so this
        // return time is not replaced by the start-plus-one-day rule on first display.
        backtv_date.setText(offsetDate(0, 0, 0, getCurrentHourToTomorrow(12), -getCurrentMinute()));
    }

    // 设置时间完成自动切换
    @Override
    protected void onResume() {
        super.onResume();
        // Whenever the start text changes, for example after the picker writes a new value, the
        // return time is reset to exactly one day later in the same pattern: a start of 10:30
        // gives a return of 10:30 on the next day.
        gettv_date.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @SuppressLint("SimpleDateFormat")
            @Override
            public void afterTextChanged(Editable s) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String datee = gettv_date.getText().toString();
                Calendar c = Calendar.getInstance();
                try {
                    c.setTimeInMillis(dateFormat.parse(datee).getTime());
                    c.add(Calendar.DATE, 1);
                    // 设置好还车的时间
                    backtv_date.setText(dateFormat.format(c.getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void registerListener() {
        nextBtn.setOnClickListener(this);
        topBack.setOnClickListener(this);
        gettv_date.setOnClickListener(this);
        backtv_date.setOnClickListener(this);
    }

    private void initView() {
        topTextView = (TextView) this.findViewById(R.id.id_tv_toptext);
        topBack = (ImageButton) this.findViewById(R.id.id_ib_topback);
        nextBtn = (Button) this.findViewById(R.id.btn_next_sz);
        gettv_date = (TextView) findViewById(R.id.tv_getdate_sz);
        backtv_date = (TextView) findViewById(R.id.tv_backdate_sz);
        sp_takeCity = (Spinner) findViewById(R.id.sp_takecity_sz);
        upCarAdd = (EditText) findViewById(R.id.et_upadd_sz);
        downCarAdd = (EditText) findViewById(R.id.et_downadd_sz);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getdate_sz:
                showDateTimePicker(gettv_date);
                break;
            case R.id.tv_backdate_sz:
                showDateTimePicker(backtv_date);
                break;
            case R.id.btn_next_sz:
                String upCar = upCarAdd.getText().toString().trim();
                String downCar = downCarAdd.getText().toString().trim();
                tvdate = gettv_date.getText().toString().trim();
                enddate = backtv_date.getText().toString().trim();
                // All four values are required, and because of the trims above, input made only of
                // spaces counts as empty.
                if (upCar.isEmpty() || downCar.isEmpty() || tvdate.isEmpty() || enddate.isEmpty()) {
                    toast("用车或还车时间 上车或下车地点不能为空！！！");
                    return;
                }

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // Stays 0 if the start text fails to parse, which the check below then refuses as
                // too early.
                long mms = 0;
                try {
                    mms = dateFormat.parse(tvdate).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The start must be at least 4 hours (4*60*60*1000 = 14,400,000 ms, which fits in
                // an int) after now: at 09:00 a 12:00 start is refused, while 13:00 or later
                // passes.
                if (mms < System.currentTimeMillis() + 4 * 60 * 60 * 1000) {
                    toast("请选择当前时间往后4小时！！！");
                    return;
                }

                // Validate on the two times, then isLogin; a false result from either ends the
                // click without building an order.
                if (!Validate(tvdate, enddate))
                    return;
                if (!isLogin(this))
                    return;

                OrderInfo orderInfo = new OrderInfo();
                City city = (City) sp_takeCity.getSelectedItem();
                // A null selection, as happens when the city list is empty, is refused before any
                // intent is built.
                if(city == null){
                	toast("暂时没有开通此业务,请选择其他业务！");
                	return;
                }else{
                	// 通过intent把信息传送到选择车型界面
                	Intent intent = new Intent(SZActivity.this, SelectCarActivity.class);
                    orderInfo.setUpCarAdd(upCar);
                    orderInfo.setDownCarAdd(downCar);
                    orderInfo.setStart_at(tvdate);
                    orderInfo.setEnd_at(enddate);
                    orderInfo.setCity_id(city.getId().toString());
                    // The business id is looked up in the cache by the name 时租, so the next screen
                    // receives both the city id and the business id as strings inside the
                    // serialized OrderInfo.
                    orderInfo.setBusiness_id(AppManager.getAppManager().getBussinessByNameFromCache("时租").getId().toString());
                    intent.putExtra("orderInfo", orderInfo); 
                    startActivity(intent);
                }
                
                break;
            case R.id.id_ib_topback:
                finish();
                break;
        }
    }
}
