// Stand-in: BRTC (Baijiayun's RTC SDK) is not served by any registry; an in-process room that does what lets the adapter run.
package org.brtc.sdk;

/** Events of a BRTC engine, delivered on the calling thread. */
public interface BRTCListener {
    /** result >= 0 on success (ms taken), < 0 an error code. */
    default void onEnterRoom(long result) {
    }

    default void onExitRoom(int reason) {
    }

    default void onRemoteUserEnterRoom(int userId) {
    }

    default void onRemoteUserLeaveRoom(int userId, int reason) {
    }

    default void onUserVideoAvailable(int userId, boolean available) {
    }

    default void onUserAudioAvailable(int userId, boolean available) {
    }
}
