/*
 * Serializable value for one unit: its vid, numeric unitid, title and question count, with plain
 * getters and setters.
 */
package cn.talnono.domain;

import java.io.Serializable;

/**
 * 单元
 */
public class Unit implements Serializable{
    private static final long serialVersionUID = 8449507379531782409L;
    private String vid;
    private int unitid;
    private String title;
    /**
     * Starts at -1, so until setQuecount is called the count reads -1 rather than 0.
     */
    private int quecount = -1;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getUnitid() {
        return unitid;
    }

    public void setUnitid(int unitid) {
        this.unitid = unitid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getQuecount() {
        return quecount;
    }

    public void setQuecount(int quecount) {
        this.quecount = quecount;
    }
}
