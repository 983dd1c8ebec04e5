package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 直播学习；由班级页带 categoryId、courseId 打开。
 */
public class LiveLearningActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_learning);
        TextView title = findViewById(R.id.title);
        title.setText("直播学习");
    }
}
