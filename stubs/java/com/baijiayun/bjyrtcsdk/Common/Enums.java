// Stand-in: Baijiayun's RTC SDK is not served by any registry; plain types with the members the adapter uses.
package com.baijiayun.bjyrtcsdk.Common;

public final class Enums {
    private Enums() {
    }

    public enum BJYSessionType {
        BJY_SESSION_CAMERA_MASTER
    }

    public static int SessionTypeToInteger(BJYSessionType type) {
        return type.ordinal();
    }

    /**
     * The numeric BRTC user id of a stream: a user's camera (session type 0) is the user's own id,
     * any other session of the user has the session type appended.
     */
    public static String convertToBRTCUid(String streamId, int sessionType) {
        return sessionType == 0 ? streamId : streamId + sessionType;
    }
}
