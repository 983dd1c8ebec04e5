/*
 * Wraps a list of Classes so it can travel as one Serializable Intent extra; the list stays null
 * until setList is called.
 */
package cn.talnono.domain;

import java.io.Serializable;
import java.util.ArrayList;

/** The chosen classes, passed whole in an Intent. */
public class ClassesWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<Classes> list;

    public ArrayList<Classes> getList() {
        return list;
    }

    public void setList(ArrayList<Classes> list) {
        this.list = list;
    }
}
