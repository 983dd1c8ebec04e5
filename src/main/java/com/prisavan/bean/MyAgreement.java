/*
 * Read-only row of an agreement list. All values are Strings and are null when absent.
 */
package com.prisavan.bean;

/**
 * 我的协议列表条目（/setting/myAgreement）。
 */
public class MyAgreement {

    private String id;
    private String title;
    private String courseid;
    /** 补签协议对应的科目 id */
    private String suplementid;
    /**
     * Creation time is plain text and is not parsed here.
     */
    private String createtime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getSuplementid() {
        return suplementid;
    }

    public String getCreatetime() {
        return createtime;
    }
}
