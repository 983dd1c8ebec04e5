/*
 * One read-only course detail row with title, type, module, member system id and end time.
 */
package com.prisavan.bean;

/**
 * 我的课程详情一项（/myStudyCenter/findMyCourseDetail 的 "courseList" 一项）
 */
public class MyCourseDetail {

    private String title;
    private String type; // "videogoods"：视频课程
    /**
     * module is text here, unlike Model, which keeps module as an int.
     */
    private String module;
    private String memberSystemId;
    private String endTime; // yyyy-MM-dd HH:mm:ss

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getModule() {
        return module;
    }

    public String getMemberSystemId() {
        return memberSystemId;
    }

    public String getEndTime() {
        return endTime;
    }
}
