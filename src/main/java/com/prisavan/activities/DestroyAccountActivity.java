/*
 * Shows the account-deletion layout and sets its shared title view to 注销账号; it sends no request
 * and reads no extras.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 注销账号；由设置页打开。
 */
public class DestroyAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_destroy_account);
        TextView title = findViewById(R.id.title);
        title.setText("注销账号");
    }
}
