package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 视频学习；由班级页带 myCourseBundle（course、categoryId）打开。
 */
public class VideoLearningActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_learning);
        TextView title = findViewById(R.id.title);
        title.setText("视频学习");
    }
}
