/*
 * Opens the report details of the app's current course by filling in the courseId and coursetitle
 * extras the caller left out, then running the inherited screen unchanged.
 */
package com.prisavan.activities;

import android.os.Bundle;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;

/**
 * 学习报告；由“我的”页打开，即当前课程的报告详情（也接受调用方给的 courseId）。
 */
public class LearningReportActivity extends DetailsOfTheReportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HomeSelectCourse.CourseListBean course = App.getInstance().currentCourse;
        if (course != null) {
            if (getIntent().getStringExtra("courseId") == null) {
                getIntent().putExtra("courseId", course.getId());
            }
            if (getIntent().getStringExtra("coursetitle") == null) {
                getIntent().putExtra("coursetitle", course.getTitle());
            }
        }
        // This call comes last so the inherited onCreate already sees the filled-in extras; caller
        // values are never overwritten, and with no current course the intent stays as passed.
        super.onCreate(savedInstanceState);
    }
}
