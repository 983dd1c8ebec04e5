/*
 * Hosts HomeVideoModuleFragment in the shared featured-course layout, rebuilding the arguments so
 * that courseId reaches the fragment as an int while categoryId passes through as a string.
 */
package com.prisavan.activities;

import android.os.Bundle;

import com.prisavan.R;
import com.prisavan.fragments.HomeVideoModuleFragment;

/**
 * 视频课程模块；由我的课程页带 courseId、categoryId 打开，显示首页的网课模块。
 */
public class HomeVideoModuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_featured_course_layout);
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            String courseId = getIntent().getStringExtra("courseId");
            // Only an all-digit string is parsed: "42" becomes 42, while null, "" or "abc" become
            // -1.
            arguments.putInt("courseId", courseId == null || !courseId.matches("\\d+") ? -1 : Integer.parseInt(courseId));
            arguments.putString("categoryId", getIntent().getStringExtra("categoryId"));
            HomeVideoModuleFragment fragment = new HomeVideoModuleFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_fl, fragment).commit();
        }
    }
}
