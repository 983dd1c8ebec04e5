// Stand-in: Baijiayun's RTC SDK is not served by any registry; plain types with the members the adapter uses.
package com.baijiayun.bjyrtcengine;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;

/** What an RTC adapter tells the class room; override what is wanted. */
public abstract class BJYRtcEventObserver {
    /** result >= 0 once in the room, < 0 when the room refused. */
    public void onJoinResult(int result) {
    }

    public void onLeaveResult(int reason) {
    }

    public void onRemotePublished(String uid, int sessionType) {
    }

    public void onRemoteUnpublished(String uid, int sessionType) {
    }

    public void onRemoteUserLeft(String uid) {
    }

    public void onPublishResult(int sessionType, String uid) {
    }

    public void onUnpublishResult(int sessionType, String uid) {
    }

    public void onSubscribeResult(int sessionType, String uid, String error) {
    }

    public void onUnsubscribeResult(int sessionType, String uid) {
    }

    public void onRemoteVideoAvailable(String uid, int sessionType) {
    }

    /** upload true: the own stream freezes; false: received streams do. */
    public void onPublishFreeze(BJYRtcCommon.BJYEngineType engineType, String source, boolean upload) {
    }

    public void onRtcLag(String uid) {
    }

    public void onRtcLagV1(String uid) {
    }

    /** One report on the own stream: sent frame rate and loss rates (percent). */
    public static class LocalStreamStats {
        public int videoSentFps;
        public int videoLossRate;
        public int audioLossRate;
    }

    /** One report on a received stream: frame rate and loss rates (percent). */
    public static class RemoteStreamStats {
        public int videoReceivedFps;
        public int videoLossRate;
        public int audioLossRate;
    }
}
