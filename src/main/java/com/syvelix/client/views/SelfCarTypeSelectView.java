/*
 * Builds a vertical card for one rental car type: a top row with the car image, name, attributes
 * and average daily price, and below it a hidden calendar table of per-day prices. Tapping the
 * query label calls onSelectButtonClick, which toggles the table and, the first time it is opened,
 * requests prices for the begin and end dates through ApiClient. A successful reply fills the
 * table via initDay and sets dayPriceExists so later openings only show it again, while a failure
 * shows a toast and keeps the table hidden. The fields days, dayPriceExists, dayLayout and
 * clickTime are shared by the click handler and the reply callbacks.
 */
package com.syvelix.client.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelix.client.R;
import com.syvelix.client.api.ApiClient;
import com.syvelix.client.api.LogicProccessor;
import com.syvelix.client.app.AppException;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.EverydayPrice;
import com.syvelix.client.model.User;
import com.syvelix.client.model.vo.CarType;
import com.syvelix.client.model.vo.DayPrice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.kymjs.aframe.bitmap.KJBitmap;
import org.kymjs.aframe.http.KJStringParams;

/**
 * 自驾车型选择框
 */
@SuppressLint("NewApi") public class SelfCarTypeSelectView extends LinearLayout {
    private CarType carType = null;
    /**
     * Prices from the last successful request; the date at index 0 sets the start column of the
     * calendar.
     */
    private List<DayPrice> days = null;
    /**
     * Set only after a non-empty price list has been drawn; while false, opening the table sends a
     * new request.
     */
    private boolean dayPriceExists = false;
    /**
     * Column headers in Sunday-first order, matching Calendar.DAY_OF_WEEK minus one as used by
     * initDay.
     */
    private String[] week_days = {"日", "一", "二", "三", "四", "五", "六"};
    private TableLayout dayLayout;
    /**
     * Time in milliseconds of the last accepted or suppressed click; starting at 0 lets the first
     * click through.
     */
    private long clickTime = 0;
    /**
     * Sent unchanged as start_date, with endDate as end_date, in the price request.
     */
    private String beginDate;
    private String endDate;

    /**
     * Creates a new SelfCarTypeSelectView object
     *
     * @param context
     * @param carType
     */
    public SelfCarTypeSelectView(Context context, CarType carType, String beginDate, String endDate) {
        super(context);
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.carType = carType;
        this.setOrientation(LinearLayout.VERTICAL);
        // 车型概述区域
        LinearLayout carLayout = new LinearLayout(context);
        // 每日价格区域
        LinearLayout dayPriceLayout = new LinearLayout(context);
        this.addView(carLayout);
        this.addView(dayPriceLayout);

        // 车型概述区域
        carLayout.setOrientation(LinearLayout.HORIZONTAL);
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imageViewParams.setMargins(20, 0, 20, 0);
        imageView.setLayoutParams(imageViewParams);
        // The image path from the car type is appended to a fixed base URL and loaded into the
        // view by KJBitmap.
        String imgUrl = "http://www.carhire.example/" + carType.getOriginal_img();
        KJBitmap kjb = KJBitmap.create();
        kjb.display(imageView, imgUrl);
        float scale = context.getResources().getDisplayMetrics().density;
        // Converts 80 dp to pixels, rounding to nearest: at density 1.5 this is 80 * 1.5 + 0.5 =
        // 120.5, cast to 120.
        int pxsize = (int) (80 * scale + 0.5f);
        // Zero widths with weights 4, 7 and 8 split the row by ratio, giving the image 4/19 of the
        // width, the middle column 7/19 and the price column 8/19.
        LinearLayout.LayoutParams imageViewLayoutParam = new LinearLayout.LayoutParams(0, pxsize, 4.0f);
        imageViewLayoutParam.setMargins(20, 0, 0, 0);
        LinearLayout centerLayout = new LinearLayout(context);
        LinearLayout.LayoutParams centerLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 7.0f);
        centerLayoutParam.setMargins(20, 0, 0, 0);
        LinearLayout rightLayout = new LinearLayout(context);
        LinearLayout.LayoutParams rightLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8.0f);
        rightLayoutParam.setMargins(0, 0, 20, 0);
        // The weighted params passed here replace the params set on the image view earlier.
        carLayout.addView(imageView, imageViewLayoutParam);
        carLayout.addView(centerLayout, centerLayoutParam);
        carLayout.addView(rightLayout, rightLayoutParam);

        // 车型概述中间一列
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        TextView tvCarTypeName = new TextView(context);
        // The name must split on '-' into at least five parts (brand, type and three attribute
        // parts); fewer throws ArrayIndexOutOfBoundsException, and any parts after the fifth are
        // ignored.
        String[] goods_name = carType.getGoods_name().split("-");
        String brand = goods_name[0];
        String type = goods_name[1];
        String xiang = goods_name[2];
        String pailiang = goods_name[3];
        String auto = goods_name[4];
        tvCarTypeName.setText(brand + type);
        tvCarTypeName.setTextSize(18f);
        tvCarTypeName.setTextColor(Color.BLACK);
        TextView tvCarTypeAttr = new TextView(context);
        tvCarTypeAttr.setText(xiang + "/" + pailiang + " " + auto);
        TextView tvDisplayEveryDayPrice = new TextView(context);
        tvDisplayEveryDayPrice.setClickable(true);
        tvDisplayEveryDayPrice.setText("每日租金查询");
        Resources res = getResources();
        Drawable arrow = res.getDrawable(R.drawable.spinnersyte1);
        tvDisplayEveryDayPrice.setBackground(arrow);
        tvDisplayEveryDayPrice.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        centerLayout.addView(tvCarTypeName);
        centerLayout.addView(tvCarTypeAttr);
        centerLayout.addView(tvDisplayEveryDayPrice);

        // 车型概述右边一列
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        TextView tvPrice = new TextView(context);
        tvPrice.setText("￥" + carType.getShop_price());
        tvPrice.setTextColor(Color.RED);
        tvPrice.setTextSize(22f);
        TextView tvPriceUnit = new TextView(context);
        tvPriceUnit.setText("/日均");
        tvPriceUnit.setTextColor(Color.GRAY);
        Drawable arrow_right = res.getDrawable(R.drawable.arrow_right);
        arrow_right.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
        rightLayout.addView(tvPrice);
        rightLayout.addView(tvPriceUnit);

        // 每日价格区域
        dayLayout = new TableLayout(context);
        TableLayout.LayoutParams dayLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        dayLayoutParams.setMargins(10, 0, 10, 0);
        dayLayout.setLayoutParams(dayLayoutParams);
        // Stretching all columns makes the seven weekday columns share the full width.
        dayLayout.setStretchAllColumns(true);
        // Stays hidden until prices are loaded and the label is tapped.
        dayLayout.setVisibility(View.GONE);
        dayPriceLayout.addView(dayLayout);
        // The header row has to be added before any day rows, since initDay only appends below
        // existing rows; dayLayout must already exist at this point.
        initTitle();

        tvDisplayEveryDayPrice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectButtonClick(dayLayout);
            }
        });
    }

    /**
     * Adds the weekday header row, showing Sunday and Saturday in grey and the other five days in
     * black fake-bold text.
     */
    @SuppressWarnings("deprecation")
    private void initTitle() {
        TableRow tr = new TableRow(super.getContext());
        tr.setGravity(Gravity.CENTER);
        tr.setBackgroundColor(Color.LTGRAY);
        TableLayout.LayoutParams rowLayoutParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT);
        tr.setLayoutParams(rowLayoutParams);
        for (String week_day : week_days) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            if (week_day.equals("日") || week_day.equals("六")) {
                tv.setTextColor(Color.GRAY);
            } else {
                tv.setTextColor(Color.BLACK);
                tv.getPaint().setFakeBoldText(true);
            }
            tv.setText(week_day);
            tr.addView(tv);
        }
        dayLayout.addView(tr);
    }

    /**
     * Lays the prices out as a calendar of seven-cell rows, padding the first row with blank cells
     * up to the weekday of the first date. Each later price goes into the next cell by list
     * position, with no check of its own date. Requires days to be non-empty, and it appends new
     * rows each time it runs.
     */
    private void initDay() {
        DayPrice first = days.get(0);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives column 0 to
        // 6; a Wednesday gives 4 - 1 = 3.
        int firstDay = getWeekDay(first.getDate_at()) - 1;
        TableLayout.LayoutParams rowLayoutParams;
        TableRow tr = new TableRow(super.getContext());
        tr.setBackgroundColor(Color.LTGRAY);
        rowLayoutParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT);
        tr.setLayoutParams(rowLayoutParams);
        // The first row is added while still empty; the two loops below fill it.
        dayLayout.addView(tr);
        int i = 0;
        // 第一天之前的空白格
        for (; i < firstDay; i++) {
            TextView tv = new TextView(getContext());
            tv.setText("  ");
            tv.setGravity(Gravity.CENTER);
            tr.addView(tv);
        }
        // i restarts at 0 so it counts list positions, and a price's column is (i + firstDay) % 7.
        for (i = 0; i < days.size(); i++) {
            // A new row starts whenever the column wraps to Sunday. For example, with firstDay 3,
            // i = 4 gives 7 % 7 == 0. A first day on Sunday goes into the row added above.
            if (i > 0 && (i + firstDay) % 7 == 0) {
                tr = new TableRow(super.getContext());
                tr.setBackgroundColor(Color.LTGRAY);
                tr.setLayoutParams(rowLayoutParams);
                dayLayout.addView(tr);
            }
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setText(days.get(i).getPrice());
            tr.addView(tv);
        }
    }

    /**
     * Parses a yyyy-MM-dd string and returns its Calendar weekday, 1 for Sunday to 7 for Saturday.
     * If parsing fails, the stack trace is printed and the calendar keeps the current time, so
     * today's weekday is returned.
     */
    private int getWeekDay(String day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(day));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Toggles the price table. Hiding takes effect at once; showing reuses the drawn rows when
     * dayPriceExists is set, and otherwise sends a request, so the table becomes visible only from
     * onEveryDayPriceSuccess.
     */
    private void onSelectButtonClick(final TableLayout dayLayout) {
        long curClickTime = System.currentTimeMillis();
        // 两秒内的重复点击忽略
        if (curClickTime - clickTime < 2000) {
            clickTime = curClickTime;
            return;
        }
        if (dayLayout.getVisibility() == View.GONE) {
            if (dayPriceExists) {
                dayLayout.setVisibility(View.VISIBLE);
                clickTime = curClickTime;
            } else {
                // A User must be cached under current_user_key, because a null entry fails with
                // NullPointerException at user.getUser_id().
                User user = (User) AppManager.getAppManager().getCacheByKey("current_user_key");
                KJStringParams params = AppManager.getAppManager().buildRequestParameter();
                params.put("start_date", beginDate);
                params.put("end_date", endDate);
                params.put("goods_id", carType.getGoods_id());
                params.put("user_id", user.getUser_id());
                // The time is recorded before the request so that a repeat tap within two seconds
                // cannot send a second request.
                clickTime = curClickTime;
                try {
                    // The reply is sent to the failure or the success handler according to
                    // hasError.
                    ApiClient.carTypeEverydayPrice(params, new LogicProccessor<EverydayPrice>() {
                        @Override
                        public void proccess(EverydayPrice t) {
                            if (t.hasError()) onEveryDayPriceFailed(t);
                            else onEveryDayPriceSuccess(t.getEverydayPrice());
                        }
                    });
                } catch (AppException e) {
                    // A thrown AppException is turned into an error result with code 1 and the
                    // exception's message, so both failure paths end in onEveryDayPriceFailed.
                    EverydayPrice t = new EverydayPrice();
                    t.setError(1);
                    t.setMessage(e.getMessage());
                    onEveryDayPriceFailed(t);
                }
            }
        } else {
            // Hiding does not update clickTime, so a show that follows a hide is not debounced
            // against the hide.
            dayLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Stores the day prices and draws them. On a null or empty list nothing is drawn and
     * dayPriceExists stays false, so the next opening requests again.
     */
    private void onEveryDayPriceSuccess(EverydayPrice t) {
        days = t.getDay_prices();
        if (days != null && !days.isEmpty()) {
            initDay();
            dayPriceExists = true;
            dayLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the error message in a long toast and clears dayPriceExists so that the next opening
     * retries the request.
     */
    private void onEveryDayPriceFailed(EverydayPrice t) {
        Toast.makeText(super.getContext(), t.getErrorMessage(), Toast.LENGTH_LONG).show();
        dayPriceExists = false;
        dayLayout.setVisibility(View.GONE);
    }
}
