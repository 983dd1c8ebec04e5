package com.prisavan.activities.module2;

import com.prisavan.activities.LearningReportActivity;

/**
 * 题库测评报告；由题库模板的首页和“我的”页打开，即当前课程的报告详情。
 */
public class LearningReportBKQuetionActivity extends LearningReportActivity {
}
