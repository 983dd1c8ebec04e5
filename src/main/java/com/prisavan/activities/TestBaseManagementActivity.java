package com.prisavan.activities;

/**
 * 题库练习（做题功能区）；由班级页带 courseId、courseName 打开，即做题页。
 */
public class TestBaseManagementActivity extends DoExerciseActivity {
}
