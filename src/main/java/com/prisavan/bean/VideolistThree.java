/*
 * A single video entry: vid, title, cover, the purchase and free flags, and whether it is the one
 * playing. It is the base class of VideolistTwo, so second-level entries carry all of these fields
 * as well.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 视频目录的三级：一个视频。
 */
public class VideolistThree implements Serializable {

    private static final long serialVersionUID = 1L;

    private String vid;
    private String title;
    private String cover;
    /** 1 已购买 */
    private int isbuy;
    /** 1 免费，2 分享后可看 */
    private int isfree;
    /** 是否为当前播放 */
    private boolean ischeck;

    public String getVid() {
        return vid;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public int getIsbuy() {
        return isbuy;
    }

    public int getIsfree() {
        return isfree;
    }

    /**
     * ischeck is the only field here with a setter. Since it is not transient, it is serialized
     * together with the video data.
     */
    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
