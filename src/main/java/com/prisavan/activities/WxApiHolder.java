/*
 * Holds one shared WeChat API object and the mini program id for the whole process; the class
 * itself is never instantiated.
 */
package com.prisavan.activities;

import com.prisavan.App;
import com.prisavan.AppConstants;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app-wide WeChat API object, for screens that only check WeChat or open the mini program and
 * do not make their own.
 */
public final class WxApiHolder {

    /** Made when the class is first used, with the WeChat app id known at that time. */
    public static IWXAPI wxApi = WXAPIFactory.createWXAPI(App.getInstance(), AppConstants.WX_APP_ID, true);

    /** Original id (gh_...) of the mini program that the app opens. */
    public static String miniProgramUserName = AppConstants.miniProgramUserName;

    /**
     * Private so the holder is used only through its static fields.
     */
    private WxApiHolder() {
    }
}
