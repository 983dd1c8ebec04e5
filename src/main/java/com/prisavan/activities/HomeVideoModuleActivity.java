package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 视频课程模块；由我的课程页带 courseId、categoryId 打开。
 */
public class HomeVideoModuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home_video_module);
        TextView title = findViewById(R.id.title);
        title.setText("视频课程");
    }
}
