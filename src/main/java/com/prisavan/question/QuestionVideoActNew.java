/*
 * Plays one question video full-screen, reading the title, path, start position and identifiers
 * from the launching Intent, and starts playback through a handler message once the player view is
 * set up. For non-local videos, two helpers are created in initPlayer and set running in onResume.
 * One reports watch events. The other posts a handler message that samples the player position and
 * records progress in seconds. The playing flag, updated from player state callbacks, gates both
 * reports. On back press or destroy, the helpers and any pending handler messages are released.
 */
package com.prisavan.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import util.LivePoller;
import util.LiveWatchRecorder;

import com.prisavan.R;
import com.prisavan.exoplayer.BaseVideoActivity;
import com.prisavan.exoplayer.ExoVideoView;

import java.util.TimerTask;

/**
 * Description：新的视频播放页面
 */

public class QuestionVideoActNew extends BaseVideoActivity implements ExoVideoView.PlayerListener {
    private String title, videoPath;

    private ExoVideoView videoView;

    private LivePoller livePoller;
    private LiveWatchRecorder liveWatchRecorder;
    /**
     * Message code that starts playback; it must differ from LOG_VIDEO_POLL (2) because
     * handleMessage dispatches on these values.
     */
    private final int initialStatus = 1;
    private boolean isLocal = false;

    private boolean playing = false;
    private boolean hideDefinition = false;
    /**
     * -1 means no start position was supplied; the value is handed to play as the start offset and
     * is later overwritten with sampled positions.
     */
    private long videoPosition = -1;
    private String vid, courseId, model;

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case initialStatus:
                // The download control is hidden for streamed videos only; local videos keep it.
                if (!isLocal) {
                    videoView.setDownloadVisible(false);
                }
                videoView.setAutoPlay(true).setLocal(isLocal)
                        .play(videoPath, title,
                                Long.valueOf(videoPosition));
                break;
            case LOG_VIDEO_POLL:
                // The sampled position also updates videoPosition, so the field tracks the last
                // known playback point.
                videoPosition = videoView.getCurrentPosition();
                if (!TextUtils.isEmpty(vid) && videoPosition > 0 && playing) {
                    // The position is in milliseconds and is sent as whole seconds; for example,
                    // 125400 ms is recorded as "125". Nothing is sent before playback has moved
                    // past 0 or while paused.
                    liveWatchRecorder.recordProgress(vid, String.valueOf(videoPosition / 1000), model, title, courseId);
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_video_question);
        setFullScreen(true);
        title = getIntent().getStringExtra("title");
        videoPath = getIntent().getStringExtra("videoPath");
        videoPosition = getIntent().getLongExtra("videoPosition", -1);
        isLocal = getIntent().getBooleanExtra("isLocal", false);
        hideDefinition = getIntent().getBooleanExtra("isNotShowDefinition", false);
        vid = getIntent().getStringExtra("vid");
        courseId = getIntent().getStringExtra("courseId");
        model = getIntent().getStringExtra("model");
        initPlayer();
    }

    private void initPlayer() {
        videoView = (ExoVideoView) findViewById(R.id.exo_video_player);
        videoView.setPlayerListener(this);
        if (!TextUtils.isEmpty(vid)) {
            videoView.getLocalVideoHistory().setVid(vid);
        }
        if (!TextUtils.isEmpty(model)) {
            videoView.getLocalVideoHistory().setModuleId(model);
        }
        if (!TextUtils.isEmpty(courseId)) {
            videoView.getLocalVideoHistory().setCourseId(courseId);
        }
        // Playback starts through the handler, so it runs after the local history identifiers
        // above have been set on the view.
        handler.sendEmptyMessage(initialStatus);
        // Local playback creates neither helper, so both stay null; onResume and releasePollers
        // check for null.
        if (!isLocal) {
            livePoller = new LivePoller(context);
            livePoller.setTask(recordTask);

            liveWatchRecorder = new LiveWatchRecorder(context);
            liveWatchRecorder.setTask(progressTask);
        }

        if (hideDefinition) {
            videoView.setDefinition(hideDefinition);
        }
    }

    @Override
    public void onPlayStateChanged(ExoVideoView.PlayState playState) {
        if (playState == ExoVideoView.PlayState.PLAYING) {
            playing = true;
        } else {
            playing = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isLocal) {
            if (livePoller != null && !livePoller.isRunning()) {
                livePoller.setRunning(true);
            }

            if (liveWatchRecorder != null && !liveWatchRecorder.isRunning()) {
                liveWatchRecorder.setRunning(true);
            }
        }
    }

    @Override
    public ExoVideoView getVideoView() {
        return videoView;
    }

    @Override
    public void onBackPressed() {
        // While the player is locked, back presses are swallowed and the activity stays open.
        if (videoView.getIsLock()) return;
        // The release runs before the handler is dropped, so pending handler messages can still be
        // cleared.
        releasePollers();
        handler = null;
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        releasePollers();
        super.onDestroy();
    }

    private void releasePollers() {
        if (livePoller != null) {
            livePoller.release();
            livePoller = null;
        }

        if (liveWatchRecorder != null) {
            liveWatchRecorder.release();
            liveWatchRecorder = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, QuestionVideoActNew.class);
    }

    private final int LOG_VIDEO_POLL = 2;
    /**
     * The task only posts LOG_VIDEO_POLL; the position is read inside handleMessage on the
     * handler's thread.
     */
    private TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            handler.obtainMessage(LOG_VIDEO_POLL).sendToTarget();
        }
    };

    /**
     * Unlike progressTask, this calls livePoller directly, and only while a vid is set and
     * playback is active.
     */
    private TimerTask recordTask = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(vid) && playing) {
                livePoller.recordWatch(vid, model);
            }
        }
    };
}
