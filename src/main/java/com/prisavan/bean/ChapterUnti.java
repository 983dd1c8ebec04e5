/*
 * One chapter of a study list. knowPoints stays null until setKnowPoints is called, so callers can
 * meet both a null list and an empty one; the has flag is separate from the list and changes only
 * through setHas.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 章（/study 章列表 "unitlist" 的一项），展开后挂上它的考点
 */
public class ChapterUnti {

    private String unitid;
    private String title;
    private boolean has; // 为 true 时该章没有考点
    private List<KnowPoint> knowPoints;

    public String getUnitid() {
        return unitid;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHas() {
        return has;
    }

    public void setHas(boolean has) {
        this.has = has;
    }

    public List<KnowPoint> getKnowPoints() {
        return knowPoints;
    }

    public void setKnowPoints(List<KnowPoint> knowPoints) {
        this.knowPoints = knowPoints;
    }
}
