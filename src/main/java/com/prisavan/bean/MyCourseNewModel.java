/*
 * Read-only tile for a practice module: title, icon, module, course id, purchase and update flags,
 * and optional push data that reuses ViewPagerBanner.PushBean.
 */
package com.prisavan.bean;

/**
 * 我的课程页的刷题模块（courseList）。
 */
public class MyCourseNewModel {

    private String title;
    private String icon;
    /**
     * A String here, while Model keeps module as an int, so the same value may need converting
     * between the two.
     */
    private String module;
    private String courseId;
    /** "1" 已购买，"-1" 免费，"0"/"2" 未购买 */
    private String isBuy;
    /** "1" 表示有新内容 */
    private String isUpdate;
    private ViewPagerBanner.PushBean push;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getModule() {
        return module;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public String getIsUpdate() {
        return isUpdate;
    }

    public ViewPagerBanner.PushBean getPush() {
        return push;
    }
}
