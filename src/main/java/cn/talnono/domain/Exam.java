/*
 * Forms an exam category tree: each Exam holds its id, its title and a list of sub-categories of
 * the same type, which may nest further.
 */
package cn.talnono.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** An exam category (big class) with its sub-categories. */
public class Exam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    /**
     * Starts empty and has no setter; callers add to the list that the getter returns.
     */
    private List<Exam> smallclass = new ArrayList<Exam>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Exam> getSmallclass() {
        return smallclass;
    }
}
