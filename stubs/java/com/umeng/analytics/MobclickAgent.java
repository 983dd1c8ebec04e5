// Stand-in for the Umeng analytics SDK (com.umeng), which no reachable registry serves: it records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
