package com.prisavan.baijiayun.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.prisavan.R;

/**
 * Controls laid over the Baijiayun player of a downloaded (or online) video: title, back, play /
 * pause, progress, full screen and lock. The page feeds the progress and the player state into the
 * public views and fields from the player's listeners; the controller drives the player when the
 * user acts.
 */
public class BJYVideoDowloadMediaController extends FrameLayout {

    public interface OnLockChangeListener {
        void onLockChange(boolean isLock);
    }

    public ImageView playPauseButton;
    public TextView currentTimeText, totalTimeText;
    /** Progress in seconds. */
    public SeekBar seekBar;
    /** Position and length in milliseconds, as the page last reported them. */
    public int currentPosition, duration;

    private TextView titleText;
    private ImageView fullscreenButton, lockButton;
    private View controlBar;
    private View parentLayout;
    private IBJYVideoPlayer player;
    private boolean local;
    private boolean fullscreen;
    private boolean locked;
    private OnLockChangeListener lockChangeListener;

    public BJYVideoDowloadMediaController(Context context) {
        this(context, null);
    }

    public BJYVideoDowloadMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        View root = LayoutInflater.from(context).inflate(R.layout.view_bjy_download_media_controller, this, true);
        titleText = (TextView) root.findViewById(R.id.bjy_dl_title_tv);
        controlBar = (LinearLayout) root.findViewById(R.id.bjy_dl_control_bar);
        playPauseButton = (ImageView) root.findViewById(R.id.bjy_dl_play_iv);
        currentTimeText = (TextView) root.findViewById(R.id.bjy_dl_current_time_tv);
        totalTimeText = (TextView) root.findViewById(R.id.bjy_dl_total_time_tv);
        seekBar = (SeekBar) root.findViewById(R.id.bjy_dl_seek);
        fullscreenButton = (ImageView) root.findViewById(R.id.bjy_dl_fullscreen_iv);
        lockButton = (ImageView) root.findViewById(R.id.bjy_dl_lock_iv);
        ImageView backButton = (ImageView) root.findViewById(R.id.bjy_dl_back_iv);

        playPauseButton.setOnClickListener(v -> togglePlay());
        fullscreenButton.setOnClickListener(v -> setFullscreen(!fullscreen));
        lockButton.setOnClickListener(v -> setLocked(!locked));
        backButton.setOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        setOnClickListener(v -> {
            if (!locked) {
                controlBar.setVisibility(controlBar.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (player != null) {
                    player.seek(bar.getProgress());
                }
            }
        });
    }

    public void setPlayer(IBJYVideoPlayer player) {
        this.player = player;
    }

    public void setTitle(String title) {
        titleText.setText(title == null ? "" : title);
    }

    /** Whether the video is a downloaded file rather than an online one. */
    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setOnLockChangeListener(OnLockChangeListener listener) {
        lockChangeListener = listener;
    }

    /** The view holding player and controls; it is stretched to the screen in full screen. */
    public void setParentLayout(View parentLayout) {
        this.parentLayout = parentLayout;
    }

    /** Turns the page to landscape with the player filling it, or back to portrait. */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (!fullscreen && locked) {
            setLocked(false);
        }
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(fullscreen
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (parentLayout != null && parentLayout.getLayoutParams() != null && fullscreen) {
            ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            parentLayout.setLayoutParams(params);
        }
        fullscreenButton.setImageResource(fullscreen ? R.drawable.exo_ic_fullscreen_exit : R.drawable.exo_ic_fullscreen);
        lockButton.setVisibility(fullscreen ? VISIBLE : GONE);
    }

    private void togglePlay() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.rePlay();
        }
    }

    private void setLocked(boolean locked) {
        this.locked = locked;
        lockButton.setImageResource(locked ? R.drawable.exo_ic_lock : R.drawable.exo_ic_unlock);
        controlBar.setVisibility(locked ? GONE : VISIBLE);
        if (lockChangeListener != null) {
            lockChangeListener.onLockChange(locked);
        }
    }
}
