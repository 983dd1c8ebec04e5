/*
 * Receives WeChat SDK callbacks in a short-lived activity. onCreate and onNewIntent pass the
 * incoming intent to the SDK, which then calls onReq or onResp, and every path ends in finish.
 * Results go into static fields on BaseActivity and AppConstants for other screens to read later;
 * nothing is sent back through an intent.
 */
package cn.pelvefen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prisavan.AppConstants;
import com.prisavan.activities.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's answer to the app (applicationId + ".wxapi.WXEntryActivity"): hands the sign-in code to
 * the screen waiting for it, and the mini program's result to the screens that show it on resume.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, BaseActivity.wxAppId, false);
        // When the SDK does not recognize the intent, no callback will follow, so the activity
        // closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // A failed or cancelled sign-in stores no code, and the activity just closes.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                String code = ((SendAuth.Resp) resp).code;
                // the account screen waits on wxAuthCode, the sign-in screens on wxCode
                if (BaseActivity.isWxAuthorizing) {
                    BaseActivity.wxAuthCode = code;
                    // The flag is cleared after use, so the next code goes to wxCode unless the
                    // flag is set again.
                    BaseActivity.isWxAuthorizing = false;
                } else {
                    BaseActivity.wxCode = code;
                }
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // The same value, 1 or 0, goes into all three fields, and any error code, cancel
            // included, counts as 0.
            int result = resp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : 0;
            AppConstants.wxAuthResult = result;
            AppConstants.wxFollowState = result;
            AppConstants.wxAuthorizeState = result;
        }
        finish();
    }
}
