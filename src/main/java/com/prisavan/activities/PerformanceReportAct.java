package com.prisavan.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 学习分析 / 正确率报告；由班级页带 courseId、CategoryId 和按钮文字 titlename 打开。
 */
public class PerformanceReportAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_performance_report);
        // The caller passes the text of the button that was tapped; it names the report.
        CharSequence titleName = getIntent().getCharSequenceExtra("titlename");
        TextView title = findViewById(R.id.title);
        title.setText(TextUtils.isEmpty(titleName) ? "学习分析" : titleName);
    }
}
