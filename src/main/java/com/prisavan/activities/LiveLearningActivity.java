package com.prisavan.activities;

/**
 * 直播学习；由班级页带 categoryId、courseId 打开，即直播首页。
 */
public class LiveLearningActivity extends LiveHomeActivity {
}
