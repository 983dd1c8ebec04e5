/*
 * The top level of a video catalogue: a chapter title in one and its entries in onelist. Because
 * the class is Serializable, every element of onelist must be serializable too, which VideolistTwo
 * is through VideolistThree.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 视频目录的一级（章）。
 */
public class VideolistOne implements Serializable {

    private static final long serialVersionUID = 1L;

    private String one;
    private List<VideolistTwo> onelist;

    public String getOne() {
        return one;
    }

    public void setOne(String one) {
        this.one = one;
    }

    public List<VideolistTwo> getOnelist() {
        return onelist;
    }

    public void setOnelist(List<VideolistTwo> onelist) {
        this.onelist = onelist;
    }
}
