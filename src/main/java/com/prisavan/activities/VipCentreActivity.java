/*
 * Shows the member centre layout and sets its title; no extras or requests are handled here.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 会员中心；由“我的”页和商品详情页打开。
 */
public class VipCentreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_vip_centre);
        TextView title = findViewById(R.id.title);
        title.setText("会员中心");
    }
}
