// Stand-in: BRTC (Baijiayun's RTC SDK) is not served by any registry; an in-process room that does what lets the adapter run.
package org.brtc.sdk.model;

public class BRTCUser {
    private final int userId;

    public BRTCUser(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }
}
