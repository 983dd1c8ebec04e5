/*
 * One video or live course on the My Courses page, with its cover, module, member system id, grade
 * and purchase flag. type and isBuy are strings, so a check compares text values rather than enums
 * or booleans. Every field is read-only.
 */
package com.prisavan.bean;

/**
 * 我的课程页的视频课/直播课（jsonVodArray、jsonLiveArray）。
 */
public class VideoCourseBean {

    private String title;
    private String cover;
    /** videogoods、vipMember、member */
    private String type;
    private String module;
    private String memberSystemId;
    private String grade;
    /** "1" 已购买 */
    private String isBuy;

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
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

    public String getGrade() {
        return grade;
    }

    public String getIsBuy() {
        return isBuy;
    }
}
