package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 近期直播 / 往期合集；由班级页带 examid、courseId 打开，从直播入口进来时还带 isFromLivePage。
 */
public class LiveOrVideoCountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_or_video_count);
        boolean fromLivePage = getIntent().getBooleanExtra("isFromLivePage", false);
        TextView title = findViewById(R.id.title);
        title.setText(fromLivePage ? "近期直播" : "往期合集");
    }
}
