/*
 * Account details for the settings page: phone, nickname, email and a bind flag, all read-only.
 */
package com.prisavan.bean;

/**
 * 设置页的账号信息。
 */
public class SetUpInfo {

    private String telNum;
    /** 是否已绑定微信 */
    private boolean isBind;
    private String nickName;
    private String email;

    public String getTelNum() {
        return telNum;
    }

    /**
     * The getter is named isIsBind because the boolean field itself is called isBind.
     */
    public boolean isIsBind() {
        return isBind;
    }

    public String getNickName() {
        return nickName;
    }

    public String getEmail() {
        return email;
    }
}
