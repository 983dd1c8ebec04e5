// Stand-in: BRTC (Baijiayun's RTC SDK) is not served by any registry; an in-process room that does what lets the adapter run.
package org.brtc.sdk;

public final class Constant {
    private Constant() {
    }

    public enum BRTCVideoStreamType {
        BRTCVideoStreamTypeBig,
        BRTCVideoStreamTypeSub
    }

    public enum BRTCVideoRenderMode {
        BRTCVideoRenderModeFill,
        BRTCVideoRenderModeFit
    }
}
