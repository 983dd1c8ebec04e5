/*
 * Shows the points exchange centre layout and sets its shared title view to 积分兑换中心; it sends no
 * request and reads no extras.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 积分兑换中心；由“我的”页打开。
 */
public class ExchangeCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_exchange_center);
        TextView title = findViewById(R.id.title);
        title.setText("积分兑换中心");
    }
}
