/*
 * Holds one item's id and title as read-only Strings; both stay null until they are filled.
 */
package com.prisavan.bean;

/**
 * 考点（/study/getKnowPointList 的 "knowPointList" 一项）
 */
public class KnowPoint {

    private String knowPointId;
    private String title;

    public String getKnowPointId() {
        return knowPointId;
    }

    public String getTitle() {
        return title;
    }
}
