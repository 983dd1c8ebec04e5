/*
 * Defines the calls every RTC engine adapter must answer: setup and teardown, joining a room,
 * publishing and subscribing to streams, muting, camera, preview and video quality. Concrete
 * adapters implement the abstract methods, and the protected fields hold the state they share.
 * Some of that state is written only through the plain setters here. The base stores flags such as
 * published, dual stream and mirror mode without acting on them, so any effect on the engine comes
 * from the subclass.
 */
package com.baijiayun.bjyrtcengine;

import android.content.Context;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/** What every RTC engine adapter offers, and the state they share. */
public abstract class BaseAdapter {
    /**
     * The constructor sets only the context. Token, user id, encoder settings and observer stay
     * null until a subclass fills them.
     */
    protected Context mContext;
    protected String mToken;
    protected String mLocalUserId;
    protected BRTCVideoEncConfig mVideoEncConfig;
    protected BJYRtcEventObserver mRtcEventObserver;
    /**
     * Mirroring is automatic until setEncVideoMirrorMode changes it.
     */
    protected BJYRtcCommon.VideoEncMirrorMode mVideoEncMirrorMode = BJYRtcCommon.VideoEncMirrorMode.VIDEO_ENC_MIRROR_MODE_AUTO;
    /**
     * Written here only through setPublished and read by isPublished.
     */
    protected boolean mSelfPublished;
    /**
     * State for subclasses. The public answers come from the abstract isAudioAttached and
     * isVideoAttached, which subclasses implement.
     */
    protected boolean isAudioAttached;
    protected boolean isVideoAttached;
    protected boolean mLogReport;
    protected boolean mDualStream;
    /**
     * Remote video uses the high stream until setRemoteDefaultVideoStreamType changes it.
     */
    protected BJYRtcCommon.DualStreamType mRemoteDefaultStreamType = BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH;
    /**
     * Null until parseWebrtcExt is called. The map is kept as passed, not copied.
     */
    protected Map<String, Object> mWebrtcExt;

    public BaseAdapter(Context context) {
        mContext = context;
    }

    public abstract boolean initEngine(Map<String, Object> options);

    public abstract boolean setBlockConfig(List<Map<String, Object>> blockConfigs);

    public void enableLogReport(boolean enable) {
        mLogReport = enable;
    }

    /** Keeps the room's webrtc extension settings. */
    protected void parseWebrtcExt(Map<String, Object> webrtcExt) {
        mWebrtcExt = webrtcExt;
    }

    public abstract void dispose();

    public boolean doTest() {
        // The base answers true. Subclasses may override it.
        return true;
    }

    public abstract int enableSpeakerphone(boolean enabled);

    public abstract void saveScreenshot(String path, int stream) throws IOException;

    public abstract boolean switchMediaServer(String url);

    public abstract String getMediaServers();

    public abstract boolean getRemoteStreamStatus(String stream, int mediaType);

    public abstract boolean isH264VideoCodecSupported();

    public abstract String getSdkVersion();

    public boolean isPublished() {
        // Reflects only the last setPublished value; the base does not ask the engine.
        return mSelfPublished;
    }

    public void setPublished(boolean published) {
        mSelfPublished = published;
    }

    public abstract boolean isAudioAttached();

    public abstract boolean isVideoAttached();

    public abstract int joinRoom(Map<String, Object> options);

    public abstract void publish(boolean audioAttached, boolean videoAttached);

    public abstract void publish(boolean audioAttached, boolean videoAttached, boolean isScreenShare);

    public abstract void setRtcLagConfigs(int videoLossRate, int audioLossRate, int pubFps, int audioSsrcCheck);

    public abstract void unpublish();

    public abstract void subscribe(String remoteStream, boolean audioAttached, boolean videoAttached, int userType);

    public abstract void unsubscribe(String uid, int userType);

    public abstract void play(String remoteStream, BJYRtcEngine.BJYVideoCanvas video, int userType);

    public abstract int muteLocalMic(boolean mute);

    public abstract int muteLocalCamera(boolean mute);

    public abstract int switchCamera();

    public abstract void setLocalVideoMirror(boolean enable);

    public abstract void setRtcEngineObserver(BJYRtcEventObserver observer);

    public abstract void startPreview(BJYRtcEngine.BJYVideoCanvas canvas);

    public abstract void stopPreview();

    public abstract BJYRtcEngine.BJYVideoCanvas createVideoCanvas(boolean isDataSurface);

    public abstract void muteRemoteAudio(String uid, boolean mute, int sessionType);

    public abstract void muteRemoteVideo(String uid, boolean mute, int sessionType);

    public abstract void unmuteRemoteVideo(String uid, BJYRtcEngine.BJYVideoCanvas canvas, int sessionType);

    public abstract void muteAllRemoteAudio(boolean mute);

    public abstract void muteAllRemoteVideo(boolean mute);

    public abstract void changeVideoResolutionByLevel(int level);

    public abstract void changeVideoResolutionByLevel(int width, int height);

    public abstract void phoneStateChanged(boolean isActive);

    public void setEncVideoMirrorMode(BJYRtcCommon.VideoEncMirrorMode mirrorMode) {
        mVideoEncMirrorMode = mirrorMode;
    }

    public BJYRtcCommon.VideoEncMirrorMode getEncVideoMirrorMode() {
        return mVideoEncMirrorMode;
    }

    public int enableDualStreamMode(boolean dual) {
        mDualStream = dual;
        // Stores the choice for subclasses in mDualStream and returns 0 at once.
        return 0;
    }

    public abstract int setRemoteVideoStreamType(String uid, int userType, BJYRtcCommon.DualStreamType type);

    public int setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType type) {
        mRemoteDefaultStreamType = type;
        // Stores the choice for subclasses and always returns 0.
        return 0;
    }

    public abstract boolean isFrontCamera();
}
