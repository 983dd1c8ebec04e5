/*
 * Holds one popular paper: its unit id and title, as text.
 */
package com.prisavan.bean;

/**
 * 热门试卷（"unitlist" 的一项）
 */
public class HotPaper {

    private String unitid;
    private String title;

    public String getUnitid() {
        return unitid;
    }

    public String getTitle() {
        return title;
    }
}
