/*
 * Inflates the VIP page layout and sets its title; the shared setup in BaseActivity.onCreate runs
 * before either step.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * VIP会员 (题库模板)；由“我的”页的 VIP 入口带 examId 打开。
 */
public class BKTKVipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bktk_vip);
        TextView title = findViewById(R.id.title);
        title.setText("VIP会员");
    }
}
