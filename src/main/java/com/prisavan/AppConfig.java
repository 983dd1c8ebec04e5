/*
 * Plain static holders that any page may read or overwrite at run time.
 */
package com.prisavan;

/**
 * 首页下发的小程序地址与公众号订阅结果（-1 未回调，0 失败，1 成功）。
 */
public class AppConfig {

    public static String miniProgramAddress = "";
    public static String miniAssembleAddress = "";
    public static int wxSubscribeResult = -1;
}
