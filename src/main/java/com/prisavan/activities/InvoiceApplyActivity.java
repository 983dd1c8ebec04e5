package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 申请开票；由我的订单页打开。
 */
public class InvoiceApplyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invoice_apply);
        TextView title = findViewById(R.id.title);
        title.setText("申请开票");
    }
}
