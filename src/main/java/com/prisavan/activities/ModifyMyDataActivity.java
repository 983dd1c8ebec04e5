package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 修改个人资料；由设置页和“我的”页打开。
 */
public class ModifyMyDataActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modify_my_data);
        TextView title = findViewById(R.id.title);
        title.setText("修改个人资料");
    }
}
