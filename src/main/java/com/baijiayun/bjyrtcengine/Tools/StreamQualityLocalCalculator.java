/*
 * Applies the base's freeze check to the local stream's stats. When it fires, every listener is
 * told of an upload freeze.
 */
package com.baijiayun.bjyrtcengine.Tools;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;

/** Watches the own (published) stream; a freeze is an upload freeze. */
public class StreamQualityLocalCalculator extends StreamQualityCalculatorBase {

    @Override
    public void addLocalStats(BJYRtcEventObserver.LocalStreamStats stats, BJYRtcCommon.BJYEngineType engineType, boolean screenShare) {
        // Judged on the sent frame rate. Engine type and screen sharing don't change the check.
        if (isFreeze(stats.videoSentFps, stats.videoLossRate, stats.audioLossRate)) {
            for (StreamQualityEvent event : events) {
                event.onUploadFreeze();
            }
        }
    }
}
