// Stand-in: Baijiayun's RTC SDK is not served by any registry; plain types with the members the adapter uses.
package com.baijiayun.bjyrtcengine.EventHandler;

import com.baijiayun.bjyrtcengine.BJYBRTCAdapter;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;

import org.brtc.sdk.BRTCListener;

/** Turns BRTC's events into the observer's; a remote user's camera is session type 0. */
public class BRTCSdkEventHandler implements BRTCListener {
    private final BJYBRTCAdapter adapter;
    private BJYRtcEventObserver observer;
    private String localUserId;

    public BRTCSdkEventHandler(BJYBRTCAdapter adapter) {
        this.adapter = adapter;
    }

    public void setLocalUserId(String uid) {
        localUserId = uid;
    }

    public void setRtcEngineObserver(BJYRtcEventObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onEnterRoom(long result) {
        if (observer != null) {
            observer.onJoinResult(result >= 0 ? 0 : (int) result);
        }
    }

    @Override
    public void onExitRoom(int reason) {
        if (observer != null) {
            observer.onLeaveResult(reason);
        }
    }

    @Override
    public void onRemoteUserLeaveRoom(int userId, int reason) {
        adapter.EnableCheckFreezed(false, String.valueOf(userId));
        if (observer != null) {
            observer.onRemoteUserLeft(String.valueOf(userId));
        }
    }

    @Override
    public void onUserVideoAvailable(int userId, boolean available) {
        String uid = String.valueOf(userId);
        if (uid.equals(localUserId)) {
            return;
        }
        adapter.EnableCheckFreezed(available, uid);
        if (observer != null) {
            if (available) {
                observer.onRemotePublished(uid, 0);
            } else {
                observer.onRemoteUnpublished(uid, 0);
            }
        }
    }
}
