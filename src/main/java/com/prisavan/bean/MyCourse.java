/*
 * Holds one course's ids, name, exam title and isShowUnit flag as read-only Strings, filled from
 * JSON text.
 */
package com.prisavan.bean;

/**
 * 我的课程一项（MyCourseDetailActivity 的 "course" 参数，JSON）
 */
public class MyCourse {

    private String courseId;
    private String courseName;
    private String categoryId;
    private String examTitle;
    /**
     * Kept as text rather than a boolean, so null, empty and other values must be told apart by
     * the caller.
     */
    private String isShowUnit;

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getExamTitle() {
        return examTitle;
    }

    public String getIsShowUnit() {
        return isShowUnit;
    }
}
