// Stand-in for the XG push SDK (com.tencent.android.tpush), which no reachable registry serves: no push service
// is reached; a registration gets a local token, kept for XGPushConfig.getToken.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushManager {

    public static void registerPush(Context context, XGIOperateCallback callback) {
        String token = XGPushConfig.getToken(context);
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences("xg_push", Context.MODE_PRIVATE).edit().putString("token", token).apply();
        }
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
    }
}
