// Stand-in: BRTC (Baijiayun's RTC SDK) is not served by any registry; an in-process room that does what lets the adapter run.
package org.brtc.sdk;

import org.brtc.sdk.model.input.BRTCConfig;
import org.brtc.sdk.model.input.BRTCSendAudioConfig;
import org.brtc.sdk.model.input.BRTCSendVideoConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An RTC engine: one per process through sharedInstance(); further participants (other users of a
 * room, on this machine) through the constructor. Rooms are kept in this process: members learn of
 * each other's entering, leaving and publishing.
 */
public class BRTC {
    private static final Map<String, List<BRTC>> rooms = new HashMap<>();
    private static BRTC shared;

    private BRTCListener listener;
    private String roomId;
    private int userId;
    private boolean audioEnabled;
    private boolean audioMuted = true;
    private boolean videoMuted = true;
    private BRTCSendVideoConfig videoConfig;
    private final Map<Integer, Boolean> remoteVideoMuted = new HashMap<>();
    private final Map<Integer, Boolean> remoteAudioMuted = new HashMap<>();
    private final Map<Integer, BRTCVideoView> remoteViews = new HashMap<>();
    private boolean allRemoteAudioMuted;
    private boolean allRemoteVideoMuted;

    public static synchronized BRTC sharedInstance() {
        if (shared == null) {
            shared = new BRTC();
        }
        return shared;
    }

    public static synchronized void destroy() {
        if (shared != null) {
            shared.leaveRoom();
            shared = null;
        }
    }

    public void setEventHandler(BRTCListener listener) {
        this.listener = listener;
    }

    /** Enters the room of the config; an empty app id, room or signature is refused (-1). */
    public void joinRoom(BRTCConfig config) {
        if (roomId != null) {
            leaveRoom();
        }
        if (empty(config.appId) || empty(config.roomId) || empty(config.sign) || config.user == null) {
            if (listener != null) {
                listener.onEnterRoom(-1);
            }
            return;
        }
        long begin = System.currentTimeMillis();
        roomId = config.roomId;
        userId = config.user.getUserId();
        List<BRTC> members;
        synchronized (BRTC.class) {
            members = new ArrayList<>(rooms.computeIfAbsent(roomId, k -> new ArrayList<>()));
            rooms.get(roomId).add(this);
        }
        if (listener != null) {
            listener.onEnterRoom(System.currentTimeMillis() - begin);
        }
        for (BRTC other : members) {
            other.notify(l -> l.onRemoteUserEnterRoom(userId));
            notify(l -> l.onRemoteUserEnterRoom(other.userId));
            if (other.publishesVideo()) {
                notify(l -> l.onUserVideoAvailable(other.userId, true));
            }
            if (other.publishesAudio()) {
                notify(l -> l.onUserAudioAvailable(other.userId, true));
            }
        }
    }

    public void leaveRoom() {
        if (roomId == null) {
            return;
        }
        for (BRTC other : othersInRoom()) {
            other.notify(l -> l.onRemoteUserLeaveRoom(userId, 0));
        }
        synchronized (BRTC.class) {
            rooms.get(roomId).remove(this);
        }
        roomId = null;
        remoteViews.clear();
        notify(l -> l.onExitRoom(0));
    }

    public void setVideoEncoderConfiguration(BRTCSendVideoConfig config) {
        videoConfig = config;
    }

    public void setAudioEncoderConfiguration(BRTCSendAudioConfig config) {
    }

    public void enableLocalAudio(boolean enable) {
        boolean before = publishesAudio();
        audioEnabled = enable;
        announceAudio(before);
    }

    public void muteLocalAudioStream(boolean mute) {
        boolean before = publishesAudio();
        audioMuted = mute;
        announceAudio(before);
    }

    public void muteLocalVideoStream(boolean mute) {
        boolean before = publishesVideo();
        videoMuted = mute;
        if (before != publishesVideo()) {
            for (BRTC other : othersInRoom()) {
                other.notify(l -> l.onUserVideoAvailable(userId, !mute));
            }
        }
    }

    public void muteRemoteVideoStream(int userId, boolean mute) {
        remoteVideoMuted.put(userId, mute);
    }

    public void muteRemoteAudioStream(int userId, boolean mute) {
        remoteAudioMuted.put(userId, mute);
    }

    public void muteAllRemoteAudioStreams(boolean mute) {
        allRemoteAudioMuted = mute;
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
        allRemoteVideoMuted = mute;
    }

    public void setRemoteVideoStreamType(int userId, Constant.BRTCVideoStreamType type) {
    }

    public void setRemoteRenderMode(int userId, Constant.BRTCVideoRenderMode mode) {
    }

    public void startRemoteView(int userId, BRTCVideoView view) {
        remoteViews.put(userId, view);
    }

    public void startLocalPreview(BRTCVideoView view) {
    }

    public void stopLocalPreview() {
    }

    public void switchCamera() {
    }

    /** Whether this engine gets a remote user's video: the user is in the room, publishes it, and it is not muted here. */
    public boolean isReceivingVideo(int userId) {
        for (BRTC other : othersInRoom()) {
            if (other.userId == userId) {
                return other.publishesVideo() && !allRemoteVideoMuted
                        && !remoteVideoMuted.getOrDefault(userId, false) && remoteViews.containsKey(userId);
            }
        }
        return false;
    }

    /** Whether this engine hears a remote user: in the room, publishing audio, not muted here. */
    public boolean isReceivingAudio(int userId) {
        for (BRTC other : othersInRoom()) {
            if (other.userId == userId) {
                return other.publishesAudio() && !allRemoteAudioMuted && !remoteAudioMuted.getOrDefault(userId, false);
            }
        }
        return false;
    }

    private boolean publishesVideo() {
        return roomId != null && !videoMuted;
    }

    private boolean publishesAudio() {
        return roomId != null && audioEnabled && !audioMuted;
    }

    private void announceAudio(boolean before) {
        boolean now = publishesAudio();
        if (before != now) {
            for (BRTC other : othersInRoom()) {
                other.notify(l -> l.onUserAudioAvailable(userId, now));
            }
        }
    }

    private List<BRTC> othersInRoom() {
        List<BRTC> others = new ArrayList<>();
        if (roomId != null) {
            synchronized (BRTC.class) {
                for (BRTC member : rooms.get(roomId)) {
                    if (member != this) {
                        others.add(member);
                    }
                }
            }
        }
        return others;
    }

    private void notify(java.util.function.Consumer<BRTCListener> event) {
        if (listener != null) {
            event.accept(listener);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || "null".equals(s);
    }
}
