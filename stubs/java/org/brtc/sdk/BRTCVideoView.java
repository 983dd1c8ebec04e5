// Stand-in: BRTC (Baijiayun's RTC SDK) is not served by any registry; an in-process room that does what lets the adapter run.
package org.brtc.sdk;

import android.content.Context;
import android.view.SurfaceView;

/** The view a local preview or a remote user's video is drawn into. */
public class BRTCVideoView extends SurfaceView {
    public BRTCVideoView(Context context) {
        super(context);
    }
}
