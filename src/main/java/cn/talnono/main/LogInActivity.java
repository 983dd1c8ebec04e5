/*
 * Offers two buttons: one opens the sign-in screen and the other opens registration by email. It
 * only starts those screens and stays underneath them. Its public static fields hold sign-in state
 * that other screens read and write.
 */
package cn.talnono.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.talnono.R;
import cn.talnono.account.LoginAct;
import cn.talnono.account.RegisterEmailAct;

/** The earlier version's start screen: sign in or register. */
public class LogInActivity extends BaseAct implements View.OnClickListener {

    /** True until the menu has set up the default exam after a first or a changed sign-in. */
    public static boolean FirstFlag;
    /** The third-party sign-in in progress ("1" WeChat, otherwise QQ). */
    public static String source;
    /** The wait dialog of a third-party sign-in, closed by the binding screens. */
    public static Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_log_in);
        findViewById(R.id.btn_to_login).setOnClickListener(this);
        findViewById(R.id.btn_to_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener and are told apart by view id; a click from any other
        // view falls to default and does nothing. The screen is not finished here, so going back
        // returns to it.
        switch (v.getId()) {
            case R.id.btn_to_login:
                startActivity(new Intent(this, LoginAct.class));
                break;
            case R.id.btn_to_register:
                startActivity(new Intent(this, RegisterEmailAct.class));
                break;
            default:
                break;
        }
    }
}
