package com.prisavan.activities.module2;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.BaseActivity;

/**
 * 题库测评报告；由题库模板的首页和“我的”页打开。
 */
public class LearningReportBKQuetionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_learning_report_bk_quetion);
        TextView title = findViewById(R.id.title);
        title.setText("测评报告");
    }
}
