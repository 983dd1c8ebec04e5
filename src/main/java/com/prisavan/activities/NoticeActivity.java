/*
 * Shows the notifications layout titled 我的通知; it never calls setResult, so its caller gets the
 * default cancelled result when it closes.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 我的通知；由“我的”页和更多设置页以 startActivityForResult 打开，返回后对方刷新未读数。
 */
public class NoticeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice);
        TextView title = findViewById(R.id.title);
        title.setText("我的通知");
    }
}
