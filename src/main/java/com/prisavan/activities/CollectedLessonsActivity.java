package com.prisavan.activities;

/**
 * 收藏的课程（"更多"页的入口）。其内容的接口与布局在代码中无处可考，故只有这个页面本身。
 */
public class CollectedLessonsActivity extends BaseActivity {
}
