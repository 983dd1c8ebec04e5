/*
 * Holds one study-history entry: its paper id, title, type, unit and creation time. It has only
 * getters, so its values are fixed once filled, and unitid is an int while the others are text.
 */
package cn.talnono.domain;

import java.io.Serializable;

/** A paper of the study history, read with Gson. */
public class StudyHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    private String paperid;
    private String title;
    private String type;
    private int unitid;
    private String createtime;

    public String getPaperid() {
        return paperid;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getUnitid() {
        return unitid;
    }

    public String getCreatetime() {
        return createtime;
    }
}
