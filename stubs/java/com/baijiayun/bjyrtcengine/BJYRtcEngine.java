// Stand-in: Baijiayun's RTC SDK is not served by any registry; plain types with the members the adapter uses.
package com.baijiayun.bjyrtcengine;

import android.content.Context;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;

import org.brtc.sdk.BRTCVideoView;

import java.util.ArrayList;
import java.util.List;

public class BJYRtcEngine {

    /** A place to show a local preview or a remote stream, over the engine's own view. */
    public static class BJYVideoCanvas {
        private final BRTCVideoView brtcView;
        private final List<onVideoRenderModeChangedListener> listeners = new ArrayList<>();
        private int sessionType;

        public BJYVideoCanvas(Context context, boolean isDataSurface, BJYRtcCommon.BJYEngineType engineType) {
            brtcView = new BRTCVideoView(context);
        }

        public BRTCVideoView getBRTCCanvas() {
            return brtcView;
        }

        public void setSessionType(int sessionType) {
            this.sessionType = sessionType;
        }

        public int getSessionType() {
            return sessionType;
        }

        public void addVideoRenderModeChangedListener(onVideoRenderModeChangedListener listener) {
            listeners.add(listener);
        }

        public interface onVideoRenderModeChangedListener {
            void onRenderModeChanged(BJYVideoCanvas canvas, BJYRtcCommon.BJYRtcRenderMode mode);
        }
    }
}
