/*
 * Holds one notice's id, title and read flag, all strings with setters, so an instance can be
 * filled from JSON or built in code. It is Serializable, so it can be passed in an Intent.
 */
package cn.talnono.domain;

import java.io.Serializable;

public class Notice implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String ifread;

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

    public String getIfread() {
        return ifread;
    }

    public void setIfread(String ifread) {
        this.ifread = ifread;
    }
}
