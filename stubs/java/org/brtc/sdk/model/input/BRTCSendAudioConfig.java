// Stand-in: BRTC (Baijiayun's RTC SDK) is not served by any registry; an in-process room that does what lets the adapter run.
package org.brtc.sdk.model.input;

/** Audio encoder settings; the defaults are used. */
public class BRTCSendAudioConfig {
}
