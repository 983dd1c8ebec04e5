/*
 * One node of a flat chapter outline. Nodes are linked only by their ID and PARENTID strings;
 * nothing here holds child references. Finding a node's children therefore means scanning for
 * nodes whose PARENTID equals its ID, then ordering them by DISPLAY_ORDER.
 */
package com.prisavan.bean;

/**
 * 章节树的一个节点：章、节或课时。节点以 PARENTID 指向父节点（章的父节点为 "0"），
 * 同一父节点下按 DISPLAY_ORDER 排序。
 */
public class TreePoint {

    private String ID;
    /** 显示名称 */
    private String NNAME;
    private String PARENTID;
    /** 层级："0" 章，"1" 节，"2" 课时 */
    private String ISLEAF;
    private int DISPLAY_ORDER;
    /** 章节点所带的章数据，其他层级为 null */
    private ChaptersAndLessons.ListBean chapter;
    /** 课时节点所带的课时数据，其他层级为 null */
    private ChaptersAndLessons.ListBean.OnelistBean.TwolistBean lesson;
    /**
     * enabled is fixed by the constructor; it has no setter.
     */
    private boolean enabled;
    /**
     * isExpand starts false, so every node begins collapsed until setExpand(true) is called. It is
     * the only field that changes after construction.
     */
    private boolean isExpand;

    /**
     * chapter and lesson are stored exactly as passed, without any comparison against ISLEAF.
     */
    public TreePoint(String ID, String NNAME, String PARENTID, String ISLEAF, int DISPLAY_ORDER,
                     ChaptersAndLessons.ListBean chapter,
                     ChaptersAndLessons.ListBean.OnelistBean.TwolistBean lesson, boolean enabled) {
        this.ID = ID;
        this.NNAME = NNAME;
        this.PARENTID = PARENTID;
        this.ISLEAF = ISLEAF;
        this.DISPLAY_ORDER = DISPLAY_ORDER;
        this.chapter = chapter;
        this.lesson = lesson;
        this.enabled = enabled;
    }

    public String getID() {
        return ID;
    }

    public String getNNAME() {
        return NNAME;
    }

    public String getPARENTID() {
        return PARENTID;
    }

    public String getISLEAF() {
        return ISLEAF;
    }

    public int getDISPLAY_ORDER() {
        return DISPLAY_ORDER;
    }

    public ChaptersAndLessons.ListBean getChapter() {
        return chapter;
    }

    public ChaptersAndLessons.ListBean.OnelistBean.TwolistBean getLesson() {
        return lesson;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }
}
