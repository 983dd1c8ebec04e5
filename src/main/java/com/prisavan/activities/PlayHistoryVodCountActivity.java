/*
 * Plays a single video for the course and module given in the intent, starting from the last
 * position the server returns. onCreate reads moduleID, courseId and channelnumber, then sends
 * either the /knowPoint/getdetail request (module "14") or the /video/getvideocode request. Both
 * replies use code 1 and are parsed to MotionVideoData, which message 1 loads into the player. Two
 * timers run while the screen lives: one reports the channel while playing, the other posts
 * message 2 so the current position is recorded on the handler thread.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import util.LiveWatchRecorder;
import util.LivePoller;
import util.LoginChecker;
import util.NetworkUtils;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.exoplayer.BaseVideoActivity;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationDetector;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONObject;

public class PlayHistoryVodCountActivity extends BaseVideoActivity implements ExoVideoView.PlayerListener {

    private ExoVideoView videoView;
    private RelativeLayout titleBar;
    private MotionVideoData motionVideoData;
    private LivePoller recordTimer;
    private LiveWatchRecorder progressTimer;
    private boolean playing = false;
    /**
     * These empty defaults are replaced in onCreate by the intent extras, which may be null.
     */
    private String moduleId = "";
    private String channelNumber = "";
    private String courseId = "";
    /**
     * Raw player position; it is divided by 1000 only when recorded.
     */
    private long currentPosition = 0;

    private TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            // Runs off the main thread, so it only posts message 2 and the player is read in
            // handleMessage.
            handler.obtainMessage(2).sendToTarget();
        }
    };

    private TimerTask recordTask = new TimerTask() {
        @Override
        public void run() {
            // Reports only while playing with a channel number set.
            if (!TextUtils.isEmpty(channelNumber) && playing) {
                recordTimer.report(channelNumber, moduleId);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_playhistorevideo);
        // initViews must run before the requests, which read the player's definition.
        initViews();
        moduleId = getIntent().getStringExtra("moduleID");
        courseId = getIntent().getStringExtra("courseId");
        channelNumber = getIntent().getStringExtra("channelnumber");
        // Module "14" sends the channel number as kpid to /knowPoint/getdetail; every other module
        // sends it as vid to /video/getvideocode. Both replies arrive with code 1.
        if ("14".equals(moduleId)) {
            requestChapterDetail(moduleId);
        } else {
            requestVideoCode();
        }
    }

    private void requestVideoCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        params.put("type", moduleId);
        params.put("courseid", courseId);
        params.put("vid", channelNumber);
        params.put("ip", NetworkUtils.getIp());
        params.put("definition", videoView.getDefinition());
        params.put("market", App.market);
        postRequest(App.baseUrl + "/video/getvideocode", "【动态视频】获取视频地址", params, 1);
    }

    private void requestChapterDetail(String moduleID) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        params.put("kpid", channelNumber);
        params.put("courseid", courseId);
        params.put("definition", videoView.getDefinition());
        params.put("market", App.market);
        params.put("module", moduleId);
        postRequest(App.baseUrl + "/knowPoint/getdetail", "【章节课】获取考点详情", params, 1);
    }

    @Override
    protected void handleResponse(JSONObject response, int respCode) {
        // The base class sees the reply first; the player is loaded only through message 1, and
        // only when parsing succeeds.
        super.handleResponse(response, respCode);
        switch (respCode) {
            case 1:
                motionVideoData = new Gson().fromJson(response.toString(), MotionVideoData.class);
                if (motionVideoData != null) {
                    handler.sendEmptyMessage(1);
                }
                break;
        }
    }

    @Override
    protected void handleError(int respCode, int errCode, String msg) {
        super.handleError(respCode, errCode, msg);
    }

    @Override
    protected void onRequestFailed(int respCode) {
        super.onRequestFailed(respCode);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                // Loads without autoplay, with the controller hidden and locking allowed, starting
                // at the server's last position times 1000; for example, a lastposition of 90
                // starts at 90000.
                videoView.setCover(motionVideoData.getCover())
                        .setAutoPlay(false)
                        .setShowController(false)
                        .setLockable(true)
                        .load(motionVideoData.getVideocode(), motionVideoData.getTitle(), motionVideoData.getLastposition() * 1000L);
                break;
            case 2:
                currentPosition = videoView.getCurrentPosition();
                // Records only while playing and past position 0; the value sent is position/1000,
                // so 125400 becomes 125.
                if (!TextUtils.isEmpty(channelNumber) && currentPosition > 0 && playing) {
                    progressTimer.record(channelNumber, String.valueOf(currentPosition / 1000), moduleId, videoView.getTitle(), courseId);
                }
                break;
            default:
                break;
        }
    }

    private void initViews() {
        recordTimer = new LivePoller(this);
        recordTimer.schedule(recordTask);
        progressTimer = new LiveWatchRecorder(this);
        progressTimer.schedule(progressTask);
        videoView = (ExoVideoView) findViewById(R.id.exo_video_player);
        videoView.setListener(this);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
    }

    @Override
    public void onOrientationChanged(OrientationDetector.Orientation orientation) {
        if (orientation == OrientationDetector.Orientation.LANDSCAPE) {
            LoginChecker.setImmersive(this, false);
            titleBar.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(titleBar, View.GONE);
            LoginChecker.setFullScreen(this, false);
            LoginChecker.setLandscape(this);
        } else {
            LoginChecker.setImmersive(this, true);
            titleBar.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(titleBar, View.VISIBLE);
        }
    }

    @Override
    public void setupWindow() {
        super.setupWindow();
        // When immersive mode cannot be applied, the status bar is given the 0x55000000 colour
        // instead.
        if (!LoginChecker.setImmersive(this, true)) {
            LoginChecker.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    public ExoVideoView getVideoView() {
        return videoView;
    }

    @Override
    public void onPlayStateChanged(ExoVideoView.PlayState state) {
        if (state == ExoVideoView.PlayState.PLAYING) {
            playing = true;
        } else {
            playing = false;
        }
    }

    @Override
    public void onSwitchDefinition(int definition) {
        // A definition switch repeats the same request; the reply reloads the video at the
        // server's lastposition, not at the current playback position.
        if ("14".equals(moduleId)) {
            requestChapterDetail(moduleId);
        } else {
            requestVideoCode();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each timer is started only when it is not already running, so repeated resumes do not
        // start it twice.
        if (recordTimer != null && !recordTimer.isRunning()) {
            recordTimer.start(true);
        }
        if (progressTimer != null && !progressTimer.isRunning()) {
            progressTimer.start(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recordTimer != null) {
            recordTimer.stop();
        }
        if (progressTimer != null) {
            progressTimer.stop();
        }
    }

    /**
     * 功能：返回键按下
     */
    @Override
    public void onBackPressed() {
        if (videoView.getIsLock()) return;
        // RESULT_OK is set before finishing, so a caller that started this screen for a result
        // sees it.
        setResult(RESULT_OK);
        finish();
    }
}
