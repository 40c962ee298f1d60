/*
 * Wraps a car type in a LinearLayout with the default horizontal orientation that holds one
 * fixed-text button, built in initView.
 */
package com.syvelix.client.views;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syvelix.client.model.vo.CarType;

public class SelfCarTypeView extends LinearLayout {
    private CarType carType = null;

    public SelfCarTypeView(Context context, CarType carType) {
        super(context);
        this.carType = carType;
        initView();
    }

    private void initView() {
        // The cast requires the view's Context to be an Activity; any other Context throws
        // ClassCastException.
        Activity ctx = (Activity)super.getContext();
        Button tvTitle = new Button(ctx);
        tvTitle.setText("sssssss");
        addView(tvTitle);
    }
}
