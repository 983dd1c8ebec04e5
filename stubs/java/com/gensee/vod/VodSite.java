// Stand-in for the Gensee video-on-demand SDK (com.gensee), which no reachable registry serves.
package com.gensee.vod;

public class VodSite {

    /** Would free the SDK's playback resources; the stand-in holds none. */
    public static void release() {
    }
}
