/*
 * One cell of a grid, used both for picking subjects and for answer-sheet numbers. The selection
 * flag is the only field that can change.
 */
package com.prisavan.bean;

/**
 * 网格条目：选科目页的科目（id、title、是否选中），或答题卡的题号格子（title 为题号，type 为状态）。
 */
public class SelectCourseGridData {

    private String id;
    private String title;
    /** 答题卡格子状态："1" 不判分，"2" 未做，"3" 做对，"4" 做错 */
    private String type;
    /** 是否选中 */
    private boolean state;

    /**
     * Sets only title and type, as an answer-sheet cell needs; id stays null and state starts
     * false.
     */
    public SelectCourseGridData(String title, String type) {
        this.title = title;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
