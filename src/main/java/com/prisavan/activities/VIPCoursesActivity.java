package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * VIP课程（购买课程）；由班级页、视频页等带 CateID 打开。
 */
public class VIPCoursesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_vip_courses);
        TextView title = findViewById(R.id.title);
        title.setText("VIP课程");
    }
}
