package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 支付成功；安全支付页付款成功后打开。
 */
public class SuccessPayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_success_pay);
        TextView title = findViewById(R.id.title);
        title.setText("支付成功");
    }
}
