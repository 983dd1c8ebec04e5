/*
 * Holds one customer gained through referral: nickname, avatar, phone and the time they became a
 * customer, all as text with getters only.
 */
package com.prisavan.bean;

/**
 * 推荐有礼：累计客户的一位（"jsonArray" 的一项）
 */
public class CumulativeCustomer {

    private String nickname;
    private String icon;
    private String tel;
    private String createtime; // 成为客户的时间

    public String getNickname() {
        return nickname;
    }

    public String getIcon() {
        return icon;
    }

    public String getTel() {
        return tel;
    }

    public String getCreatetime() {
        return createtime;
    }
}
