/*
 * Shows the registration agreement from the string resources in a label; the back control closes
 * the screen.
 */
package cn.talnono.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.main.BaseAct;

/** The user agreement of registration (the string user_agreement). */
public class UserAgreementAct extends BaseAct {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        setContentView(R.layout.act_user_agreement);
        TextView text = (TextView) findViewById(R.id.lbl_user_agreement);
        // The text comes from resources, not from the caller, so this screen needs no extras.
        text.setText(R.string.user_agreement);
        findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
