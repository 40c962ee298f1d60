/*
 * Collects a train-pickup booking and sends it to car selection. The user chooses a city and
 * station, enters a train number and drop-off address, and picks a start time. Choosing a city
 * refills the station spinner with that city's type-2 boarding points. On "next", the inputs are
 * checked, including a start at least four hours ahead and the Validate and login checks. An
 * OrderInfo is then built, with an end time two hours after the start, and passed to
 * SelectCarActivity.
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

public class JHCActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemSelectedListener {

    private TextView topTextView;
    private ImageButton topBack;
    private Button nextBtn;
    private TextView tv_date;//日期
    private Spinner citySpinner;
    private Spinner trainSpinner;
    private EditText trainNumET;
    private EditText downCarET;
    /**
     * Cached city list backing the city spinner; each City carries the boarding points shown in
     * the station spinner.
     */
    private List<City> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jhc);
        initView();
        registerListener();
        topTextView.setText("接火车");
        list = AppManager.getAppManager().getCitiesFromCache();
        final SpinnerAdapter adapterCity = new CityStoreAdapter<City>(this, list);
        citySpinner.setAdapter(adapterCity);
        citySpinner.setOnItemSelectedListener(this);
        int index = 0;
        // Keeps the last index whose name is 上海; if none matches, the first city stays selected.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals("上海")) {
                index = i;
            }
        }
        // Selecting a city fires onItemSelected, which fills the station spinner for that city.
        citySpinner.setSelection(index, true);
        tv_date.setText(offsetDate(0, 0, 0, getCurrentHourToTomorrow(10), -getCurrentMinute()));
    }

    private void registerListener() {
        nextBtn.setOnClickListener(this);
        topBack.setOnClickListener(this);
        tv_date.setOnClickListener(this);
    }

    private void initView() {
        topBack = (ImageButton) findViewById(R.id.id_ib_topback);
        nextBtn = (Button) findViewById(R.id.btn_next_jhc);
        topTextView = (TextView) findViewById(R.id.id_tv_toptext);
        tv_date = (TextView) findViewById(R.id.tv_date_jhc);
        citySpinner = (Spinner) findViewById(R.id.sp_takecity_jhc);
        trainSpinner = (Spinner) findViewById(R.id.sp_taketrain_jhc);
        trainNumET = (EditText) findViewById(R.id.et_trainnum_jhc);
        downCarET = (EditText) findViewById(R.id.et_downadd_jhc);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_date_jhc:
                showDateTimePicker(tv_date);
                break;
            case R.id.btn_next_jhc:
                String trainNum = trainNumET.getText().toString().trim();
                String downCar = downCarET.getText().toString().trim();
                String tvdate = tv_date.getText().toString().trim();
                // Computed before the empty check; getEndDate returns null for an empty time, so
                // this cannot fail on that input.
                String enddate = getEndDate(tvdate, 2);
                if ("".equals(trainNum) || "".equals(downCar) || "".equals(tvdate)) {
                    toast("车次  用车时间或下车地点不能为空！！！");
                } else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                    long mms = 0;
                    try {
                        // If parsing fails, mms stays 0, so the four-hour check below rejects the
                        // time with its toast.
                        mms = dateFormat.parse(tvdate).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Four hours is 14,400,000 ms; the l suffix keeps the product in long
                    // arithmetic.
                    if (mms < System.currentTimeMillis() + (1000 * 60 * 60 * 4l)) {
                        toast("请选择当前时间往后4小时！！！");
                    } else {
                        boolean validate = Validate(tvdate, enddate);
                        // Both Validate on the start/end pair and isLogin must pass, or nothing
                        // happens here.
                        if (validate && isLogin(JHCActivity.this)) {
                            OrderInfo orderInfo = new OrderInfo();
                            City city = (City) citySpinner.getSelectedItem();
                            Aboard aboard = (Aboard) trainSpinner.getSelectedItem();
                            Intent intent = new Intent(JHCActivity.this, SelectCarActivity.class);
                            // A null city or station means no item is selected, which happens when
                            // the list is empty, so the business is reported as not offered.
                            if (city == null) {
                                toast("暂未开通此业务,请选择其他业务！");
                            } else if (aboard == null) {
                                toast(city.getName() + "暂未开通此业务,请选择其他城市！");
                            } else {
                                orderInfo.setTrainNum(trainNum);
                                orderInfo.setDownCarAdd(downCar);
                                orderInfo.setStart_at(tvdate);
                                orderInfo.setEnd_at(enddate);
                                orderInfo.setStationName(aboard.getName());
                                orderInfo.setStationId(aboard.getId().toString());
                                orderInfo.setCity_id(city.getId().toString());
                                // The business id is looked up by name in the cache, not
                                // hard-coded.
                                orderInfo.setBusiness_id(AppManager.getAppManager().getBussinessByNameFromCache("接火车").getId().toString());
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

    /**
     * 获取结束时间 结束时间为开始时间往后h小时
     */
    private String getEndDate(String tvdate, int h) {
        // Expects "yyyy-MM-dd HH:mm", the format used by the date check in onClick. The date is
        // split by "-", then by space, then by ":" to get the parts.
        if (tvdate == null || "".equals(tvdate)) {
            return null;
        }
        String[] dates = tvdate.split("-");
        String[] times = dates[2].split(" ");
        String[] hhs = times[1].split(":");
        String hour = hhs[0];
        int endhour = Integer.parseInt(hour) + h;
        int endday = Integer.parseInt(times[0]);
        int endmonth = Integer.parseInt(dates[1]);
        int endyear = Integer.parseInt(dates[0]);
        // Handles at most one day of rollover, so h is expected to be below 24.
        if (endhour >= 24) {
            endhour -= 24;
            endday += 1;
        }
        // Gregorian rule: divisible by 4 and not by 100, or divisible by 400. Example: with month
        // 2 in a non-leap year, day 29 becomes day 1 of month 3.
        boolean leapYear = (endyear % 4 == 0 && endyear % 100 != 0) || endyear % 400 == 0; // 判斷 闰年
        if (endmonth == 1 || endmonth == 3 || endmonth == 5 || endmonth == 7 || endmonth == 8 || endmonth == 10 || endmonth == 12) {
            if (endday > 31) {
                endday = endday - 31;
                endmonth += 1;
            }
        } else if (endmonth == 2) {
            int febDays = leapYear ? 29 : 28;
            if (endday > febDays) {
                endday = endday - febDays;
                endmonth += 1;
            }
        } else {
            if (endday > 30) {
                endday = endday - 30;
                endmonth += 1;
            }
        }
        // Example: month 12, day 31, 23:30 plus 2 hours gives hour 1, day 32 → day 1, month 13 →
        // month 1 of the next year.
        if (endmonth > 12) {
            endmonth = endmonth - 12;
            endyear += 1;
        }
        String enddaystr = String.valueOf(endday);
        if (endday < 10) {
            enddaystr = "0" + enddaystr;
        }
        String endmonthstr = String.valueOf(endmonth);
        if (endmonth < 10) {
            endmonthstr = "0" + endmonthstr;
        }
        String endhourstr = String.valueOf(endhour);
        if (endhour < 10) {
            endhourstr = "0" + endhourstr;
        }
        // Day, month and hour are padded to two digits; the minutes are copied unchanged from the
        // input.
        return endyear + "-" + endmonthstr + "-" + enddaystr + " " + endhourstr + ":" + hhs[1];
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The city is read from the selected row view's tag, not from the adapter position.
        City selectedCity = (City) view.getTag();
        CityStoreAdapter<Aboard> adapterStoreAdapter = (CityStoreAdapter<Aboard>) trainSpinner.getAdapter();
        L.i("dev_tag", "city:" + selectedCity.toString());
        List<Aboard> aboards = selectedCity.getAboards();
        List<Aboard> trains = new ArrayList<Aboard>();
        for (Aboard aboard : aboards) {
            // Only boarding points of type 2 are offered in the station spinner.
            if (aboard.getType() == 2) {
                trains.add(aboard);
            }
        }
        // The adapter is created on the first selection and reused after that; setList then
        // replaces its items on every selection.
        if (adapterStoreAdapter == null) {
            adapterStoreAdapter = new CityStoreAdapter<Aboard>(this, trains);
            trainSpinner.setAdapter(adapterStoreAdapter);
        }
        adapterStoreAdapter.setList(trains);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
