/*
 * Holds one test point's detail: name, cover, playback address, last play position, lecture notes
 * and evaluation flag, all read-only.
 */
package com.prisavan.bean;

/**
 * 考点详情（/knowPoint/getdetail）：视频地址、上次播放位置与讲义。
 */
public class HandoutBean {

    private String name;
    private String cover;
    /** 播放地址 */
    private String videocode;
    /** 上次播放到的位置，单位秒 */
    private double lastposition;
    /** 讲义地址 */
    private String lecturenotes;
    /** "1" 表示已评价 */
    private String isEvaluation;

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getVideocode() {
        return videocode;
    }

    /**
     * Seconds as a double, so a position such as 75.5 keeps its fraction; a missing value reads
     * 0.0.
     */
    public double getLastposition() {
        return lastposition;
    }

    public String getLecturenotes() {
        return lecturenotes;
    }

    public String getIsEvaluation() {
        return isEvaluation;
    }
}
