/*
 * Personal details used for signing an agreement: the contact name, ID number and card type,
 * phone, email and address. Only province, city and county have setters, so these three region
 * parts can be replaced together while every other field stays as it was read.
 */
package com.prisavan.bean;

/**
 * 签署协议用的个人资料（接口里的 userInfo）。
 */
public class UserInfo {

    /** 联系人姓名 */
    private String linkman;
    private String idcard;
    /** 证件类型名称 */
    private String cardType;
    private String mobile;
    private String email;
    private String province;
    private String city;
    private String county;
    /**
     * detailAddress and address are kept separately, and nothing here joins the region parts with
     * either one. A full address must be assembled outside this class.
     */
    private String detailAddress;
    private String address;
    /** 邮编 */
    private String zip;

    public String getLinkman() {
        return linkman;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getCardType() {
        return cardType;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public String getAddress() {
        return address;
    }

    public String getZip() {
        return zip;
    }
}
