package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 学习报告；由“我的”页打开。
 */
public class LearningReportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_learning_report);
        TextView title = findViewById(R.id.title);
        title.setText("学习报告");
    }
}
