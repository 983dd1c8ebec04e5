/*
 * Inflates the online player controls and binds seek, full screen and lock through the base class.
 * It adds cover, play/pause, retry, share and download. startPlaying is the one path into
 * playback: it warns on mobile data and hides the cover and retry views. After a finished play it
 * seeks back to lastPlayPosition, then calls rePlay and marks the state as playing. Paired field
 * names hold the same value. Every listener is optional, and a callback is skipped when its
 * listener is unset.
 */
package com.prisavan.baijiayun.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.prisavan.App;
import com.prisavan.R;

/**
 * Controls laid over the Baijiayun player view: cover, title, play / pause, progress, full
 * screen, lock, share and download (seeking, full screen and lock shared with the controls of a
 * downloaded video in BJYMediaControllerBase). The page feeds the progress and the player state into the
 * public views and fields from the player's listeners; the controller drives the player when the
 * user acts. Several members have two names, one per page that uses them; both stand for the same
 * thing.
 */
public class BJYVideoMediaController extends BJYMediaControllerBase {

    /** Full screen and the page's own bars. Each change is reported under all four names. */
    public interface OnScaleChangeListener {
        /** The player turned to landscape (true) or back. */
        default void onPlaybackModeChange(boolean landscape) {
        }

        default void onControlsToggled(boolean fullscreen) {
        }

        /** True: the player fills the screen, so the page hides its own bars. */
        default void onControlsVisibilityChange(boolean fullscreen) {
        }

        default void setControlsVisible(boolean fullscreen) {
        }
    }

    /** Share: the page gives title, description and the text to share. */
    public interface OnShareListener {
        /**
         * share() joins the entries: the first is also the subject, and empty ones are skipped.
         */
        String[] getShareContent();
    }

    public interface ShareListener extends OnShareListener {
        String[] getShareTexts();

        @Override
        default String[] getShareContent() {
            // Implementers of ShareListener supply getShareTexts, which then serves as
            // getShareContent.
            return getShareTexts();
        }
    }

    /** Told when playback is about to use mobile data. */
    public interface OnNetworkChangeListener {
        default void onNetworkChanged(boolean mobileData) {
        }
    }

    /**
     * The same listener under its other name; either kind can be passed to
     * setNetWorkChangeListener.
     */
    public interface NetWorkChangeListener extends OnNetworkChangeListener {
    }

    /** The download button was tapped; the flag tells whether the player is full screen. */
    public interface OnDownloadListener {
        /**
         * Both methods are called, in this order, on each tap.
         */
        default void onDownloadClick(boolean fullscreen) {
        }

        default void showDownloadDialog(boolean fullscreen) {
        }
    }

    public interface OnLockChangeListener {
        /**
         * Receives each lock change after the base class has updated the button and the bar.
         */
        void setScreenLocked(boolean locked);
    }

    public View controlLayout;
    public View loadingLayout;
    public View bufferingView;
    public View retryView;
    public View coverView;
    public ImageView playIcon;
    /**
     * Both names refer to the same ImageView.
     */
    public ImageView playPauseButton, playButton;
    public TextView currentTimeView, totalTimeView;

    /** Position and length in milliseconds, as the page last reported them. */
    public int currentTimeMs, currentPositionMs;
    /**
     * Both names hold the video length; startPlaying reads the larger of the two position fields,
     * so the page may fill either.
     */
    public int totalTimeMs, durationMs;
    /** 0: stopped or finished, 1: paused, 2: playing. */
    public int playerStatus, playState;
    /** Waits for the user's tap instead of playing once prepared (set while on mobile data). */
    public boolean pauseOnPrepared;

    private NetworkImageView coverImage;
    private TextView titleText;
    private String title = "";
    private String vodId;
    /**
     * Seconds passed to seek when a finished video is played again; reset to 0 whenever play state
     * 0 is reported.
     */
    private int lastPlayPosition;

    private OnScaleChangeListener scaleChangeListener;
    private OnShareListener shareListener;
    private OnNetworkChangeListener networkChangeListener;
    private OnDownloadListener downloadListener;
    private OnLockChangeListener lockChangeListener;

    public BJYVideoMediaController(Context context) {
        this(context, null);
    }

    public BJYVideoMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        View root = LayoutInflater.from(context).inflate(R.layout.view_bjy_media_controller, this, true);
        coverImage = (NetworkImageView) root.findViewById(R.id.bjy_cover_iv);
        titleText = (TextView) root.findViewById(R.id.bjy_title_tv);
        controlLayout = (LinearLayout) root.findViewById(R.id.bjy_control_bar);
        loadingLayout = (LinearLayout) root.findViewById(R.id.bjy_loading_ll);
        bufferingView = (ProgressBar) root.findViewById(R.id.bjy_buffering_pb);
        retryView = (TextView) root.findViewById(R.id.bjy_retry_tv);
        playIcon = (ImageView) root.findViewById(R.id.bjy_center_play_iv);
        // The chained assignment makes playPauseButton and playButton the same view.
        playPauseButton = playButton = (ImageView) root.findViewById(R.id.bjy_play_iv);
        currentTimeView = (TextView) root.findViewById(R.id.bjy_current_time_tv);
        totalTimeView = (TextView) root.findViewById(R.id.bjy_total_time_tv);
        bindControls(controlLayout, (SeekBar) root.findViewById(R.id.bjy_seek),
                (ImageView) root.findViewById(R.id.bjy_fullscreen_iv), (ImageView) root.findViewById(R.id.bjy_lock_iv));
        ImageView backButton = (ImageView) root.findViewById(R.id.bjy_back_iv);
        ImageView shareButton = (ImageView) root.findViewById(R.id.bjy_share_iv);
        ImageView downloadButton = (ImageView) root.findViewById(R.id.bjy_download_iv);
        // coverView exposes the cover image under its public name.
        coverView = coverImage;

        // Loading and retry start hidden, and the lock button stays hidden until full screen.
        loadingLayout.setVisibility(GONE);
        retryView.setVisibility(GONE);
        lockButton().setVisibility(GONE);

        // The bar button toggles, while the centre icon and retry always start playing.
        playButton.setOnClickListener(v -> togglePlay());
        playIcon.setOnClickListener(v -> startPlaying());
        retryView.setOnClickListener(v -> startPlaying());
        backButton.setOnClickListener(v -> {
            // In full screen, back first returns to portrait; only a second press leaves the page.
            if (isFullscreen()) {
                setFullscreen(false);
            } else if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        shareButton.setOnClickListener(v -> share());
        downloadButton.setOnClickListener(v -> {
            if (downloadListener != null) {
                downloadListener.onDownloadClick(isFullscreen());
                downloadListener.showDownloadDialog(isFullscreen());
            }
        });
        // In full screen a tap also toggles the lock button, even while locked, so the lock can
        // always be reached to undo it.
        setOnClickListener(v -> {
            if (!isLocked()) {
                controlBar.setVisibility(controlBar.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
            if (isFullscreen()) {
                lockButton().setVisibility(lockButton().getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
    }

    // ---------------------------------------------------------------- setup

    @Override
    public void setPlayer(IBJYVideoPlayer player) {
        // Each new player re-reads the network: on mobile data pauseOnPrepared is set and the page
        // is told once.
        super.setPlayer(player);
        pauseOnPrepared = isOnMobileData();
        if (pauseOnPrepared && networkChangeListener != null) {
            networkChangeListener.onNetworkChanged(true);
        }
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
        titleText.setText(this.title);
    }

    public String getmTitle() {
        return title;
    }

    public void setVideocover(String url) {
        // An empty url, or no shared image loader, leaves the previous cover in place.
        if (!TextUtils.isEmpty(url) && App.imageLoader != null) {
            coverImage.setImageUrl(url, App.imageLoader);
        }
    }

    /** The Baijiayun video being played. */
    public void setVodId(String vodId) {
        this.vodId = vodId;
    }

    /** Where play starts again after the end (seconds); 0 replays from the start. */
    public void setLastPlayPosition(int seconds) {
        lastPlayPosition = seconds;
        // Resets both state fields to 0, so the next startPlaying treats the video as finished and
        // seeks to this point once any position has been reported.
        playerStatus = playState = 0;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        scaleChangeListener = listener;
    }

    public void setShareListener(OnShareListener listener) {
        shareListener = listener;
    }

    public void setNetWorkChangeListener(OnNetworkChangeListener listener) {
        networkChangeListener = listener;
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        downloadListener = listener;
    }

    public void setOnLockChangeListener(OnLockChangeListener listener) {
        lockChangeListener = listener;
    }

    // ---------------------------------------------------------------- state

    /** The cover with the big play button, shown before the first play. */
    public void showCover() {
        coverImage.setVisibility(VISIBLE);
        playIcon.setVisibility(VISIBLE);
        showPausedState();
    }

    public void showPausedState() {
        playButton.setImageResource(R.mipmap.zhanshi_icon_play);
        // Any paused state also brings the control bar back.
        controlBar.setVisibility(VISIBLE);
    }

    /** 0: stopped or finished, 1: paused, 2: playing. */
    public void updatePlayState(int state) {
        // For example, updatePlayState(0) shows the play icon and clears lastPlayPosition, so the
        // next play after a finish seeks to 0.
        playerStatus = playState = state;
        if (state == 2) {
            playButton.setImageResource(R.drawable.zhanshi_icon_pause);
        } else {
            showPausedState();
        }
        if (state == 0) {
            lastPlayPosition = 0;
        }
    }

    private boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    private void togglePlay() {
        if (isPlaying()) {
            player.pause();
            // State 1 is set at once instead of waiting for the page to report it.
            updatePlayState(1);
        } else {
            startPlaying();
        }
    }

    private void startPlaying() {
        if (player == null) {
            return;
        }
        // Mobile data only warns here; playback still goes ahead.
        if (isOnMobileData()) {
            Toast.makeText(getContext(), "当前为移动网络，播放将消耗流量", Toast.LENGTH_SHORT).show();
            if (networkChangeListener != null) networkChangeListener.onNetworkChanged(true);
        }
        coverImage.setVisibility(GONE);
        playIcon.setVisibility(GONE);
        retryView.setVisibility(GONE);
        // For example, state 0 with a reported position of 5000 ms seeks to lastPlayPosition
        // before rePlay, while state 0 at position 0 skips the seek.
        if (playerStatus == 0 && playState == 0 && Math.max(currentTimeMs, currentPositionMs) > 0) {
            // Finished: play again from the saved point.
            player.seek(lastPlayPosition);
        }
        // rePlay serves for both start and resume, and state 2 is set without waiting for the
        // player.
        player.rePlay();
        updatePlayState(2);
    }

    // ---------------------------------------------------------------- full screen and lock

    @Override
    protected void onFullscreenChanged(boolean fullscreen) {
        // The four callbacks fire in this fixed order with the same flag.
        if (scaleChangeListener != null) {
            scaleChangeListener.onPlaybackModeChange(fullscreen);
            scaleChangeListener.onControlsToggled(fullscreen);
            scaleChangeListener.onControlsVisibilityChange(fullscreen);
            scaleChangeListener.setControlsVisible(fullscreen);
        }
    }

    @Override
    protected void onLockChanged(boolean locked) {
        if (lockChangeListener != null) {
            lockChangeListener.setScreenLocked(locked);
        }
    }

    // ---------------------------------------------------------------- share

    private void share() {
        String[] content = shareListener == null ? null : shareListener.getShareContent();
        // No listener, null content or an empty array means no share sheet is shown.
        if (content == null || content.length == 0) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (String part : content) {
            if (!TextUtils.isEmpty(part)) {
                // For example, entries Title, an empty string and Body give the subject Title and
                // the text Title, a newline, then Body.
                if (text.length() > 0) text.append('\n');
                text.append(part);
            }
        }
        // The first entry is the subject even when it is empty.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, content[0])
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        // Shows the system chooser titled 分享 so the user picks the app to share with.
        getContext().startActivity(Intent.createChooser(intent, "分享"));
    }

    private boolean isOnMobileData() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network, counts as not mobile.
        if (manager == null || manager.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        // The active network counts as mobile when it has cellular transport.
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }
}
