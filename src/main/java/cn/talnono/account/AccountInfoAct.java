/*
 * Shows the signed-in user's name and four editable account fields. Tapping a field starts its
 * editor for a result, passing the field's title and current text. An accepted result writes the
 * returned text back into the same field.
 */
package cn.talnono.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.main.BaseAct;

/** The account's fields; each opens its edit screen, whose checked value is shown on return. */
public class AccountInfoAct extends BaseAct implements View.OnClickListener {

    /**
     * ROWS, EDITORS and TITLES are parallel: index i names one field, its editor and its title,
     * and i is also the request code, so the three arrays must keep the same length and order.
     */
    private static final int[] ROWS = {R.id.lbl_info_email, R.id.lbl_info_idnum, R.id.lbl_info_mobile, R.id.lbl_info_qq};
    private static final Class<?>[] EDITORS = {EmailEditAct.class, IdNumEditAct.class, MobileEditAct.class,
            QQEditAct.class};
    private static final String[] TITLES = {"邮箱", "身份证号", "手机号", "QQ"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        setContentView(R.layout.act_account_info);
        TextView user = (TextView) findViewById(R.id.lbl_info_username);
        user.setText(App.getAccount(context).getUsername());
        findViewById(R.id.bkw_login_back).setOnClickListener(this);
        for (int id : ROWS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bkw_login_back) {
            finish();
            return;
        }
        for (int i = 0; i < ROWS.length; i++) {
            // For example, tapping lbl_info_mobile gives i = 2, so MobileEditAct starts with
            // request code 2 and its result lands in ROWS[2]. Each row must be a TextView for its
            // text to be read.
            if (v.getId() == ROWS[i]) {
                Intent intent = new Intent(context, EDITORS[i]);
                intent.putExtra("title", TITLES[i]);
                intent.putExtra("content", ((TextView) v).getText().toString());
                startActivityForResult(intent, i);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bound check ignores request codes outside the field indexes, and any result other
        // than RESULT_OK leaves the field unchanged.
        if (resultCode == RESULT_OK && requestCode < ROWS.length) {
            ((TextView) findViewById(ROWS[requestCode])).setText(data.getStringExtra("content"));
        }
    }
}
