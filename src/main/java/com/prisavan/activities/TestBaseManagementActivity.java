package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 题库练习（做题功能区）；由班级页带 courseId、courseName 打开。
 */
public class TestBaseManagementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_test_base_management);
        TextView title = findViewById(R.id.title);
        title.setText("题库练习");
    }
}
