/*
 * Read-only playback data for one video: title, cover, address, resume position, notes address,
 * list id and evaluation flag.
 */
package com.prisavan.bean;

/**
 * 视频播放地址（/video/getvideocode、/knowPoint/getdetail 的返回）。
 */
public class MotionVideoData {

    private String title;
    private String cover;
    /** 播放地址 */
    private String videocode;
    /** 上次播放到的位置，单位秒 */
    private int lastposition;
    /** 讲义地址 */
    private String kejianurl;
    /**
     * Kept as text even when it holds a number.
     */
    private String videoListsId;
    /** "1" 表示已评价 */
    private String isEvaluation;

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getVideocode() {
        return videocode;
    }

    /**
     * Returns 0 when no value was set, which means playback starts at the first second.
     */
    public int getLastposition() {
        return lastposition;
    }

    public String getKejianurl() {
        return kejianurl;
    }

    public String getVideoListsId() {
        return videoListsId;
    }

    public String getIsEvaluation() {
        return isEvaluation;
    }
}
