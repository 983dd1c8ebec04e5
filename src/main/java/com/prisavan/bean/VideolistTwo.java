/*
 * Adds a section name, a nested video list and an expand flag on top of the inherited video
 * fields; which group is used depends on the catalogue's depth. It declares its own
 * serialVersionUID, separate from the parent's.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 视频目录的二级：两级目录时是一个视频（VideolistThree 的各字段），三级目录时是一节（two 为名称，twolist 为视频）。
 */
public class VideolistTwo extends VideolistThree {

    private static final long serialVersionUID = 1L;

    private String two;
    /**
     * The items are VideolistThree, which has no list of its own, so the catalogue cannot nest
     * below this third level.
     */
    private List<VideolistThree> twolist;
    /** 三级目录时是否展开 */
    private boolean expland;

    public String getTwo() {
        return two;
    }

    public void setTwo(String two) {
        this.two = two;
    }

    public List<VideolistThree> getTwolist() {
        return twolist;
    }

    public void setTwolist(List<VideolistThree> twolist) {
        this.twolist = twolist;
    }

    public boolean isExpland() {
        return expland;
    }

    public void setExpland(boolean expland) {
        this.expland = expland;
    }
}
