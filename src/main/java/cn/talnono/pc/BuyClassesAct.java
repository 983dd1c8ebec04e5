/*
 * Shows the number and formatted price of an order passed in the extras, and stores that order's
 * guid in the default shared preferences for the payment flow. commit writes synchronously, and a
 * missing orderguid removes the stored key rather than keeping an older one.
 */
package cn.talnono.pc;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.main.BaseAct;
import cn.talnono.util.StringUtil;

/** The order just placed for the chosen classes, to be paid: its number and price (extras orderguid, orderid, orderprice). */
public class BuyClassesAct extends BaseAct {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        setContentView(R.layout.act_buy_classes);
        TextView id = (TextView) findViewById(R.id.lbl_buy_order_id);
        TextView price = (TextView) findViewById(R.id.lbl_buy_order_price);
        id.setText(getIntent().getStringExtra("orderid"));
        // A missing orderprice gives 0, which is passed through formatAmount into the yuan format
        // string.
        price.setText(String.format(getString(R.string.yuan),
                StringUtil.formatAmount(getIntent().getDoubleExtra("orderprice", 0))));
        // WeChat's pay callback (WXPayEntryActivity) reads the order to be paid here; flag false: an order, not a top-up
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("orderguid", getIntent().getStringExtra("orderguid")).putBoolean("flag", false).commit();
        findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
