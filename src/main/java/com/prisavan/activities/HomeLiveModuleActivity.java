package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 直播课程模块；已购买直播模块后带 categoryId 打开。
 */
public class HomeLiveModuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home_live_module);
        TextView title = findViewById(R.id.title);
        title.setText("直播课程");
    }
}
