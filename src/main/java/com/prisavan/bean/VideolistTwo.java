package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 视频目录的二级：两级目录时是一个视频，三级目录时是一节（two 为名称，twolist 为视频）。
 */
public class VideolistTwo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String two;
    private List<VideolistThree> twolist;
    private String vid;
    private String title;
    private String cover;
    /** 1 已购买 */
    private int isbuy;
    /** 1 免费，2 分享后可看 */
    private int isfree;
    /** 是否为当前播放 */
    private boolean ischeck;
    /** 三级目录时是否展开 */
    private boolean expland;

    public String getTwo() {
        return two;
    }

    public void setTwo(String two) {
        this.two = two;
    }

    public List<VideolistThree> getTwolist() {
        return twolist;
    }

    public void setTwolist(List<VideolistThree> twolist) {
        this.twolist = twolist;
    }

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

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public boolean isExpland() {
        return expland;
    }

    public void setExpland(boolean expland) {
        this.expland = expland;
    }
}
