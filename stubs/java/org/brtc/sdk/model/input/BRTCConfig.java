// Stand-in: BRTC (Baijiayun's RTC SDK) is not served by any registry; an in-process room that does what lets the adapter run.
package org.brtc.sdk.model.input;

import android.content.Context;

import org.brtc.sdk.model.BRTCUser;

/** What joining a room needs: the app, the room, the user and the user's signature. */
public class BRTCConfig {
    public String appId;
    public String roomId;
    public BRTCUser user;
    public String sign;
    public Context context;

    public BRTCConfig(String appId, String roomId, BRTCUser user, String sign, Context context) {
        this.appId = appId;
        this.roomId = roomId;
        this.user = user;
        this.sign = sign;
        this.context = context;
    }
}
