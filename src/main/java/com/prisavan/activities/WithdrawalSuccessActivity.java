/*
 * Shows a withdrawal confirmation with the account, time and amount taken from the intent, each
 * after its label; the state extra is not read here.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 提现申请成功；由我的账户页带 wxTitle（到账微信）、state、time（申请时间）、money 打开。
 */
public class WithdrawalSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_withdrawal_success);
        TextView title = findViewById(R.id.title);
        title.setText("提现成功");
        TextView accountText = findViewById(R.id.tv_withdrawal_account);
        TextView timeText = findViewById(R.id.tv_withdrawal_time);
        TextView moneyText = findViewById(R.id.tv_withdrawal_money);
        accountText.setText("到账微信：" + extra("wxTitle"));
        timeText.setText("申请时间：" + extra("time"));
        moneyText.setText("提现金额：" + extra("money"));
    }

    /**
     * Turns a missing extra into an empty string, so a label never ends in the text "null" from
     * string concatenation.
     */
    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        return value != null ? value : "";
    }
}
