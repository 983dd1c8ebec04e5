// Stand-in for the Baidu statistics SDK (com.baidu.mobstat), which no reachable registry serves: it records nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void start(Context context) {
    }
}
