/*
 * Read-only pair of the official account's name and QR code string, either of which may be null.
 */
package com.prisavan.bean;

/**
 * 公众号信息（/userInfo/getAppGZHInfo）：名称与二维码图片。
 */
public class AppGZHInfo {

    private String gzhName;
    private String qrCode;

    public String getGzhName() {
        return gzhName;
    }

    public String getQrCode() {
        return qrCode;
    }
}
