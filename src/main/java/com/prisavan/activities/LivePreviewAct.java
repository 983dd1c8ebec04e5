package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 直播预习；由班级页带 courseId 打开。
 */
public class LivePreviewAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_preview);
        TextView title = findViewById(R.id.title);
        title.setText("直播预习");
    }
}
