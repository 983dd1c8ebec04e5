/*
 * Adapts the engine-neutral BaseAdapter operations to the BRTC SDK. initEngine takes the shared
 * BRTC instance and registers a BRTCSdkEventHandler built around this adapter; joinRoom then
 * builds a BRTCConfig from the stored app id and token. Publish, subscribe, play and the mute
 * calls become mute, encoder and view calls on that instance, and most do nothing while
 * mBRTCEngine is null, so initEngine must run first and dispose returns the adapter to that state.
 * Statistics handed to pushLocalStreamStats and pushRemoteStreamStats feed
 * StreamQualityCalculatorBase instances, whose freeze callbacks are forwarded to the observer as
 * publish-freeze or lag events.
 */
package com.baijiayun.bjyrtcengine;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.EventHandler.BRTCSdkEventHandler;
import com.baijiayun.bjyrtcengine.Tools.StreamQualityCalculatorBase;
import com.baijiayun.bjyrtcengine.Tools.StreamQualityLocalCalculator;
import com.baijiayun.bjyrtcengine.Tools.Utility;
import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.VideoBaseProps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.brtc.sdk.BRTC;
import org.brtc.sdk.Constant;
import org.brtc.sdk.model.BRTCUser;
import org.brtc.sdk.model.input.BRTCConfig;
import org.brtc.sdk.model.input.BRTCSendAudioConfig;
import org.brtc.sdk.model.input.BRTCSendVideoConfig;

/**
 * Description: BRTCEngine adapter
 */
public class BJYBRTCAdapter extends BaseAdapter implements StreamQualityCalculatorBase.StreamQualityEvent {

    private static final String TAG = "bjyrtc-BJYBRTCAdapter";

    /**
     * Filled by casting the constructor's context, so passing a non-Application context throws
     * ClassCastException.
     */
    private Application mApp;
    private String mUid, mRoomId, mAppId;

    /**
     * Reported to the calculators and to every freeze callback to identify which engine raised the
     * event.
     */
    private BJYRtcCommon.BJYEngineType mEngineType = BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BRTC;
    private BRTCSdkEventHandler mBRTCSdkEventHandler;
    private BRTC mBRTCEngine;
    private BRTCConfig mBRTCConfig;

    /**
     * Set by firstPublishVideo and not cleared anywhere in this class, so the fixed first-publish
     * encoder setup runs once per adapter instance; it does not track startPreview.
     */
    private boolean isStartLocalPreview = false;

    /**
     * Links each canvas given to play to its stream id, so the render-mode listener in
     * createVideoCanvas can find the remote user.
     */
    private Map<BJYRtcEngine.BJYVideoCanvas, String> mCanvasMap = new HashMap<>();
    private boolean mFrontCamera = true;

    /**
     * Audio-attached state saved when a phone call becomes active and restored when it ends.
     */
    private boolean mOldStatus = false;

    //stream-quality-calculator
    private StreamQualityCalculatorBase mLocalCalculator;
    /**
     * Looked up by user id in pushRemoteStreamStats and EnableCheckFreezed; dispose stops and
     * resets every entry.
     */
    private ConcurrentHashMap<String, StreamQualityCalculatorBase> mRemoteCalculatorMap = new ConcurrentHashMap<>();
    private List<String> mUidList = new ArrayList<>();

    //webrtc-block, index 0: streamType 1, index 1: streamType 2
    private int mWebrtcType = 1;
    private int mStreamType = 1;
    /**
     * Only index 0 of these arrays is read, when publish first builds the local calculator; the
     * defaults hold until setBlockConfig overwrites them.
     */
    private int mVideoLossRate[] = {20, 20};
    private int mAudioLossRate[] = {30, 30};
    private int mPubFps[] = {5, 5};
    private int mSubFps[] = {5, 5};
    private int mWin[] = {6, 6};

    private boolean mMuteRemoteVideo =false;
    private boolean mMuteRemoteAudio =false;

    public BJYBRTCAdapter(Context ctx) {
        super(ctx);
        mContext = ctx;
        mApp = (Application)mContext;

        // Written at construction, before any engine exists; apply() persists asynchronously.
        SharedPreferences prefs = ctx.getSharedPreferences("brtc", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("kDeployType", 2);
        editor.apply();
    }

	@Override
	public boolean initEngine(Map<String, Object> options) {

        // The handler is given this adapter and registered on the shared SDK instance;
        // setRtcEngineObserver dereferences it, so it needs initEngine to have run.
        mBRTCSdkEventHandler = new BRTCSdkEventHandler(this);
        mBRTCEngine = BRTC.sharedInstance();
        mBRTCEngine.setEventHandler(mBRTCSdkEventHandler);

        // String.valueOf turns a missing key into the text "null" instead of throwing.
        mToken = String.valueOf(options.get("token"));
        mAppId = String.valueOf(options.get("appId"));

        // A fresh encoder config's selected prop is pushed to the SDK at once, so an encoder
        // configuration exists before joinRoom.
        mVideoEncConfig = new BRTCVideoEncConfig();
        BRTCVideoEncConfig.BRTCVideoProps props = (BRTCVideoEncConfig.BRTCVideoProps)mVideoEncConfig.getSelectedVideoProp();
        mBRTCEngine.setVideoEncoderConfiguration(props.brtcVideoEncoderConfig);

        return true;
	}

	@Override
	public boolean setBlockConfig(List<Map<String, Object>> blockConfigs) {

        // Each entry overwrites mWebrtcType and mStreamType, so after the loop they hold the last
        // entry's values; only entries with webrtcType 2 and streamType 1 or 2 change thresholds.
        // For example {webrtcType:2.0, streamType:2.0, videoLossRate:15.0, ...} sets
        // mVideoLossRate[1] to 15.
        for (int i = 0; i < blockConfigs.size(); i ++) {
            Map<String, Object> m = blockConfigs.get(i);

            try {
                // Parsing through Double accepts both "2" and "2.0"; the int cast truncates, so
                // 12.7 becomes 12.
                mWebrtcType =  (int) Double.parseDouble(String.valueOf(m.get("webrtcType")));
                mStreamType =  (int) Double.parseDouble(String.valueOf(m.get("streamType")));

                if (mWebrtcType == 2) {
                    if (mStreamType == 1) {
                        mVideoLossRate[0] =  (int) Double.parseDouble(String.valueOf(m.get("videoLossRate")));
                        mAudioLossRate[0] = (int) Double.parseDouble(String.valueOf(m.get("audioLossRate")));
                        mPubFps[0] = (int) Double.parseDouble(String.valueOf(m.get("pubFps")));
                        mSubFps[0] = (int) Double.parseDouble(String.valueOf(m.get("subFps")));
                        mWin[0] = (int) Double.parseDouble(String.valueOf(m.get("win")));
                    } else if (mStreamType == 2) {
                        mVideoLossRate[1] =  (int) Double.parseDouble(String.valueOf(m.get("videoLossRate")));
                        mAudioLossRate[1] = (int) Double.parseDouble(String.valueOf(m.get("audioLossRate")));
                        mPubFps[1] = (int) Double.parseDouble(String.valueOf(m.get("pubFps")));
                        mSubFps[1] = (int) Double.parseDouble(String.valueOf(m.get("subFps")));
                        mWin[1] = (int) Double.parseDouble(String.valueOf(m.get("win")));
                    }
                }
            } catch (NumberFormatException e) {
                // A missing key parses as "null" and throws, leaving this entry half applied:
                // arrays written before the failing key keep their new values.
                mStreamType = 0;
                e.printStackTrace();
            }
        }

        return true;
	}

    @Override
    public void enableLogReport(boolean enable) {
        super.enableLogReport(enable);
    }

    @Override
	protected void parseWebrtcExt(Map<String, Object> webrtcExt){
        super.parseWebrtcExt(webrtcExt);
	}

	@Override
	public void dispose() {
        // The shared instance is left and destroyed, and the field is nulled so later calls fall
        // through their null checks. The calculators are stopped and reset but kept, so a later
        // publish reuses mLocalCalculator with its original thresholds.
        if (mBRTCEngine != null) {
            mBRTCEngine.leaveRoom();
            BRTC.destroy();
            mBRTCEngine = null;

            //stats
            if (mLocalCalculator != null) {
                mLocalCalculator.toggleCheck(false);
                mLocalCalculator.reset();
            }

            if (mRemoteCalculatorMap != null) {
                Set set = mRemoteCalculatorMap.entrySet();
                Iterator it = set.iterator();

                while(it.hasNext()) {
                    Map.Entry entry = (Map.Entry)it.next();

                    StreamQualityCalculatorBase base = (StreamQualityCalculatorBase)entry.getValue();
                    base.toggleCheck(false);
                    base.reset();
                }
            }
        }
	}

	@Override
	public boolean doTest() {
        return super.doTest();
	}

	@Override
	public int enableSpeakerphone(boolean enabled) {
        // Reports success without calling the SDK.
        return 0;
	}


	@Override
	public void saveScreenshot(String path,int stream) throws IOException{
	}

	@Override
	public boolean switchMediaServer(String url) {
        return false;
	}

    @Override
    public String getMediaServers() {
        return null;
    }

	@Override
	public boolean getRemoteStreamStatus(String stream,int mediaType) {
        return false;
	}

	@Override
	public boolean isH264VideoCodecSupported() {
        return false;
	}

	@Override
	public String getSdkVersion() {
        // Fixed string; the SDK is not asked for its version.
        String brtcSDKVersion = "0.0.7";
        return brtcSDKVersion;
	}

    @Override
    public boolean isPublished() {
        return super.isPublished();
    }

    @Override
    public boolean isAudioAttached() {
        return this.isAudioAttached;
    }

    @Override
    public boolean isVideoAttached() {
        return this.isVideoAttached;
    }

    @Override
    public int joinRoom(Map<String, Object> options) {

        // Without initEngine this does nothing and still returns 0.
        if (mBRTCEngine != null) {
            mRoomId = String.valueOf(options.get("roomid"));
            mUid = String.valueOf(options.get("uid"));

            mLocalUserId = mUid;
            // uid must be a decimal integer string; Integer.parseInt throws NumberFormatException
            // otherwise, including the text "null" from a missing key. roomId, user and sign are
            // then assigned again on the config's fields.
            mBRTCConfig = new BRTCConfig(mAppId, mRoomId, new BRTCUser(Integer.parseInt(mUid)), mToken, mApp);

            mBRTCConfig.roomId = mRoomId;
            mBRTCConfig.user = new BRTCUser(Integer.parseInt(mUid));
            mBRTCConfig.sign = mToken;

            mBRTCEngine.joinRoom(mBRTCConfig);
            if (mBRTCSdkEventHandler != null) {
                // The handler receives the local id only after the join request has been issued.
                mBRTCSdkEventHandler.setLocalUserId(mLocalUserId);
            }
        }

        return 0;
    }

    @Override
    public void setPublished(boolean bPubled) {
        super.setPublished(bPubled);
    }

    @Override
    public void publish(boolean audioAttached, boolean videoAttached) {

        if (mBRTCEngine != null) {
            // The first video publish configures the encoder through firstPublishVideo; later ones
            // only unmute, and publishing without video mutes the camera stream.
            if (videoAttached) {
                if (!isStartLocalPreview) {
                    firstPublishVideo();
                } else {
                    mBRTCEngine.muteLocalVideoStream(!videoAttached);
                }
            } else {
                mBRTCEngine.muteLocalVideoStream(true);
            }

            // Each call resets audio to a default BRTCSendAudioConfig, enables local audio and
            // then mutes it according to audioAttached.
            mBRTCEngine.setAudioEncoderConfiguration(new BRTCSendAudioConfig());
            mBRTCEngine.enableLocalAudio(true);
            mBRTCEngine.muteLocalAudioStream(!audioAttached);

			mSelfPublished = true;
			this.isVideoAttached = videoAttached;
			this.isAudioAttached = audioAttached;

			//stats
            if (mLocalCalculator == null) {
                mLocalCalculator = new StreamQualityLocalCalculator();
                mLocalCalculator.addStreamQualityEvent(this);
                mLocalCalculator.setConfigurations(mPubFps[0], mVideoLossRate[0], mAudioLossRate[0], mWin[0]);
            }

            mLocalCalculator.toggleCheck(true);
            // startCheck receives the attached flags just stored above.
            mLocalCalculator.startCheck(this.isVideoAttached, this.isAudioAttached);

            // The result is reported right after the SDK calls are made, not on an SDK
            // confirmation.
            if (mRtcEventObserver != null) {
                Log.i(TAG, "[callback] onPublishResult, self publish, uid=" + mLocalUserId);
                mRtcEventObserver.onPublishResult(Enums.SessionTypeToInteger(Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER), mLocalUserId);
            }
        }
    }

    @Override
    public void publish(boolean audioAttached, boolean videoAttached, boolean isScreenShare) {
    }

    @Override
    public void setRtcLagConfigs(int videoLossRate, int audioLossRate, int pubFps, int audioSsrcCheck) {
    }

    @Override
    public void unpublish() {

        // These return -1 with no effect when the engine is null, yet the flags, calculator reset
        // and unpublish callback below still run.
        muteLocalCamera(true);
        muteLocalMic(true);
        if (mBRTCEngine != null) {
            mBRTCEngine.enableLocalAudio(false);
        }

        mSelfPublished = false;
		this.isVideoAttached = false;
		this.isAudioAttached = false;

        if (mLocalCalculator != null) {
            mLocalCalculator.toggleCheck(false);
            mLocalCalculator.reset();
        }

        if (mRtcEventObserver != null) {
            Log.i(TAG, "[callback] onUnpublishResult, uid=" + mLocalUserId);
            mRtcEventObserver.onUnpublishResult(Enums.SessionTypeToInteger(Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER), mLocalUserId);
        }
    }

    @Override
    public void subscribe(String remoteStream, boolean audioAttached, boolean videoAttached, int userType) {
        if (mBRTCEngine != null) {
            // Stream id and user type are mapped to a BRTC numeric uid, which each SDK call parses
            // as int; the big stream is always requested.
            String remoteUid = Enums.convertToBRTCUid(remoteStream, userType);
            Log.d(TAG, "subscribe uid: "+remoteStream + " type: "+ userType + " brtcId: " + remoteUid);
            mBRTCEngine.muteRemoteVideoStream(Integer.parseInt(remoteUid), !videoAttached);
            mBRTCEngine.setRemoteVideoStreamType(Integer.parseInt(remoteUid), Constant.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
            mBRTCEngine.muteRemoteAudioStream(Integer.parseInt(remoteUid), !audioAttached);
            // Subscribe and video-available results are reported as soon as the SDK calls return.
            mRtcEventObserver.onSubscribeResult(userType, remoteStream, null);
            mRtcEventObserver.onRemoteVideoAvailable(remoteStream, userType);

        }
    }

    @Override
	public void unsubscribe(String uid, int userType) {
        if (mBRTCEngine != null) {
            String remoteUid = Enums.convertToBRTCUid(uid, userType);
            // Unsubscribing only mutes both media for that uid; views set by play are left in
            // place.
            mBRTCEngine.muteRemoteAudioStream(Integer.parseInt(remoteUid), true);
            mBRTCEngine.muteRemoteVideoStream(Integer.parseInt(remoteUid), true);

            if (mRtcEventObserver != null) {
                Log.d(TAG, "[callback] onUnsubscribeResult, uid=" + uid + ", type=" + userType);
                mRtcEventObserver.onUnsubscribeResult(userType, uid);
            }
        }
    }

    @Override
    public void play(String remoteStream, BJYRtcEngine.BJYVideoCanvas video, int userType) {

        // The uid is converted before the engine check, and the canvas mapping is stored even with
        // no engine.
        String remoteUid = Enums.convertToBRTCUid(remoteStream, userType);

        // Stored on the canvas so the render-mode listener can repeat the uid conversion with the
        // same user type.
        video.setSessionType(userType);
        mCanvasMap.put(video, remoteStream);
        if (mBRTCEngine != null) {
            Log.d(TAG, "startRemoteView");
            mBRTCEngine.startRemoteView(Integer.parseInt(remoteUid), video.getBRTCCanvas());
        }
    }

    @Override
	public int muteLocalMic(boolean mute) {
        if (mBRTCEngine == null) {
            return -1;
        }

        // The attached flag changes only when the engine exists, because the null case returns -1
        // first.
        isAudioAttached = !mute;
        mBRTCEngine.muteLocalAudioStream(mute);

        return 0;
    }

    @Override
	public int muteLocalCamera(boolean mute) {
        if (mBRTCEngine == null) {
            return -1;
        }

        isVideoAttached = !mute;
        mBRTCEngine.muteLocalVideoStream(mute);

        return 0;
    }

    @Override
    public int switchCamera() {
        if (mBRTCEngine != null) {
            // Toggled locally rather than read back from the SDK; it starts true, and
            // isFrontCamera returns it.
            mFrontCamera = !mFrontCamera;
            mBRTCEngine.switchCamera();
        }

        return 0;
    }

    @Override
    public void setLocalVideoMirror(boolean enable) {
    }

    @Override
    public void setRtcEngineObserver(BJYRtcEventObserver observer) {
        mRtcEventObserver = observer;
        // Throws NullPointerException if initEngine has not created the handler yet.
        mBRTCSdkEventHandler.setRtcEngineObserver(observer);
    }

    @Override
    public void startPreview(BJYRtcEngine.BJYVideoCanvas canvas) {
        if (mBRTCEngine != null) {
            mBRTCEngine.startLocalPreview(canvas.getBRTCCanvas());
        }
    }

    @Override
    public void stopPreview() {
        if (mBRTCEngine != null) {
            mBRTCEngine.stopLocalPreview();
        }
    }

    @Override
	public BJYRtcEngine.BJYVideoCanvas createVideoCanvas(boolean isDataSurface) {
        final BJYRtcEngine.BJYVideoCanvas canvas = new BJYRtcEngine.BJYVideoCanvas(mContext, true, BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BRTC);
        canvas.addVideoRenderModeChangedListener(new BJYRtcEngine.BJYVideoCanvas.onVideoRenderModeChangedListener() {
            @Override
            public void onRenderModeChanged(BJYRtcEngine.BJYVideoCanvas canvas, BJYRtcCommon.BJYRtcRenderMode mode) {
                // Canvases not yet passed to play have no mapping and are logged and ignored.
                String uid = mCanvasMap.get(canvas);
                if (uid == null) {
                    Log.e(TAG, "Do not contain the uid!!!");
                    return;
                }

                uid = Enums.convertToBRTCUid(uid, canvas.getSessionType());

                if (mBRTCEngine != null) {
                    mBRTCEngine.setRemoteRenderMode(Integer.parseInt(uid), bjyRenderModeToBRTCMode(mode));
                }
            }
        });

        return canvas;
    }

    @Override
    public void muteRemoteAudio(String uid, boolean mute, int sessionType) {
        if (mBRTCEngine != null) {
            // uid goes straight to Integer.parseInt without convertToBRTCUid, so callers must pass
            // the BRTC numeric id. The last value is kept for EnableCheckFreezed.
            mMuteRemoteAudio = mute;
            mBRTCEngine.muteRemoteAudioStream(Integer.parseInt(uid), mute);
        }
    }

    @Override
    public void muteRemoteVideo(String uid, boolean mute, int sessionType) {

        if (mBRTCEngine != null) {
            // Same direct numeric uid as muteRemoteAudio; the last mute value is kept for
            // EnableCheckFreezed.
            mMuteRemoteVideo = mute;
            mBRTCEngine.muteRemoteVideoStream(Integer.parseInt(uid), mute);
        }
    }

    @Override
    public void unmuteRemoteVideo(String uid, BJYRtcEngine.BJYVideoCanvas canvas, int sessionType) {

        if (mBRTCEngine != null) {
            mBRTCEngine.muteRemoteVideoStream(Integer.parseInt(uid),false);
        }
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        if (mBRTCEngine != null) {
            mBRTCEngine.muteAllRemoteAudioStreams(mute);
        }
    }

    @Override
    public void muteAllRemoteVideo(boolean mute) {
        if (mBRTCEngine != null) {
             mBRTCEngine.muteAllRemoteVideoStreams(mute);
        }
    }

    @Override
    public void changeVideoResolutionByLevel(int level) {
        // The level is turned into a width and height by Utility; both overloads then go through
        // updateVideoResolution.
        VideoBaseProps.VideoResolution resolution = Utility.getVideoResolutionByLevel(level);
        updateVideoResolution(resolution.width, resolution.height);
    }

    @Override
    public void changeVideoResolutionByLevel(int width, int height) {
        updateVideoResolution(width, height);
    }

    @Override
    public void phoneStateChanged(boolean isActive) {

        Log.d(TAG, "Phone state:" + isActive);

        // On an active call the mic state is saved, local audio disabled and all remote audio
        // muted; when the call ends, local audio is re-enabled only if it was attached and remote
        // audio is unmuted. If an inactive event comes with no earlier active one, mOldStatus is
        // still false and local audio is disabled.
        if (isActive) { //phone state changed to active
            mOldStatus = this.isAudioAttached;
            if (mBRTCEngine != null) {
                mBRTCEngine.enableLocalAudio(false);
                mBRTCEngine.muteAllRemoteAudioStreams(true);
            }

        } else {
            if (mBRTCEngine != null) {
                mBRTCEngine.enableLocalAudio(mOldStatus);
                mBRTCEngine.muteAllRemoteAudioStreams(false);
            }
        }

        //rtmp
        BJYRtmpEngine rtmpEngine = BJYRtmpEngine.getInstance(mContext);
        rtmpEngine.stopOrRestartAvStream(isActive, null);
    }

    @Override
    public void setEncVideoMirrorMode(BJYRtcCommon.VideoEncMirrorMode mirrorMode) {
        super.setEncVideoMirrorMode(mirrorMode);
    }

    @Override
    public BJYRtcCommon.VideoEncMirrorMode getEncVideoMirrorMode() {
        return super.getEncVideoMirrorMode();
    }

    @Override
    public int enableDualStreamMode(boolean bDual) {
        return super.enableDualStreamMode(bDual);
    }

    @Override
    public int setRemoteVideoStreamType(String uid, int userType, BJYRtcCommon.DualStreamType type) {
        if (mBRTCEngine != null) {
            // VIDEO_STREAM_HIGH maps to the big stream and any other value to the sub stream; the
            // method returns -1 whether or not the call was made.
            mBRTCEngine.setRemoteVideoStreamType(Integer.parseInt(uid), type == BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH? Constant.BRTCVideoStreamType.BRTCVideoStreamTypeBig: Constant.BRTCVideoStreamType.BRTCVideoStreamTypeSub);
        }

        return -1;
    }

    @Override
    public int setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType type) {
        return super.setRemoteDefaultVideoStreamType(type);
    }

    @Override
    public boolean isFrontCamera() {
        return mFrontCamera;
    }

    /**
     * Uses a fixed 960x540 at 15 fps regardless of the level chosen in mVideoEncConfig, until
     * updateVideoResolution replaces it.
     */
    private void firstPublishVideo() {
        BRTCSendVideoConfig config = new BRTCSendVideoConfig();
        config.fps = 15;
        config.width = 960;
        config.height = 540;
        mBRTCEngine.setVideoEncoderConfiguration(config);
        mBRTCEngine.muteLocalVideoStream(false);

        isStartLocalPreview = true;
    }

    private void updateVideoResolution(int width, int height) {
        // Returns without changes if initEngine has not created mVideoEncConfig or if no prop
        // matches the requested size.
        if (mVideoEncConfig == null) return;
        if (!mVideoEncConfig.selectVideoByResolution(width, height))
            return;

        BRTCVideoEncConfig.BRTCVideoProps props = (BRTCVideoEncConfig.BRTCVideoProps)mVideoEncConfig.getSelectedVideoProp();
        if (props != null) {
            if (mBRTCEngine != null) {
                BRTCSendVideoConfig config = props.brtcVideoEncoderConfig;
                if (config != null) {
                    Log.i(TAG, "change video resolution: " + config.width + "x" + config.height + "@" + config.fps + ", bitrate_mode:" + config.bitrate);
                    mBRTCEngine.setVideoEncoderConfiguration(config);

                    // The stored mirror mode is reapplied after every new encoder configuration.
                    setEncVideoMirrorMode(mVideoEncMirrorMode);
                }
            }
        }
    }

    @Override
    public void onUploadFreeze() {
        if (mRtcEventObserver != null) {
            // Upload freezes are reported with true and download freezes with false, both through
            // onPublishFreeze.
            mRtcEventObserver.onPublishFreeze(mEngineType, "BRTCAdapter", true);
        }
    }

    @Override
    public void onDownLoadFreeze() {
        if (mRtcEventObserver != null) {
            mRtcEventObserver.onPublishFreeze(mEngineType, "BRTCAdapter", false);
        }
    }

    @Override
    public void onRemoteFrameFreeze(String userId) {
        if (mRtcEventObserver != null) {
            // Frame freezes go to onRtcLag and report freezes to onRtcLagV1.
            mRtcEventObserver.onRtcLag(userId);
        }
    }

    @Override
    public void onRemoteReportFreeze(String userId) {
        if (mRtcEventObserver != null) {
            mRtcEventObserver.onRtcLagV1(userId);
        }
    }

    public void pushLocalStreamStats(BJYRtcEventObserver.LocalStreamStats stats) {

        // Local stats are dropped until publish has created the local calculator.
        if (mLocalCalculator != null) {
            mLocalCalculator.addLocalStats(stats, mEngineType, false);
        }
    }

    public void pushRemoteStreamStats(String userId, BJYRtcEventObserver.RemoteStreamStats stats, boolean audio, boolean video) {

        // Stats for a user with no calculator in the map are dropped; note the call passes video
        // before audio.
        StreamQualityCalculatorBase base = mRemoteCalculatorMap.get(userId);
        if (base != null) {
            base.addRemoteStats(stats, video, audio, mEngineType, false, false);
        }
    }

    /**
     * Scans every entry and acts only on the key equal to userId; a null userId throws
     * NullPointerException. Disabling resets the calculator, and enabling starts it with the last
     * remote mute values.
     */
    public void EnableCheckFreezed(boolean bEnble, String userId) {
        Log.i(TAG, "[callback] EnableCheckFreezed enter bEnble:" + bEnble + " uid: " + userId);
        if (mRemoteCalculatorMap != null) {
            Set set = mRemoteCalculatorMap.entrySet();
            Iterator it = set.iterator();

            while(it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                StreamQualityCalculatorBase base = (StreamQualityCalculatorBase)entry.getValue();
                if (userId.equals(entry.getKey())) {
                    base.toggleCheck(bEnble);
                    if (!bEnble) {
                        base.reset();
                    } else {
                        base.startCheck(mMuteRemoteVideo, mMuteRemoteAudio);
                    }

                    Log.i(TAG, "EnableCheckFreezed user id: " + entry.getKey() + " bEnble: " + bEnble);
                }
            }
        }
    }

    private Constant.BRTCVideoRenderMode bjyRenderModeToBRTCMode(BJYRtcCommon.BJYRtcRenderMode mode) {
        // Fill maps to Fill; any other mode, including null, maps to Fit.
        return mode == BJYRtcCommon.BJYRtcRenderMode.BJYRtcRenderModeFill ? Constant.BRTCVideoRenderMode.BRTCVideoRenderModeFill : Constant.BRTCVideoRenderMode.BRTCVideoRenderModeFit;
    }
}
