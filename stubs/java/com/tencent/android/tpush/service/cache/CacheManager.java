// Stand-in for the XG push SDK (com.tencent.android.tpush), which no reachable registry serves.
package com.tencent.android.tpush.service.cache;

import android.content.Context;

import com.tencent.android.tpush.XGPushConfig;

public class CacheManager {

    /** The registration kept on this device: its token. */
    public static String getRegisterInfo(Context context) {
        return XGPushConfig.getToken(context);
    }
}
