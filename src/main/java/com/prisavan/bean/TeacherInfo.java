/*
 * Two read-only strings about the class teacher, weixinhao and qrcode, with one getter each.
 */
package com.prisavan.bean;

/**
 * 班主任信息：微信号与二维码。
 */
public class TeacherInfo {

    private String weixinhao;
    private String qrcode;

    public String getWeixinhao() {
        return weixinhao;
    }

    public String getQrcode() {
        return qrcode;
    }
}
