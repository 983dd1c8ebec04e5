/*
 * Shows the outcome of password recovery: the title and tip extras arrive in the starting Intent,
 * getData reads them before initView, and the tip is placed inside a bold HTML sentence about the
 * reset password.
 */
package cn.talnono.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.main.BaseAct;
import cn.talnono.main.TitleHomeFragment;

public class SuccessTipAct extends BaseAct {

    private String tip;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        getData(getIntent());
        initView();
    }

    /**
     * A null intent leaves both fields null; a null tip then appears as the text "null" through
     * string concatenation.
     */
    private void getData(Intent intent) {
        if (intent != null) {
            title = intent.getStringExtra("title");
            tip = intent.getStringExtra("tip");
        }
    }

    private void initView() {
        setContentView(R.layout.activity_success_tip);

        // The title is applied only when it is neither empty nor the literal text "null";
        // otherwise the title fragment keeps its own.
        if (!TextUtils.isEmpty(title) && !"null".equalsIgnoreCase(title)) {
            TitleHomeFragment titleFragment = (TitleHomeFragment) getSupportFragmentManager().findFragmentById(
                    R.id.fragment_title);
            titleFragment.setTitle(title);
        }

        ((TextView) findViewById(R.id.text_desc))
                .setText(Html
                        .fromHtml("<b><font size=\"4\">已将您的密码重置为：</font><font size=\"4\" color=\"#3399ff\">"
                                + tip + "</font><font size=\"4\">，请尽快登录系统修改密码。</font></b>"));
    }
}
