/*
 * Drives one MediaPlayer at a time: open() frees any old player, creates a new one for the address
 * and prepares it asynchronously, and onPrepared seeks to startPosition, applies the speed and
 * starts only if playWhenReady and liveStarted both hold. While PLAYING, progressTask refreshes
 * the seek bar every 500 ms on the main-thread handler, which also runs the controller auto-hide.
 * Full screen changes the activity orientation and this view's layout height, then tells a
 * BaseVideoActivity host and the listener. For local files the last position is kept in the
 * "local_video_history" preferences under historyKey() and read back when no start position is
 * given.
 */
package com.prisavan.exoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;

import java.util.Locale;

/**
 * The app's video player view: an android.media.MediaPlayer drawing on a SurfaceView, with a
 * cover image, a controller bar (play, progress, definition, download, share, full screen, lock)
 * and the tips shown for live rooms and finished videos. The host gets events through
 * {@link PlayerListener}; setters return the view so calls can be chained.
 */
public class ExoVideoView extends FrameLayout implements SurfaceHolder.Callback {

    public enum PlayState {
        IDLE, BUFFERING, PLAYING, PAUSED, ENDED
    }

    /**
     * Player events. Every method has a default, so a host overrides only what it needs; some
     * events have several names, and all of them are called.
     */
    public interface PlayerListener {
        /** The download button was tapped; the flag tells whether the player is full screen. */
        default void onDownloadClick(boolean fullScreen) {
        }

        default void showDownloadOptions(boolean fullScreen) {
        }

        default void onDownloadRequested(boolean fullScreen) {
        }

        /** Another definition was chosen: the host loads the address for {@link #getDefinition()}. */
        default void onDefinitionChanged(int index) {
        }

        default void onDefinitionSelected(int index) {
        }

        default void onSwitchDefinition(int index) {
        }

        default void showSwitchingTip(int index) {
        }

        /** True while a definition switch waits for the new address to start. */
        default void setSwitching(boolean switching) {
        }

        default void onStateChanged(PlayState state) {
        }

        default void onPlayStateChanged(PlayState state) {
        }

        default void onPlayerStateChanged(PlayState state) {
        }

        default void onPlaybackStateChanged(PlayState state) {
        }

        default void onOrientationChanged(OrientationDetector.Orientation orientation) {
        }

        default void onScreenModeChanged(OrientationDetector.Orientation orientation) {
        }

        default void onScreenOrientationChanged(OrientationDetector.Orientation orientation) {
        }

        /** True when the user replays a finished video, which cancels moving on to the next one. */
        default void onSkipPendingChanged(boolean pending) {
        }

        /** The play button was tapped. */
        default void playVideo() {
        }

        /** The share button of a live room was tapped. */
        default void shareLive() {
        }
    }

    /** Where a local video was left, so it resumes there next time. */
    public static class LocalVideoHistory {
        private String vid;
        private String moduleId;
        private String courseId;

        public String getVid() {
            return vid;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }

        public String getModuleId() {
            return moduleId;
        }

        public void setModuleId(String moduleId) {
            this.moduleId = moduleId;
        }

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }
    }

    /** Definitions the server knows, sent as "definition", and their names. */
    private static final String[] DEFINITIONS = {"ld", "sd", "hd"};
    /**
     * Parallel to DEFINITIONS: definitionIndex indexes both, and the definition button cycles
     * modulo DEFINITIONS.length, so the two arrays must stay the same length.
     */
    private static final String[] DEFINITION_NAMES = {"标清", "高清", "超清"};
    /**
     * Milliseconds the controller stays up after it is shown, a playback start or a seek drag,
     * before hideControllerTask runs.
     */
    private static final int HIDE_CONTROLLER_DELAY = 3000;

    /**
     * Main-looper handler, so progressTask and hideControllerTask can touch views; its callbacks
     * are removed on detach and on release.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SurfaceView surfaceView;
    private NetworkImageView coverImage;
    private View controllerBar, topBar;
    private ImageView playButton, centerPlayButton, fullScreenButton, lockButton, downloadButton, shareButton;
    private TextView titleText, positionText, durationText, definitionText, tipText, countDownText;
    private SeekBar seekBar;
    private ProgressBar loadingBar;

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private PlayerListener listener;
    private OrientationDetector orientationDetector;
    private GestureDetector gestureDetector;
    private final LocalVideoHistory localVideoHistory = new LocalVideoHistory();

    private String url;
    private String title = "";
    private String channelNumber;
    /**
     * Milliseconds to seek to once the player is prepared; used only when it falls strictly
     * between 0 and the duration.
     */
    private long startPosition;
    /**
     * True from onPrepared until releasePlayer; every MediaPlayer query and seek checks it first.
     */
    private boolean prepared;
    /**
     * Whether playback is wanted: start sets it even before preparation, so onPrepared starts the
     * player later; pause and completion clear it.
     */
    private boolean playWhenReady;
    private boolean autoPlay = true;
    private boolean isLocal;
    private boolean isLive;
    /**
     * True by default so videos that are not live are never held back; a live room sets it false
     * until its class begins.
     */
    private boolean liveStarted = true;
    private boolean replayMode;
    private boolean controllerEnabled = true;
    private boolean lockable;
    private boolean locked;
    private boolean fullScreen;
    private boolean purchased = true;
    private boolean gestureEnabled;
    private boolean downloadVisible = true;
    private boolean definitionHidden;
    private boolean switching;
    private boolean trackingSeek;
    private int definitionIndex;
    private float speed = 1f;
    private String completionTip = "视频已播放完成，点击重新播放";
    private PlayState state = PlayState.IDLE;
    /**
     * Layout height saved when entering full screen; 0 means none was saved, and resetView then
     * leaves the height alone.
     */
    private int portraitHeight;

    public ExoVideoView(Context context) {
        this(context, null);
    }

    public ExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.view_exo_video, this, true);
        surfaceView = (SurfaceView) root.findViewById(R.id.exo_surface);
        coverImage = (NetworkImageView) root.findViewById(R.id.exo_cover);
        topBar = (LinearLayout) root.findViewById(R.id.exo_top_bar);
        controllerBar = (LinearLayout) root.findViewById(R.id.exo_controller);
        titleText = (TextView) root.findViewById(R.id.exo_title);
        playButton = (ImageView) root.findViewById(R.id.exo_play);
        centerPlayButton = (ImageView) root.findViewById(R.id.exo_center_play);
        positionText = (TextView) root.findViewById(R.id.exo_position);
        durationText = (TextView) root.findViewById(R.id.exo_duration);
        seekBar = (SeekBar) root.findViewById(R.id.exo_seek);
        definitionText = (TextView) root.findViewById(R.id.exo_definition);
        downloadButton = (ImageView) root.findViewById(R.id.exo_download);
        shareButton = (ImageView) root.findViewById(R.id.exo_share);
        fullScreenButton = (ImageView) root.findViewById(R.id.exo_fullscreen);
        lockButton = (ImageView) root.findViewById(R.id.exo_lock);
        tipText = (TextView) root.findViewById(R.id.exo_tip);
        countDownText = (TextView) root.findViewById(R.id.exo_live_countdown);
        loadingBar = (ProgressBar) root.findViewById(R.id.exo_loading);
        ImageView backButton = (ImageView) root.findViewById(R.id.exo_back);

        surfaceView.getHolder().addCallback(this);
        // definitionIndex starts at 0, so the button first shows the first name.
        definitionText.setText(DEFINITION_NAMES[definitionIndex]);
        shareButton.setVisibility(GONE);
        lockButton.setVisibility(GONE);
        tipText.setVisibility(GONE);
        countDownText.setVisibility(GONE);
        loadingBar.setVisibility(GONE);

        playButton.setOnClickListener(v -> togglePlay());
        centerPlayButton.setOnClickListener(v -> onPlayClicked());
        fullScreenButton.setOnClickListener(v -> setFullScreen(!fullScreen));
        // Each tap moves to the next definition and wraps: 0 to 1, 1 to 2, 2 back to 0.
        definitionText.setOnClickListener(v -> switchDefinition((definitionIndex + 1) % DEFINITIONS.length));
        downloadButton.setOnClickListener(v -> {
            if (listener != null) {
                // All three names of the download event are called, with the same full-screen
                // flag.
                listener.onDownloadClick(fullScreen);
                listener.showDownloadOptions(fullScreen);
                listener.onDownloadRequested(fullScreen);
            }
        });
        shareButton.setOnClickListener(v -> {
            if (listener != null) listener.shareLive();
        });
        lockButton.setOnClickListener(v -> setLocked(!locked));
        backButton.setOnClickListener(v -> {
            // In full screen back first returns to portrait; only in portrait does it reach the
            // activity's back handling.
            if (fullScreen) {
                setFullScreen(false);
            } else if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        tipText.setOnClickListener(v -> {
            // Replaying a finished video cancels the move to the next one.
            tipText.setVisibility(GONE);
            if (listener != null) listener.onSkipPendingChanged(true);
            seekTo(0);
            start();
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) positionText.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                trackingSeek = true;
                // The pending hide is cancelled so the controller stays up while the thumb is
                // dragged; onStopTrackingTouch schedules it again.
                handler.removeCallbacks(hideControllerTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                trackingSeek = false;
                // The seek happens only on release, while onProgressChanged just updates the
                // position text during the drag.
                seekTo(bar.getProgress());
                scheduleHideController();
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event makes the detector's onTouchEvent report the
                // gesture as handled, so the view keeps receiving its taps and scrolls.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                toggleController();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // A horizontal drag across the whole width seeks over two minutes.
                if (!gestureEnabled || locked || !prepared || isLive || Math.abs(dx) < Math.abs(dy)) {
                    return false;
                }
                // dx is the distance since the last scroll event, positive when the finger moves
                // left. On a 1080-pixel-wide view a 54-pixel drag to the right gives dx -54, so
                // the target is 54 / 1080 × 120000 = 6000 ms ahead; the next line clamps it to
                // between 0 and the duration.
                long target = getCurrentPosition() - (long) (dx / getWidth() * 120000);
                seekTo(Math.max(0, Math.min(target, getDuration())));
                return true;
            }
        });
        orientationDetector = new OrientationDetector(context, orientation -> {
            // The device orientation switches full screen only while the lock is off and a video
            // is prepared.
            if (!locked && prepared) {
                setFullScreen(orientation == OrientationDetector.Orientation.LANDSCAPE);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event first; the base class gets the event only when the
        // detector does not consume it.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Devices without a usable sensor never enable the detector, so they change full screen
        // only through the buttons.
        if (orientationDetector.canDetectOrientation()) {
            orientationDetector.enable();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        orientationDetector.disable();
        // A null token removes every pending progress and hide callback, so none runs after the
        // view leaves the window.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    // ---------------------------------------------------------------- listener

    public ExoVideoView setPlayerListener(PlayerListener listener) {
        this.listener = listener;
        return this;
    }

    public ExoVideoView setListener(PlayerListener listener) {
        return setPlayerListener(listener);
    }

    // ---------------------------------------------------------------- content

    public ExoVideoView setCover(String coverUrl) {
        // The image is loaded only with a non-empty address and a loader in App; the cover is
        // shown either way.
        if (!TextUtils.isEmpty(coverUrl) && App.imageLoader != null) {
            coverImage.setImageUrl(coverUrl, App.imageLoader);
        }
        coverImage.setVisibility(VISIBLE);
        return this;
    }

    /** Stops what is playing and shows the cover, ready for the next address. */
    public ExoVideoView prepare() {
        // The address stays as it was; only the player, tips, progress and state are reset.
        releasePlayer();
        tipText.setVisibility(GONE);
        coverImage.setVisibility(VISIBLE);
        seekBar.setProgress(0);
        positionText.setText(formatTime(0));
        durationText.setText(formatTime(0));
        setState(PlayState.IDLE);
        return this;
    }

    /** Plays the address from the given position in milliseconds (0 or less: from the start). */
    public ExoVideoView play(String url, String title, long position) {
        // play forces playback once prepared, while load leaves it to the autoPlay option.
        playWhenReady = true;
        open(url, title, position);
        return this;
    }

    public ExoVideoView startVideo(String url, String title, long position) {
        return play(url, title, position);
    }

    /** Opens the address; it starts by itself only when auto play is on. */
    public ExoVideoView load(String url, String title) {
        return load(url, title, 0);
    }

    public ExoVideoView load(String url, String title, long position) {
        playWhenReady = autoPlay;
        open(url, title, position);
        return this;
    }

    public ExoVideoView loadVideo(String url, long position, String title) {
        return load(url, title, position);
    }

    private void open(String url, String title, long position) {
        // Freeing the old player first keeps at most one MediaPlayer alive and resets prepared
        // before the new one reports.
        releasePlayer();
        this.url = url;
        this.title = title == null ? "" : title;
        titleText.setText(this.title);
        tipText.setVisibility(GONE);
        // The address is stored just above because historyKey may fall back to it; setLocal must
        // be called before loading for a saved position to be used.
        if (position <= 0 && isLocal) {
            position = readLocalPosition();
        }
        startPosition = Math.max(position, 0);
        // With an empty address only the title and position are kept, and no player is created.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> onPrepared());
        mediaPlayer.setOnCompletionListener(mp -> onCompletion());
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            loadingBar.setVisibility(GONE);
            setState(PlayState.IDLE);
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                loadingBar.setVisibility(VISIBLE);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                loadingBar.setVisibility(GONE);
            }
            return false;
        });
        try {
            mediaPlayer.setDataSource(url);
            // Without a surface yet, surfaceCreated attaches the display when it arrives.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            loadingBar.setVisibility(VISIBLE);
            setState(PlayState.BUFFERING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            loadingBar.setVisibility(GONE);
            releasePlayer();
        }
    }

    private void onPrepared() {
        prepared = true;
        loadingBar.setVisibility(GONE);
        int duration = mediaPlayer.getDuration();
        // A negative duration, as a stream without one can report, gives a seek bar maximum of 0.
        seekBar.setMax(Math.max(duration, 0));
        durationText.setText(formatTime(duration));
        // A start position outside the video is ignored: with 90000 saved and a 60000 ms duration,
        // playback starts from 0.
        if (startPosition > 0 && startPosition < duration) {
            mediaPlayer.seekTo((int) startPosition);
        }
        applySpeed();
        // switching was set by switchDefinition; the first prepare after it ends the switch for
        // the listener.
        if (switching) {
            switching = false;
            if (listener != null) listener.setSwitching(false);
        }
        // A live room that has not begun stays paused here; setLiveStarted(true) starts it later.
        if (playWhenReady && liveStarted) {
            start();
        } else {
            setState(PlayState.PAUSED);
        }
    }

    private void onCompletion() {
        // Position 0 is saved so a finished local video starts from the beginning next time.
        saveLocalPosition(0);
        playWhenReady = false;
        setState(PlayState.ENDED);
        // Live streams end with no replay tip and no skip event.
        if (!isLive) {
            tipText.setText(completionTip);
            tipText.setVisibility(VISIBLE);
            if (listener != null) listener.onSkipPendingChanged(false);
        }
    }

    // ---------------------------------------------------------------- playback

    public void start() {
        playWhenReady = true;
        if (mediaPlayer == null || !prepared) {
            return;
        }
        mediaPlayer.start();
        coverImage.setVisibility(GONE);
        tipText.setVisibility(GONE);
        setState(PlayState.PLAYING);
        // Removing before posting keeps a single progress loop even when start is called while
        // already playing.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        scheduleHideController();
    }

    public void pause() {
        playWhenReady = false;
        // The position is saved only when the player was really playing.
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            saveLocalPosition(getCurrentPosition());
            setState(PlayState.PAUSED);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /** As ExoPlayer's: asking for the state the player is already in changes nothing. */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady) {
            if (isPlaying()) {
                this.playWhenReady = true;
                return;
            }
            start();
        } else {
            pause();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Position in milliseconds. */
    public long getCurrentPosition() {
        // 0 whenever no player is prepared, including during a load.
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    private long getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    private void seekTo(long position) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) position);
            // The bar and text are updated at once rather than waiting for the next progress tick.
            seekBar.setProgress((int) position);
            positionText.setText(formatTime(position));
        }
    }

    public void setSpeed(float speed) {
        // Stored even before preparation; onPrepared applies it through applySpeed.
        this.speed = speed;
        applySpeed();
    }

    private void applySpeed() {
        if (mediaPlayer == null || !prepared) {
            return;
        }
        try {
            boolean wasPlaying = mediaPlayer.isPlaying();
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            // Setting a speed starts a paused player, so it is paused again.
            if (!wasPlaying) mediaPlayer.pause();
        } catch (Exception ignored) {
            // The speed stays at normal where the stream cannot change it.
        }
    }

    /** Stops playback and frees the player; called when the page goes away. */
    public void release() {
        // Saved before releasePlayer, because getCurrentPosition gives 0 once the player is gone.
        saveLocalPosition(getCurrentPosition());
        releasePlayer();
        handler.removeCallbacksAndMessages(null);
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cleared even when there was no player, so all prepared checks fail until the next
        // onPrepared.
        prepared = false;
    }

    private void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            onPlayClicked();
        }
    }

    private void onPlayClicked() {
        // The host is told of every play tap; the player itself starts only when the video is
        // purchased, leaving other cases to the host.
        if (listener != null) listener.playVideo();
        if (purchased && !isPlaying()) {
            start();
        }
    }

    private void setState(PlayState newState) {
        state = newState;
        boolean playing = newState == PlayState.PLAYING;
        playButton.setImageResource(playing ? R.drawable.exo_ic_pause : R.drawable.exo_ic_play);
        // The centre play button is hidden while playing, while buffering and before a live class
        // starts.
        centerPlayButton.setVisibility(playing || newState == PlayState.BUFFERING || !liveStarted ? GONE : VISIBLE);
        if (listener != null) {
            // The same state is sent under all four listener names.
            listener.onStateChanged(newState);
            listener.onPlayStateChanged(newState);
            listener.onPlayerStateChanged(newState);
            listener.onPlaybackStateChanged(newState);
        }
    }

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !prepared) {
                return;
            }
            // While the user drags the thumb the bar is left alone, so polling does not pull it
            // back.
            if (!trackingSeek) {
                long position = getCurrentPosition();
                seekBar.setProgress((int) position);
                positionText.setText(formatTime(position));
            }
            // The loop stops itself once the state leaves PLAYING; start posts it again.
            if (state == PlayState.PLAYING) {
                handler.postDelayed(this, 500);
            }
        }
    };

    // ---------------------------------------------------------------- info

    public String getTitle() {
        return title;
    }

    /** The address being played, which is also what a download fetches. */
    public String getDownloadUrl() {
        return url;
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    /** Code of the chosen definition, sent to the server when asking for a video address. */
    public String getDefinition() {
        return DEFINITIONS[definitionIndex];
    }

    /** Name of the chosen definition, e.g. "高清", or "高清画质" with the suffix. */
    public String getDefinitionName(boolean withSuffix) {
        return DEFINITION_NAMES[definitionIndex] + (withSuffix ? "画质" : "");
    }

    public String getDefinitionText(boolean withSuffix) {
        return getDefinitionName(withSuffix);
    }

    /** Hides the definition button, for videos that have only one. */
    public void setDefinition(boolean hide) {
        definitionHidden = hide;
        // The button is also hidden for local files, whatever the stored choice.
        definitionText.setVisibility(hide || isLocal ? GONE : VISIBLE);
    }

    private void switchDefinition(int index) {
        // Choosing the current definition again does nothing, so no switch starts.
        if (index == definitionIndex) {
            return;
        }
        definitionIndex = index;
        definitionText.setText(DEFINITION_NAMES[index]);
        switching = true;
        // The current position is held in startPosition, and switching stays true until the next
        // onPrepared clears it; the host loads the new address in response to these events.
        startPosition = getCurrentPosition();
        if (listener != null) {
            listener.setSwitching(true);
            listener.onDefinitionChanged(index);
            listener.onDefinitionSelected(index);
            listener.onSwitchDefinition(index);
            listener.showSwitchingTip(index);
        }
    }

    public LocalVideoHistory getLocalVideoHistory() {
        return localVideoHistory;
    }

    private String historyKey() {
        // The video id wins, then the channel number, then the address itself.
        String vid = !TextUtils.isEmpty(localVideoHistory.getVid()) ? localVideoHistory.getVid() : channelNumber;
        return TextUtils.isEmpty(vid) ? url : vid;
    }

    private long readLocalPosition() {
        String key = historyKey();
        // With no key the saved position reads as 0.
        return key == null ? 0 : historyPrefs().getLong(key, 0);
    }

    private void saveLocalPosition(long position) {
        String key = historyKey();
        // Only local files are saved; streamed videos leave no history.
        if (isLocal && key != null) {
            historyPrefs().edit().putLong(key, position).apply();
        }
    }

    private SharedPreferences historyPrefs() {
        return getContext().getSharedPreferences("local_video_history", Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- options

    public ExoVideoView setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    /** A local file: no definitions and no download. */
    public ExoVideoView setLocal(boolean local) {
        isLocal = local;
        // Both visibilities are worked out again from their stored choices, so the local flag can
        // hide them and clearing it restores them.
        setDefinition(definitionHidden);
        setDownloadVisible(downloadVisible);
        return this;
    }

    public ExoVideoView setLive(boolean live) {
        isLive = live;
        updateProgressViews();
        shareButton.setVisibility(live ? VISIBLE : GONE);
        return this;
    }

    /** A live room's recording: it plays like a video, with a progress bar. */
    public void setReplayMode(boolean replayMode) {
        this.replayMode = replayMode;
        updateProgressViews();
    }

    private void updateProgressViews() {
        // Live streams hide the seek bar and times, unless replayMode marks them as a recording.
        int visibility = isLive && !replayMode ? GONE : VISIBLE;
        seekBar.setVisibility(visibility);
        positionText.setVisibility(visibility);
        durationText.setVisibility(visibility);
    }

    /** Before a live class starts, the view shows the count-down instead of the play button. */
    public void setLiveStarted(boolean started) {
        liveStarted = started;
        countDownText.setVisibility(started ? GONE : VISIBLE);
        // The centre button appears only once the class has started and while the video is not
        // playing.
        centerPlayButton.setVisibility(started && state != PlayState.PLAYING ? VISIBLE : GONE);
        // Playback requested before the class began starts now if the player is already prepared.
        if (started && playWhenReady && prepared) {
            start();
        }
    }

    public void setLiveCountDownTxt(String text) {
        countDownText.setText("距离直播开始还有 " + text);
    }

    public ExoVideoView showController(boolean show) {
        controllerEnabled = show;
        controllerBar.setVisibility(show ? VISIBLE : GONE);
        topBar.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public ExoVideoView setShowController(boolean show) {
        return showController(show);
    }

    public ExoVideoView setLockable(boolean lockable) {
        this.lockable = lockable;
        lockButton.setVisibility(lockable && fullScreen ? VISIBLE : GONE);
        return this;
    }

    public ExoVideoView setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
        return this;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public void setDownloadVisible(boolean visible) {
        downloadVisible = visible;
        downloadButton.setVisibility(visible && !isLocal ? VISIBLE : GONE);
    }

    public void setCompleteTip(String tip) {
        completionTip = tip;
    }

    public void setCompletionTip(String tip) {
        setCompleteTip(tip);
    }

    public void setCompletionHint(String tip) {
        setCompleteTip(tip);
    }

    /** True while the full-screen lock is on: the controller and the back key are ignored. */
    public boolean getIsLock() {
        return locked;
    }

    private void setLocked(boolean locked) {
        this.locked = locked;
        lockButton.setImageResource(locked ? R.drawable.exo_ic_lock : R.drawable.exo_ic_unlock);
        // Unlocking shows the bars again only if showController has not turned them off.
        controllerBar.setVisibility(locked || !controllerEnabled ? GONE : VISIBLE);
        topBar.setVisibility(locked || !controllerEnabled ? GONE : VISIBLE);
    }

    private void toggleController() {
        if (!controllerEnabled) {
            return;
        }
        // The lock button toggles even while locked, so a tap on the video can still bring it back
        // for unlocking.
        if (lockable && fullScreen) {
            lockButton.setVisibility(lockButton.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
        if (locked) {
            return;
        }
        boolean show = controllerBar.getVisibility() != VISIBLE;
        controllerBar.setVisibility(show ? VISIBLE : GONE);
        topBar.setVisibility(show ? VISIBLE : GONE);
        // A shown controller hides again after the delay; a hidden one stays hidden.
        if (show) scheduleHideController();
    }

    private void scheduleHideController() {
        handler.removeCallbacks(hideControllerTask);
        handler.postDelayed(hideControllerTask, HIDE_CONTROLLER_DELAY);
    }

    private final Runnable hideControllerTask = () -> {
        if (isPlaying() && !trackingSeek) {
            controllerBar.setVisibility(GONE);
            topBar.setVisibility(GONE);
            // While locked the lock button stays on screen, since it is the only way to unlock.
            if (!locked) lockButton.setVisibility(GONE);
        }
    };

    // ---------------------------------------------------------------- full screen

    public boolean isFullScreen() {
        return fullScreen;
    }

    /** Turns the page to landscape with the player filling it, or back to portrait. */
    public void setFullScreen(boolean fullScreen) {
        // Repeated calls with the same value do nothing, so the host and listeners are not told
        // twice.
        if (this.fullScreen == fullScreen) {
            return;
        }
        this.fullScreen = fullScreen;
        if (!fullScreen) {
            // Leaving full screen always drops the lock, so portrait never keeps the controller
            // hidden.
            setLocked(false);
        }
        OrientationDetector.Orientation orientation = fullScreen
                ? OrientationDetector.Orientation.LANDSCAPE : OrientationDetector.Orientation.PORTRAIT;
        // The detector is told the orientation chosen here.
        orientationDetector.setCurrent(orientation);
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(fullScreen
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        // Without layout params, as before the view has a parent, only the orientation and flags
        // change.
        if (params != null) {
            if (fullScreen) {
                // The portrait height is saved before MATCH_PARENT replaces it, so resetView can
                // put it back.
                portraitHeight = params.height;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                setLayoutParams(params);
            } else {
                resetView();
            }
        }
        fullScreenButton.setImageResource(fullScreen ? R.drawable.exo_ic_fullscreen_exit : R.drawable.exo_ic_fullscreen);
        lockButton.setVisibility(lockable && fullScreen ? VISIBLE : GONE);
        // The host page hides or restores the system bars through onPlayerFullScreenChanged.
        if (getContext() instanceof BaseVideoActivity) {
            ((BaseVideoActivity) getContext()).onPlayerFullScreenChanged(fullScreen);
        }
        if (listener != null) {
            listener.onOrientationChanged(orientation);
            listener.onScreenModeChanged(orientation);
            listener.onScreenOrientationChanged(orientation);
        }
    }

    /** Gives the view back its portrait size and hides the tips of the last video. */
    public ExoVideoView resetView() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // The height is restored only in portrait and only when one was saved.
        if (params != null && !fullScreen && portraitHeight != 0) {
            params.height = portraitHeight;
            setLayoutParams(params);
        }
        tipText.setVisibility(GONE);
        return this;
    }

    // ---------------------------------------------------------------- surface

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            // A player created before the surface existed is attached to it here.
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            // The player is detached so it does not draw to a surface that is gone.
            mediaPlayer.setDisplay(null);
        }
    }

    private static String formatTime(long millis) {
        // Negative values count as 0. For example 3725000 ms is 3725 s and gives "1:02:05", while
        // 65000 ms gives "01:05".
        long seconds = Math.max(millis, 0) / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
