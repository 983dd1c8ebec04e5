package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 我的优惠券；由“我的”页、首页和兑换记录（带券 id）打开。
 */
public class MyCouponActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_coupon);
        TextView title = findViewById(R.id.title);
        title.setText("我的优惠券");
    }
}
