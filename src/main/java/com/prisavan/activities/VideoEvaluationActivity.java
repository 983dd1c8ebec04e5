package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 视频评价；看完视频后带 module、videoid 打开。
 */
public class VideoEvaluationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_evaluation);
        TextView title = findViewById(R.id.title);
        title.setText("视频评价");
    }
}
