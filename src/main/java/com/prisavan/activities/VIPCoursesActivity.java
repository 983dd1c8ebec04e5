package com.prisavan.activities;

/**
 * VIP课程（购买课程）；由班级页、视频页等打开，即精品课程页。
 */
public class VIPCoursesActivity extends FeaturedCourseActivity {
}
