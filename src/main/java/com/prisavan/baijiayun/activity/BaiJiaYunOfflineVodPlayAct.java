/*
 * Plays a single video with the BaiJiaYun player, either a local file given by path or an online
 * video given by numeric id and token, using a full-screen media controller. For local files it
 * saves the play position as JSON under the video id in a VideoHistory preference store on every
 * time tick, and seeks back to it once the player is prepared. When playback completes it marks
 * the history as finished and rebuilds the player from scratch through replay. The player pauses
 * in onPause, resumes in onResume and is released in onDestroy, and while the controller is locked
 * the back button is ignored.
 */
package com.prisavan.baijiayun.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import util.LivePoller;
import util.PrefsHelper;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.baijiayun.videoplayer.widget.BJYPlayerView;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.baijiayun.view.BJYVideoDowloadMediaController;
import com.prisavan.bean.VideoHistory;
import com.prisavan.view.ConfirmDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.TimerTask;

public class BaiJiaYunOfflineVodPlayAct extends BaseActivity implements BJYVideoDowloadMediaController.OnLockChangeListener {
    /**
     * For local playback this holds a file path rather than an id; it is also the key under which
     * history is stored.
     */
    private String videoId;
    private String videoTitle;
    private String playToken;

    private IBJYVideoPlayer videoPlayer;
    private BJYPlayerView playerView;
    private BJYVideoDowloadMediaController mediaController;
    private boolean isLocal;
    private boolean fromRecording;

    private VideoHistory videoHistory;
    private PrefsHelper historyPrefs;
    /**
     * Set on playback completion so that onBackPressed stores -1 as the progress.
     */
    private boolean playbackCompleted = false;
    /**
     * Mirrors the controller's lock state; while true, onBackPressed does nothing.
     */
    private boolean controllerLocked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.actvity_baijiayun_offline_vod);
        videoId = getIntent().getStringExtra("vid");
        videoTitle = getIntent().getStringExtra("title");
        playToken = getIntent().getStringExtra("token");
        isLocal = getIntent().getBooleanExtra("BJYlocal", false);
        fromRecording = getIntent().getBooleanExtra("fromVideoRecordingAct", false);
        // With no video id, the player is never built and the activity only shows a dialog that
        // finishes it; videoPlayer stays null, so the lifecycle null checks skip it.
        if (TextUtils.isEmpty(videoId)) {
            showMessageDialog("播放地址为空", new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(int itemId, View onlick) {
                    finish();
                }
            });
            return;
        }
        playerView = findViewById(R.id.activity_new_video_fl);
        mediaController = findViewById(R.id.videocontroller);
        playerView.setBackgroundResource(R.mipmap.defualt_video_cover_image);

        setupPlayer();
        // History is loaded after setupPlayer, before any time or prepared callback can read
        // videoHistory.
        if (isLocal) {
            loadHistory();
        }
        if (fromRecording) {

        }
    }

    private void loadHistory() {
        historyPrefs = VideoHistory.getSharedPreferences(context,
                true);
        videoHistory = null;
        if (historyPrefs != null) {
            // An empty stored string makes Gson return null, so a video with no saved history
            // falls through to a fresh VideoHistory.
            videoHistory = new Gson().fromJson(historyPrefs.getString(videoId,
                    ""), VideoHistory.class);
        }
        if (videoHistory != null) {
            videoHistory.setTitle(videoTitle);
        } else {
            videoHistory = new VideoHistory();
            videoHistory.setTitle(videoTitle);
        }
    }

    private void setupPlayer() {
        playerView.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT);
        // Preferred definitions are listed highest first, from 1080P down to SD.
        videoPlayer = new VideoPlayerFactory
                .Builder().setSupportLooping(false).setSupportBackgroundAudio(false)
                .setSupportBreakPointPlay(true, context)
                .setPreferredDefinitions(new ArrayList<VideoDefinition>() {{
                    add(VideoDefinition._1080P);
                    add(VideoDefinition._720P);
                    add(VideoDefinition.SHD);
                    add(VideoDefinition.HD);
                    add(VideoDefinition.SD);
                }}).setLifecycle(getLifecycle())
                .build();

        videoPlayer.bindPlayerView(playerView);
        if (isLocal) {
            videoPlayer.setupLocalVideoWithFilePath(videoId);
        } else {
            // For online playback videoId must parse as a long, or Long.parseLong throws
            // NumberFormatException.
            videoPlayer.setupOnlineVideoWithId(Long.parseLong(videoId), playToken);
        }
        playerView.setRenderType(0);
        mediaController.setTitle(videoTitle);
        mediaController.setPlayer(videoPlayer);
        mediaController.setLocal(isLocal);
        mediaController.setOnLockChangeListener(this);
        mediaController.setParentLayout(findViewById(R.id.id_rl));
        mediaController.setFullscreen(true);
        addPlayerListeners();
        videoPlayer.supportLooping(false);
    }

    /**
     * Current position in milliseconds, updated on every time tick and written to history on back
     * press.
     */
    private long currentProgress = 0;

    private void addPlayerListeners() {
        videoPlayer.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int i, int i1) {
                currentProgress = mediaController.currentPosition = i * 1000;
                mediaController.duration = i1 * 1000;
                mediaController.seekBar.setMax(i1);
                mediaController.seekBar.setProgress(i);
                mediaController.currentTimeText.setText(formatTime(i));
                mediaController.totalTimeText.setText(formatTime(i1));
                // Local progress is persisted on every tick, so an interrupted session still
                // resumes near where it stopped.
                if (isLocal) {
                    videoHistory.setProgress(currentProgress);
                    PrefsHelper.PrefsEditor editor = historyPrefs
                            .edit();
                    editor.putString(videoId, videoHistory
                            .toJson());
                    editor.apply();
                }
            }
        });
        videoPlayer.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus playerStatus) {
                switch (playerStatus) {
                    case STATE_PAUSED:
                        mediaController.playPauseButton.setImageResource(
                                R.mipmap.zhanshi_icon_play);
                        break;
                    case STATE_STARTED:
                        mediaController.playPauseButton.setImageResource(
                                R.drawable.zhanshi_icon_pause);
                        break;
                    case STATE_PREPARED:
                        if (isLocal) {
                            // The stored milliseconds are converted back to seconds for seek, so
                            // 75000 resumes at 75; a missing or -1 (finished) history starts at 0.
                            if (videoHistory.getProgress() > 0) {
                                videoPlayer
                                        .seek((int) videoHistory.getProgress() / 1000);
                            } else videoPlayer.seek(0);
                        }
                        break;
                    case STATE_PLAYBACK_COMPLETED:
                        if (isLocal) {
                            // -1 marks the video as watched to the end, so the next prepared
                            // callback seeks to 0.
                            videoHistory.setProgress(-1);
                        }
                        playbackCompleted = true;
                        replay();
                        break;
                }
            }
        });
    }

    private void replay() {
        // The old player is released first, then setupPlayer builds a new one and attaches new
        // listeners, so each player instance has its own listeners.
        releasePlayer();
        setupPlayer();
        playbackCompleted = false;
    }

    // time is in seconds, formatted as hh:mm:ss
    private String formatTime(int time) {
        // Hours are not wrapped, so times of 100 hours or more print with three hour digits.
        return String.format("%02d", (time / (60 * 60))) + ":" + String
                .format("%02d", (time % (60 * 60)) / 60) + ":" + String
                .format("%02d", time % 60);
    }

    private LivePoller progressReporter;
    private String timerVideoId;
    private String timerToken;

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.rePlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        if (videoPlayer != null)
            releasePlayer();
    }

    @Override
    public void onBackPressed() {
        if (controllerLocked) return;
        // The history store exists only for local videos, so online playback saves nothing here.
        if (historyPrefs != null && videoHistory != null) {
            if (playbackCompleted) {
                currentProgress = -1;
            }
            videoHistory.setProgress(currentProgress);
            PrefsHelper.PrefsEditor editor = historyPrefs
                    .edit();
            editor.putString(videoId, videoHistory
                    .toJson());
            editor.apply();
        }
        stopPlayer();
        super.onBackPressed();
    }

    private TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(timerVideoId)) {
                return;
            }
            // Skips polling until a video id has been set for the timer.
            progressReporter.poll(timerVideoId, timerToken);
        }
    };

    private void stopPlayer() {
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    private void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    public void onLockChange(boolean isLock) {
        controllerLocked = isLock;
    }
}
