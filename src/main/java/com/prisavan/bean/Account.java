/*
 * Holds the signed-in user's profile, session and wallet figures as one Serializable object.
 * Identity and session values (uid, sessionid, username, pwd, tel) can only be read, while profile
 * values and the balance can also be changed in place. There is no explicit serialVersionUID, so
 * the JVM derives one from the class shape; adding or removing fields changes it, and copies
 * serialized before the change no longer read back.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 登录账户（登录接口返回的 JSON，存于 SharedPreferences "app_account"）。
 */
public class Account implements Serializable {

    private String uid; // 用户 id
    private String sessionid;
    private String username; // 登录名（手机号）
    private String pwd;
    private String tel;
    private String nickname;
    private String sex;
    private String icon; // 头像
    private String level; // 会员等级
    private String validay; // 有效天数
    private String address; // 收货地址
    private String newAddress;
    private String cardType; // 认证类型
    /**
     * When unset this is 0.0, not null, so a missing balance cannot be told apart from a zero
     * balance.
     */
    private double balance; // 余额
    private String isNewRegister; // 新注册："1"
    private String newRegister;
    /**
     * Like balance, this is 0 when unset. It has only a setter, so this class never reads it back.
     */
    private int bkgold;

    public String getUid() {
        return uid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getUsername() {
        return username;
    }

    public String getPwd() {
        return pwd;
    }

    public String getTel() {
        return tel;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * The setters from validay through cardType have no matching getters, so within this class
     * those values are only carried along with the object.
     */
    public void setValiday(String validay) {
        this.validay = validay;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setNewAddress(String newAddress) {
        this.newAddress = newAddress;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    /**
     * isNewRegister and newRegister are separate fields with separate getters.
     * "1".equals(getIsNewRegister()) tests the new-user mark and also handles null.
     */
    public String getIsNewRegister() {
        return isNewRegister;
    }

    public String getNewRegister() {
        return newRegister;
    }

    public void setBkgold(int bkgold) {
        this.bkgold = bkgold;
    }
}
