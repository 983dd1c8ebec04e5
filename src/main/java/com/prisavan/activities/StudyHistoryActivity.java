package com.prisavan.activities;

/**
 * 刷题记录；由班级页打开，即题库的学习记录页（当前课程）。
 */
public class StudyHistoryActivity extends QuestionBankStudyHistoryActivity {
}
