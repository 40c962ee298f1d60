/*
 * Shows the order-confirmation screen and submits the order. onCreate reads the OrderInfo built on
 * earlier screens from the intent. It then fills the user and recipient fields from the cached
 * user, and showInfo computes the displayed fee from the car type and business name. The toggle
 * shows or hides the invoice section, and that visibility decides both what the confirm button
 * checks and which fields commitBill sends. On confirm, the loading dialog opens and commitBill
 * posts the order. The asynchronous callback either opens ConfirmSuccessActivity or shows the
 * error, and closes the dialog in both cases.
 */
package com.syvelix.client.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.syvelix.client.R;
import com.syvelix.client.api.ApiClient;
import com.syvelix.client.api.LogicProccessor;
import com.syvelix.client.app.AppException;
import com.syvelix.client.app.AppManager;
import com.syvelix.client.model.Order;
import com.syvelix.client.model.User;
import com.syvelix.client.model.vo.BussinessInfo;
import com.syvelix.client.model.vo.CarType;
import com.syvelix.client.model.vo.OrderInfo;
import com.syvelix.client.views.DialogView;

import org.kymjs.aframe.http.KJStringParams;

/**
 * 确认订单页
 */
public class ConfirmBillActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private TextView topTextView;
    private ImageButton topBack;
    private ToggleButton toggleButton;
    private LinearLayout billLayout, timeLayout;
    private Button confirmBtn;
    private TextView userNameText;
    private TextView userPhoneText;
    private TextView shouJianRenText;
    private TextView shouJianRenPhoneText;

    private EditText billTaiTou;
    private EditText billAddress;
    private EditText billYouBian;
    private TextView upcardate;
    private TextView downcardate;
    private TextView alldate;
    private TextView yeWu;
    private TextView chaoShi;
    private TextView chaoGongLi;
    private TextView feiYongTotal;
    private TextView carTypeInfo;
    private TextView carTypeList;
    private TextView yuDingCarType;
    /**
     * Snapshot of the invoice and recipient inputs taken by getBillInfo; commitBill reads these
     * fields rather than the views, so they are current only after getBillInfo has run.
     */
    private String taiTou;
    private String address;
    private String youBian;
    private String shouJianRen;
    private String shouJianRenPhone;

    /**
     * Loading dialog shared between onClick, which shows it, and commitBill and its callback,
     * which dismiss it.
     */
    private Dialog pd;

    /**
     * Order draft passed in as the "orderInfo" extra; showInfo and commitBill both read it, and it
     * is forwarded unchanged to the success page.
     */
    private OrderInfo orderInfo;

    private User u;
    private String businessName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_bill);
        pd = DialogView.createLoadingDialog(this, "正在提交，请稍后...");
        // initView must run before registerListener and getUserInfoFormCache, because both use the
        // view fields it assigns.
        initView();
        registerListener();
        topTextView.setText("确认订单");
        // orderInfo has to be set before getUserInfoFormCache, since that method ends by calling
        // showInfo, which reads orderInfo.
        orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
        getUserInfoFormCache();
    }

    /**
     * Called from onClick only while the invoice section is visible, so the values match the case
     * in which commitBill sends them.
     */
    private void getBillInfo() {
        taiTou = billTaiTou.getText().toString().trim();
        address = billAddress.getText().toString().trim();
        youBian = this.billYouBian.getText().toString().trim();
        shouJianRen = shouJianRenText.getText().toString().trim();
        shouJianRenPhone = shouJianRenPhoneText.getText().toString().trim();
    }

    private void getUserInfoFormCache() {
        // Pre-fills the recipient name and phone with the logged-in user's own, so the recipient
        // defaults to the orderer.
        u = (User) AppManager.getAppManager().getCacheByKey("current_user_key");
        userNameText.setText(u.getTruename());
        userPhoneText.setText(u.getMobile_phone());

        shouJianRenPhoneText.setText(u.getMobile_phone());
        shouJianRenText.setText(u.getTruename());

        showInfo();
    }

    private void showInfo() {
//        获取当前业务类型名称
        businessName = AppManager.getAppManager().getBussinessByIdFromCache(Integer.parseInt(orderInfo.getBusiness_id())).getName();
//        获取当前车型信息
        CarType carType = (CarType) getIntent().getSerializableExtra("car_type");
//        获取当前企业信息
        BussinessInfo b = (BussinessInfo) getIntent().getSerializableExtra("business");
//    	处理具体页面数据
        yeWu.setText(businessName);
        chaoShi.setText("超小时: " + carType.getExtHourFee() + " 元/小时");
        chaoGongLi.setText("超公里: " + carType.getExtKmFee() + " 元/公里");
        // Rental hours come from the start and end strings; the pricing below may raise this value
        // to a minimum.
        int h = useCarTimeHours(orderInfo.getStart_at(), orderInfo.getEnd_at());
//    	日租最少按8小时计费,时租最少按1小时计费
        int totlePrice = Integer.parseInt(carType.getShop_price());
        if ("日租".equals(businessName)) {
            if (h < 8) {
                h = 8;
            }
            totlePrice = getTotleShopPrice(h, Integer.parseInt(carType.getExtHourFee()), Integer.parseInt(carType.getShop_price()));
        } else if ("时租".equals(businessName)) {
            if (h < 1) {
                h = 1;
            }
            // Example: for 时租 a span of 0 hours is raised to 1, so the total equals one unit
            // price.
            totlePrice = h * Integer.parseInt(carType.getShop_price());
        }
        feiYongTotal.setText(totlePrice + " 元");
        yuDingCarType.setText(carType.getGoods_name());
        // Without a business extra, the included time and distance are shown as zero.
        if (b != null) {
            carTypeInfo.setText("含 " + b.getBase_time() + " 时/ " + b.getBase_distance() + " 公里");
        } else {
            carTypeInfo.setText("含 " + 0 + " 时/" + 0 + "  公里");
        }
        carTypeList.setText(carType.getSameLevelCar());
        carTypeList.setTextColor(Color.argb(0xff, 0x00, 0x64, 0x82));
//        日租、时租业务显示用车时间
        String business = orderInfo.getBusiness_id();
        // The time rows are made visible only for these two business names; for others this code
        // leaves the layout's own visibility.
        if ("日租".equals(businessName) || "时租".equals(businessName)) {
            String time = useCarTimeCount(orderInfo.getStart_at(), orderInfo.getEnd_at(), business);
            timeLayout.setVisibility(View.VISIBLE);
            upcardate.setText(orderInfo.getStart_at());
            downcardate.setText(orderInfo.getEnd_at());
            alldate.setText(time);
        }
    }

    /**
     * Splits the hours into whole days and a remainder. Example h=10: d=0, remainder 10 is not
     * below 8, so d becomes 1 and 10-8=2 extra hours give shopPrice + 2*extHourFee. h=8 gives d=1
     * with no extra, i.e. just shopPrice. h=26: d=1, remainder 2 is below 8, so hour = 26-8 = 18
     * and the total is shopPrice + 18*extHourFee.
     */
    private int getTotleShopPrice(int h, int extHourFee, int shopPrice) {
        int d = h / 24;
        int totlePrice = 0;
        if ((h - d * 24) < 8) {
            int hour = h - d * 8;
            totlePrice = d * shopPrice + hour * extHourFee;
        } else {
            d += 1;
            if (h - d * 8 == 0) {
                totlePrice = d * shopPrice;
            } else {
                int hour = h - d * 8;
                totlePrice = d * shopPrice + hour * extHourFee;
            }
        }
        return totlePrice;
    }

    private void registerListener() {
        confirmBtn.setOnClickListener(this);
        topBack.setOnClickListener(this);
        toggleButton.setOnCheckedChangeListener(this);
    }

    private void commitBill() {
        // Starts from the app's shared request parameters, then adds the order fields.
        KJStringParams params = AppManager.getAppManager().buildRequestParameter();
        params.put("city_id", orderInfo.getCity_id());
        params.put("user_id", ((User) AppManager.getAppManager().getCacheByKey("current_user_key")).getUser_id());
        params.put("business_id", orderInfo.getBusiness_id());
        params.put("goods_id", ((CarType) getIntent().getSerializableExtra("car_type")).getGoods_id().toString());
        params.put("start_at", orderInfo.getStart_at());
        params.put("end_at", orderInfo.getEnd_at());
        // Invoice and recipient fields are sent only when the toggle has made the invoice section
        // visible; otherwise the request carries none of them.
        if (billLayout.getVisibility() == View.VISIBLE) {
            params.put("inv_payee", taiTou);
            params.put("address", address);
            params.put("zipcode", youBian);
            params.put("consignee", shouJianRen);
            params.put("mobile", shouJianRenPhone);
        }
        // The business id picks how pickup ("aboard") and drop-off ("aboard2") are filled. Ids "1"
        // and "2" send airport and flight data, and ids "3" and "4" send station and train data.
        // Any other id sends the two typed addresses.
        if (!orderInfo.getBusiness_id().equalsIgnoreCase("1") && !orderInfo.getBusiness_id().equalsIgnoreCase("2")) {
            if (!orderInfo.getBusiness_id().equalsIgnoreCase("3") && !orderInfo.getBusiness_id().equalsIgnoreCase("4")) {
                params.put("aboard2", orderInfo.getDownCarAdd());
                params.put("aboard", orderInfo.getUpCarAdd());
            } else {
                params.put("train", orderInfo.getStationId());
                params.put("train_num", orderInfo.getTrainNum());
                // For "3" the station is the pickup point and the typed address the drop-off; for
                // "4" the roles are swapped.
                if (orderInfo.getBusiness_id().equalsIgnoreCase("3")) {
                    params.put("aboard2", orderInfo.getDownCarAdd());
                    params.put("aboard", orderInfo.getStationName());
                } else {
                    params.put("aboard", orderInfo.getUpCarAdd());
                    params.put("aboard2", orderInfo.getStationName());
                }
            }
        } else {
            params.put("flight", orderInfo.getAirportId());
            params.put("flight_num", orderInfo.getAirNum());
            // For "1" the airport is the pickup point; for "2" the typed pickup address is used
            // and the airport is the drop-off.
            if (orderInfo.getBusiness_id().equalsIgnoreCase("1")) {
                params.put("aboard", orderInfo.getAirportName());
                params.put("aboard2", orderInfo.getDownCarAdd());
            } else {
                params.put("aboard", orderInfo.getUpCarAdd());
                params.put("aboard2", orderInfo.getAirportName());
            }
        }
        Log.i("info", "发送创造订单请求commitBill()");
        try {
            ApiClient.creteOrder(params, new LogicProccessor<Order>() {
                @Override
                public void proccess(Order t) {
                    Log.i("info", "proccess()开始执行");
                    // Only a non-null, error-free result opens the success page. Both the created
                    // order and the original orderInfo are passed on. Otherwise the dialog closes
                    // and the error is shown.
                    if (t == null || t.hasError()) {
                        pd.dismiss();
                        Toast.makeText(ConfirmBillActivity.this, t.getErrorMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The success page receives the order nested in the response, not the response
                    // object itself.
                    Order createOrder = t.getCreateOrder();
                    Intent intent = new Intent(ConfirmBillActivity.this, ConfirmSuccessActivity.class);
                    intent.putExtra("order", createOrder);
                    intent.putExtra("orderInfo", orderInfo);
                    startActivity(intent);
                    pd.dismiss();
                    Log.i("info", "proccess()执行完毕");
                }
            });
        } catch (AppException e) {
            e.printStackTrace();
            pd.dismiss();
            Toast.makeText(ConfirmBillActivity.this, "网络异常,请重试...", Toast.LENGTH_LONG).show();
        }
    }

    private void initView() {
        toggleButton = (ToggleButton) findViewById(R.id.toggleButton1);
        billLayout = (LinearLayout) findViewById(R.id.id_ll_confirm_enable);
        topTextView = (TextView) findViewById(R.id.id_tv_toptext);
        confirmBtn = (Button) findViewById(R.id.id_btn_next);
        topBack = (ImageButton) findViewById(R.id.id_ib_topback);
        userNameText = (TextView) findViewById(R.id.id_tv_billusername);
        userPhoneText = (TextView) findViewById(R.id.id_tv_billuserphone);
        shouJianRenText = (TextView) findViewById(R.id.id_tv_shoujianren);
        shouJianRenPhoneText = (TextView) findViewById(R.id.id_tv_shoujianrenPhone);
        billTaiTou = (EditText) findViewById(R.id.et_confirmbill_taitou);
        billAddress = (EditText) findViewById(R.id.et_confirmbill_address);
        billYouBian = (EditText) findViewById(R.id.et_confirmbill_bianma);
        yeWu = (TextView) findViewById(R.id.tv_bill_yewu);
        chaoShi = (TextView) findViewById(R.id.tv_bill_chaoshi);
        chaoGongLi = (TextView) findViewById(R.id.tv_bill_chaogongli);
        feiYongTotal = (TextView) findViewById(R.id.tv_feiyongtotal_bill);
        carTypeInfo = (TextView) findViewById(R.id.tv_info_bill);
        carTypeList = (TextView) findViewById(R.id.tv_carlist_bill);
        yuDingCarType = (TextView) findViewById(R.id.tv_cartype_bill);

        upcardate = (TextView) findViewById(R.id.tv_bill_upcardate);
        downcardate = (TextView) findViewById(R.id.tv_bill_downcardate);
        alldate = (TextView) findViewById(R.id.tv_bill_alltime);
        timeLayout = (LinearLayout) findViewById(R.id.ll_bill_time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_next:
                // Invoice checks apply only while the invoice section is shown; break leaves the
                // switch without submitting.
                if (billLayout.getVisibility() == View.VISIBLE) {
                    getBillInfo();
                    if (taiTou.isEmpty() || address.isEmpty() || youBian.isEmpty()) {
                        Toast.makeText(ConfirmBillActivity.this, "发票抬头 邮编 或者地址不能为空！！！", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Only the length is checked: "12345" is rejected, while any six characters
                    // pass.
                    if (youBian.length() != 6) {
                        Toast.makeText(ConfirmBillActivity.this, "请输入正确的六位数邮政编码！", Toast.LENGTH_LONG).show();
                        break;
                    }
                }
                // The loading dialog is shown before the request and dismissed in the callback
                // or when the request cannot be sent.
                pd.show();
                commitBill();
                break;
            case R.id.id_ib_topback:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            billLayout.setVisibility(View.VISIBLE);
        } else {
            billLayout.setVisibility(View.GONE);
        }
    }
}
