/*
 * Holds one membership product's detail for the product page: pricing, activity (flash-sale)
 * state, stock, the class-teacher contact block and the share-for-free campaign with its helpers.
 * Almost every field is read-only text, so callers compare flags such as isBuy or isLimited and
 * parse amounts such as price as strings. Only isBuy and each helper's showIcon can change after
 * the object is filled, so code holding it can update purchase state or icon visibility in place
 * without a new object.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 会员制商品详情（/fanli/getCommodityDetail 的 "commodityDetail"）
 */
public class CommodityDetails {

    private String id;
    private String title;
    private String longTitle;
    private String description;
    private String coverUrl;
    private String type;
    private String memberType;
    private String categoryId;
    private String courseId;
    private String courseName;
    private String courseDetail; // 课程介绍（HTML）
    /**
     * price, goodsPrice and costPrice are all strings, so no rounding or currency handling happens
     * here; a caller comparing them must parse each one, and an empty or non-numeric value will
     * fail that parse.
     */
    private String price;
    private String goodsPrice; // 活动价
    private String costPrice;
    /**
     * Kept as the raw text; nothing here converts it to a date.
     */
    private String expirationDate; // yyyy-MM-dd
    private String salesVolume;
    private String isBuy;
    private String isBuyMember;
    private String contains;
    private String isUnit;
    private String isShowFree;
    private String isJoinExtension; // 是否参与推广
    private String commissionProportion; // 佣金比例
    private String zfActivityId;
    private String uDesk; // 客服链接
    /**
     * isActivity and rest are primitive ints, so a missing value reads as 0, the same as "not in
     * an activity" and "none left"; the string flags around them stay null when missing.
     */
    private int isActivity; // 1：参加活动（秒杀等）
    private String state; // 活动状态，"3" 为已结束
    private String activityIcon;
    private String activityTag;
    private String isLimited; // 是否限量
    private int rest; // 剩余数量
    /**
     * preheatHour, starttime and endtime are plain strings, so any countdown or preheat window has
     * to be worked out by the caller.
     */
    private String preheatHour;
    private String starttime;
    private String endtime;
    private String isShowBanzhuren;
    private String banzhurenLabelTitle;
    private String banzhurenDescribe;
    private String banzhurenQrcodeTitle;
    private String banzhurenQrcodeUrl;
    private String banzhurenwx;
    private String isOpenFreeGet; // 是否开启分享免费领
    /**
     * An int, so a missing value reads 0; freeGetHelpList is a separate field and may be null, so
     * check it before taking its size.
     */
    private int needHelpNum;
    private String freeGetShareUrl;
    private String freeGetShareTitle;
    private String freeGetShareSubTitle;
    private String freeGetShareIcon;
    private List<freeGetHelpListBean> freeGetHelpList;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLongTitle() {
        return longTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getType() {
        return type;
    }

    public String getMemberType() {
        return memberType;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseDetail() {
        return courseDetail;
    }

    public String getPrice() {
        return price;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getSalesVolume() {
        return salesVolume;
    }

    public String getIsBuy() {
        return isBuy;
    }

    /**
     * The only setter on the outer class: it flips the purchase flag in place and stores the text
     * as given, with no check.
     */
    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }

    public String getIsBuyMember() {
        return isBuyMember;
    }

    public String getContains() {
        return contains;
    }

    public String getIsUnit() {
        return isUnit;
    }

    public String getIsShowFree() {
        return isShowFree;
    }

    public String getIsJoinExtension() {
        return isJoinExtension;
    }

    public String getCommissionProportion() {
        return commissionProportion;
    }

    public String getZfActivityId() {
        return zfActivityId;
    }

    public String getuDesk() {
        return uDesk;
    }

    public int getIsActivity() {
        return isActivity;
    }

    public String getState() {
        return state;
    }

    public String getActivityIcon() {
        return activityIcon;
    }

    public String getActivityTag() {
        return activityTag;
    }

    public String getIsLimited() {
        return isLimited;
    }

    public int getRest() {
        return rest;
    }

    public String getPreheatHour() {
        return preheatHour;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getIsShowBanzhuren() {
        return isShowBanzhuren;
    }

    public String getBanzhurenLabelTitle() {
        return banzhurenLabelTitle;
    }

    public String getBanzhurenDescribe() {
        return banzhurenDescribe;
    }

    public String getBanzhurenQrcodeTitle() {
        return banzhurenQrcodeTitle;
    }

    public String getBanzhurenQrcodeUrl() {
        return banzhurenQrcodeUrl;
    }

    public String getBanzhurenwx() {
        return banzhurenwx;
    }

    public String getIsOpenFreeGet() {
        return isOpenFreeGet;
    }

    public int getNeedHelpNum() {
        return needHelpNum;
    }

    public String getFreeGetShareUrl() {
        return freeGetShareUrl;
    }

    public String getFreeGetShareTitle() {
        return freeGetShareTitle;
    }

    public String getFreeGetShareSubTitle() {
        return freeGetShareSubTitle;
    }

    public String getFreeGetShareIcon() {
        return freeGetShareIcon;
    }

    /**
     * Returns the stored list itself, so a change made through it, such as setShowIcon on an
     * entry, is seen by every holder of this object; it is null if the list was never filled.
     */
    public List<freeGetHelpListBean> getFreeGetHelpList() {
        return freeGetHelpList;
    }

    /** 已助力的好友 */
    public static class freeGetHelpListBean {

        /**
         * showIcon is a primitive boolean, false until set, and is the only field of a helper that
         * can be changed.
         */
        private String icon;
        private boolean showIcon;

        public String getIcon() {
            return icon;
        }

        public boolean isShowIcon() {
            return showIcon;
        }

        public void setShowIcon(boolean showIcon) {
            this.showIcon = showIcon;
        }
    }
}
