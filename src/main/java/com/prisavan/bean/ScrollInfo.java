/*
 * One scrolling notice on the home page: an id and the title shown, both read-only.
 */
package com.prisavan.bean;

/**
 * 首页滚动公告（scrollInfoList）。
 */
public class ScrollInfo {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
