// Stand-in for the Tencent Bugly upgrade SDK (com.tencent.bugly), which no reachable registry serves: no upgrade check is made.
package com.tencent.bugly.beta;

public class Beta {

    public static void unregisterDownloadListener() {
    }
}
