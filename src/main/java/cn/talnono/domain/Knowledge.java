/*
 * Forms a recursive tree of knowledge nodes, each with its name, point totals and child nodes of
 * the same type.
 */
package cn.talnono.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A node of a unit's knowledge tree, read with Gson: its points count, mastered count and children. */
public class Knowledge implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nodeId;
    private String nodeName;
    /**
     * Both counts are strings. Only the mastered count has a setter, so it can be updated while
     * the total stays as read.
     */
    private String kpcount;
    private String masterkpcount;
    private List<Knowledge> childlist = new ArrayList<Knowledge>();

    public String getNodeId() {
        return nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getKpcount() {
        return kpcount;
    }

    public String getMasterkpcount() {
        return masterkpcount;
    }

    public void setMasterkpcount(String masterkpcount) {
        this.masterkpcount = masterkpcount;
    }

    public List<Knowledge> getChildlist() {
        return childlist;
    }
}
