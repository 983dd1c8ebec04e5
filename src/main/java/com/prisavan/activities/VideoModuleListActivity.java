package com.prisavan.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 会员视频模块列表；由我的课程页带 videoProductID、Videosource、moduletitle、moduleid、courseId 打开。
 */
public class VideoModuleListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_module_list);
        String moduleTitle = getIntent().getStringExtra("moduletitle");
        TextView title = findViewById(R.id.title);
        title.setText(TextUtils.isEmpty(moduleTitle) ? "视频列表" : moduleTitle);
    }
}
