/*
 * Shows the restudy application layout with its title and the course name from the coursename
 * extra, left blank when absent; the other extras are not read here.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 申请重学；由班级页带 courseId、coursetype、coursename、validity、id、CategoryID 打开。
 */
public class SubmitRestudyInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_submit_restudy_info);
        TextView title = findViewById(R.id.title);
        title.setText("申请重学");
        TextView courseNameText = findViewById(R.id.tv_course_name);
        String courseName = getIntent().getStringExtra("coursename");
        courseNameText.setText(courseName != null ? courseName : "");
    }
}
