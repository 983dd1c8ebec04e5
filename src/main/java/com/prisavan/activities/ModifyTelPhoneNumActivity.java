/*
 * Shows the change-phone screen with the current number from the telphone extra in its header
 * text.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 修改手机号；由设置页带当前手机号 telphone 打开。
 */
public class ModifyTelPhoneNumActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modify_tel_phone_num);
        TextView title = findViewById(R.id.title);
        title.setText("修改手机号");
        String phone = getIntent().getStringExtra("telphone");
        TextView phoneText = findViewById(R.id.tv_current_phone);
        // A missing extra shows just the label, "当前手机号：".
        phoneText.setText("当前手机号：" + (phone != null ? phone : ""));
    }
}
