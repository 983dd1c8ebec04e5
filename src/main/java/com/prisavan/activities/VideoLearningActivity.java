/*
 * Opens the live home page in video learning mode, unpacking myCourseBundle into the flat extras
 * that page reads.
 */
package com.prisavan.activities;

import android.os.Bundle;

import com.google.gson.Gson;
import com.prisavan.bean.HomeSelectCourse;

/**
 * 视频学习；由班级页带 myCourseBundle（course、categoryId）打开，即直播首页的视频学习。
 */
public class VideoLearningActivity extends LiveHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent is rewritten before super.onCreate so the parent already sees categoryId,
        // courseId and isVideoLearning; a course string that parses to null gives a null courseId.
        Bundle bundle = getIntent().getBundleExtra("myCourseBundle");
        if (bundle != null) {
            HomeSelectCourse.CourseListBean course = new Gson().fromJson(bundle.getString("course"), HomeSelectCourse.CourseListBean.class);
            getIntent().putExtra("categoryId", bundle.getString("categoryId"))
                    .putExtra("courseId", course == null ? null : course.getId());
        }
        getIntent().putExtra("isVideoLearning", true);
        super.onCreate(savedInstanceState);
    }
}
