package com.prisavan.activities;

/**
 * 学习分析 / 正确率报告；由班级页带 courseId 打开，即该课程的报告详情。
 */
public class PerformanceReportAct extends LearningReportActivity {
}
