// Stand-in: Baijiayun's RTC SDK is not served by any registry; plain types with the members the adapter uses.
package com.baijiayun.bjyrtcengine;

import android.content.Context;

/** The RTMP side of a class: its stream stops while a phone call is active. */
public class BJYRtmpEngine {
    private static BJYRtmpEngine instance;

    public static synchronized BJYRtmpEngine getInstance(Context context) {
        if (instance == null) {
            instance = new BJYRtmpEngine();
        }
        return instance;
    }

    /** stop true stops the stream; false restarts it, at url when one is given. */
    public void stopOrRestartAvStream(boolean stop, String url) {
        // no RTMP stream is pushed from this machine
    }
}
