/*
 * Carries the values needed to start one playback: address, chat room, notes, cover, source and
 * start and end times, plus state, which chooses between replay and live. All fields are read-only
 * Strings and are null when missing, so a caller reads state first and then videocode.
 */
package com.prisavan.bean;

/**
 * 直播节点播放参数（/live/getvideocodebychannelnumber_v2 的返回）。
 */
public class LiveParametersV2 {

    /** "vod" 为回放，其余为直播 */
    private String state;
    private String title;
    private String livetype;
    /** 聊天室 id */
    private String talkroomid;
    private String cover;
    private String livesource;
    /**
     * Start and end times are raw text, and no format is checked here.
     */
    private String liveStartTime;
    private String liveEndTime;
    /** 课件（讲义）地址 */
    private String kejian;
    private String kejianId;
    /** 播放地址 */
    private String videocode;

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getLivetype() {
        return livetype;
    }

    public String getTalkroomid() {
        return talkroomid;
    }

    public String getCover() {
        return cover;
    }

    public String getLivesource() {
        return livesource;
    }

    public String getLiveStartTime() {
        return liveStartTime;
    }

    public String getLiveEndTime() {
        return liveEndTime;
    }

    public String getKejian() {
        return kejian;
    }

    public String getKejianId() {
        return kejianId;
    }

    public String getVideocode() {
        return videocode;
    }
}
