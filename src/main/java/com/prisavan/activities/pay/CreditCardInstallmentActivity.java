/*
 * Shows the installment screen title and the order price from the orderprice extra; the other
 * extras are not read here, and no result is set for the caller.
 */
package com.prisavan.activities.pay;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.BaseActivity;

/**
 * 信用卡分期；安全支付页以 startActivityForResult 带 isSingleBuy、orderid、orderguid、orderprice、
 * accountRecharge、courseId 打开。
 */
public class CreditCardInstallmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_credit_card_installment);
        TextView title = findViewById(R.id.title);
        title.setText("信用卡分期");
        // A missing price leaves the amount blank after the yuan sign.
        String price = getIntent().getStringExtra("orderprice");
        TextView priceText = findViewById(R.id.tv_order_price);
        priceText.setText("订单金额：￥" + (price != null ? price : ""));
    }
}
