// Stand-in for the XG push SDK (com.tencent.android.tpush), which no reachable registry serves.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    private static final String PREFS = "xg_push";

    public static void enableDebug(Context context, boolean debug) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("debug", debug).apply();
    }

    /** The token kept by the last registration, or "" before one. */
    public static String getToken(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token", "");
    }
}
