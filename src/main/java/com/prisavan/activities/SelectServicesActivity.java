package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 选择套餐；由视频、课程等页面带 memberSystemid、courseId、module、fromid 等打开。
 */
public class SelectServicesActivity extends BaseActivity {

    /**
     * Set once a purchase made from this screen is paid. The screens that opened it check the flag
     * when they come back to the front, reload, and clear it.
     */
    public static boolean paymentFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_services);
        TextView title = findViewById(R.id.title);
        title.setText("选择套餐");
    }
}
