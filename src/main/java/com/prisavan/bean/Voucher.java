/*
 * One redemption record that holds both coupon fields and course-voucher fields in a single class.
 * type is an int that tells which group applies, so a reader should use only the group matching
 * type.
 */
package com.prisavan.bean;

/**
 * 兑换记录的一条（/fanli/getInviteCodeRecord 的 "list"）：type 1 课程券，2 优惠券。
 */
public class Voucher {

    private String id;
    /**
     * type is an int, so compare it with 1 and 2, not with the strings "1" and "2".
     */
    private int type;
    private String title;
    // 优惠券
    private String discountMoney;
    private String needMoney;
    private String startTime;
    private String endTime;
    // 课程券
    private String addTime;
    private String useTime;
    private String costPrice;
    /**
     * price and costPrice are strings; comparing them requires parsing.
     */
    private String price;
    private String cover;
    /**
     * mid, categoryId and courseId are kept exactly as received, with no checks.
     */
    private String mid;
    private String categoryId;
    private String courseId;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDiscountMoney() {
        return discountMoney;
    }

    public String getNeedMoney() {
        return needMoney;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getUseTime() {
        return useTime;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getCover() {
        return cover;
    }

    public String getMid() {
        return mid;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCourseId() {
        return courseId;
    }
}
