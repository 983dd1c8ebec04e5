/*
 * Static strings and flags for third-party platforms, starting empty or -1. BaseActivity copies
 * WX_APP_ID and WX_SECRET into its own fields when it loads, so a later change here reaches those
 * only if they are reassigned.
 */
package com.prisavan;

/**
 * 第三方平台参数与微信回调状态（-1 未回调，0 失败，1 成功）。
 */
public class AppConstants {

    public static boolean isTest;
    public static boolean isPreRelease;

    // 微信（由服务器下发）
    public static String WX_APP_ID = "";
    public static String WX_SECRET = "";
    public static String WX_PARENT_KEY = "";
    public static String TX_PARENT_KEY = "";

    // 京东支付（由服务器下发）
    public static String JD_MERCHANT = "";
    public static String JD_APP_ID = "";

    // 小程序
    public static String MINI_PROGRAM_ID = "";
    public static String MINI_PROGRAM_PATH = "";
    public static String miniProgramUserName = "";
    public static String miniProgramPath = "";

    public static int wxAuthResult = -1;
    public static int wxFollowState = -1;
    public static int wxAuthorizeState = -1;
}
