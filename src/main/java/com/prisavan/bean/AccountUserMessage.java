/*
 * Read-only holder for the referral account's state: the WeChat binding flag, the bound nickname
 * and picture, the real-name identity fields, and the withdrawable amount. Every value is a
 * String, including the amount, so it must be parsed before any arithmetic.
 */
package com.prisavan.bean;

/**
 * 推荐有礼账户信息：微信绑定与实名认证、可提现金额。
 */
public class AccountUserMessage {

    private String isBind;
    private String nickName;
    private String headImg;
    private String withdrawalsamount;
    private String userName;
    private String idCardNo;

    public String getIsBind() {
        return isBind;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getWithdrawalsamount() {
        return withdrawalsamount;
    }

    public String getUserName() {
        return userName;
    }

    public String getIdCardNo() {
        return idCardNo;
    }
}
