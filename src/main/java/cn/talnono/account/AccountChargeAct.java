/*
 * Shows the signed-in account's balance, formatted by StringUtil.formatAmount inside the yuan
 * string resource, and closes when the back control is tapped. It registers itself with App, so
 * App's close-all calls can finish it.
 */
package cn.talnono.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.main.BaseAct;
import cn.talnono.util.StringUtil;

/** The account's balance. */
public class AccountChargeAct extends BaseAct {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        setContentView(R.layout.act_account_charge);
        TextView balance = (TextView) findViewById(R.id.lbl_charge_balance);
        balance.setText(String.format(getString(R.string.yuan), StringUtil.formatAmount(App.getAccount(context).getBalance())));
        findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
