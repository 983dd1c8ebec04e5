/*
 * Hosts one MyOrderFragment for state 1 under a back bar. The fragment is added only on a fresh
 * start, because after recreation the fragment manager restores it.
 */
package cn.talnono.pc;

import android.os.Bundle;
import android.view.View;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.main.BaseAct;

/** My orders: the order list of state 1, loaded when it is shown (as a pager shows it). */
public class MyOrderAct extends BaseAct {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        setContentView(R.layout.act_my_order);
        findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.my_order_content, MyOrderFragment.newInstance(1)).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // super.onStart runs the pending transaction first, so the fragment is found. Setting the
        // hint on every start makes it behave as if a pager had just shown it.
        getSupportFragmentManager().findFragmentById(R.id.my_order_content).setUserVisibleHint(true);
    }
}
