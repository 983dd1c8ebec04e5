package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 每日一练；由班级页带 courseId 打开。
 */
public class DailyPracticeAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_daily_practice);
        TextView title = findViewById(R.id.title);
        title.setText("每日一练");
    }
}
