/*
 * A free trial video on the home page: its id, title, cover image and vid, all read-only strings.
 */
package com.prisavan.bean;

/**
 * 首页免费试听视频（tryVideoList）。
 */
public class TryVideo {

    private String id;
    private String title;
    private String cover;
    private String vid;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getVid() {
        return vid;
    }
}
