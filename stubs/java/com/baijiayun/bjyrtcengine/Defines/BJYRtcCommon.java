// Stand-in: Baijiayun's RTC SDK is not served by any registry; plain types with the members the adapter uses.
package com.baijiayun.bjyrtcengine.Defines;

public final class BJYRtcCommon {
    private BJYRtcCommon() {
    }

    public enum BJYEngineType {
        BJY_ENGINE_TYPE_BRTC
    }

    public enum BJYRtcRenderMode {
        BJYRtcRenderModeFill,
        BJYRtcRenderModeFit
    }

    public enum VideoEncMirrorMode {
        VIDEO_ENC_MIRROR_MODE_AUTO,
        VIDEO_ENC_MIRROR_MODE_ENABLED,
        VIDEO_ENC_MIRROR_MODE_DISABLED
    }

    public enum DualStreamType {
        VIDEO_STREAM_HIGH,
        VIDEO_STREAM_LOW
    }
}
