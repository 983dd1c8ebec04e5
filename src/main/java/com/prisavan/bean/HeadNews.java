/*
 * Holds one headline on the discover page: id, title, cover, the article address in link and the
 * creation time, all as text.
 */
package com.prisavan.bean;

/**
 * 发现页的头条
 */
public class HeadNews {

    private String id;
    private String title;
    private String cover;
    private String link; // 文章地址
    private String createtime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getLink() {
        return link;
    }

    public String getCreatetime() {
        return createtime;
    }
}
