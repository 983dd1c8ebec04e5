/*
 * One banner or ad slot: id, title, two image fields, a position and a push target. Every field
 * has a setter, so a banner can be built or changed in code.
 */
package com.prisavan.bean;

/**
 * 轮播图/广告位条目（首页 adList、hpList 等）。
 */
public class ViewPagerBanner {

    private String id;
    private String title;
    /** 图片地址（接口里的 imgUrl 会被复制到这里） */
    private String imgLink;
    /**
     * imgUrl keeps its own value; neither setter copies between imgUrl and imgLink.
     */
    private String imgUrl;
    /** 广告位置，如 topBanner、middleLeftBanner、middleBanner */
    private String position;
    /** 跳转数据 */
    private PushBean push;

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

    public String getImgLink() {
        return imgLink;
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public PushBean getPush() {
        return push;
    }

    public void setPush(PushBean push) {
        this.push = push;
    }

    /** 跳转数据，与广告的 push 同一格式（见 ADMData.PushBean） */
    public static class PushBean extends ADMData.PushBean {
    }
}
