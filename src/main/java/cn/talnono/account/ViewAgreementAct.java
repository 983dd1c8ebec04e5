/*
 * Renders agreement markup handed in by the caller; the back control closes the screen.
 */
package cn.talnono.account;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.main.BaseAct;

/** Shows an agreement text (HTML) handed in the extra "agreement". */
public class ViewAgreementAct extends BaseAct {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        setContentView(R.layout.act_view_agreement);
        String agreement = getIntent().getStringExtra("agreement");
        TextView text = (TextView) findViewById(R.id.lbl_agreement);
        // A missing extra leaves the label empty. Otherwise the markup is parsed by Html.fromHtml,
        // so tags become formatting and are not shown as text.
        text.setText(agreement == null ? "" : Html.fromHtml(agreement));
        findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
