// Stand-in: BRTC (Baijiayun's RTC SDK) is not served by any registry; an in-process room that does what lets the adapter run.
package org.brtc.sdk.model.input;

/** Video encoder settings: size, frame rate and bitrate (kbps). */
public class BRTCSendVideoConfig {
    public int width;
    public int height;
    public int fps;
    public int bitrate;
}
