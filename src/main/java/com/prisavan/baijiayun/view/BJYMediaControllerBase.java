/*
 * Holds the player and the shared full-screen and lock state for the video controls. A subclass
 * inflates its layout and must call bindControls before setFullscreen or setLocked run, since both
 * use the bound views. Seeking does nothing until setPlayer is called. setFullscreen switches
 * orientation and stretches the parent layout, then restores the parent's portrait height on exit.
 * Locking hides the control bar. Each change is reported through onFullscreenChanged or
 * onLockChanged.
 */
package com.prisavan.baijiayun.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.prisavan.R;

/**
 * What the controls over a Baijiayun player share, online (BJYVideoMediaController) or downloaded
 * (BJYVideoDowloadMediaController): the player they drive, seeking from the bar, full screen and
 * the lock. Each subclass inflates its own layout and hands its views to bindControls.
 */
public abstract class BJYMediaControllerBase extends FrameLayout {

    /** Progress in seconds. */
    public SeekBar seekBar;
    /** The bar with play / pause, progress and full screen; hidden while locked. */
    public View controlBar;

    /**
     * Null until setPlayer; the actions that use it check for null first.
     */
    protected IBJYVideoPlayer player;
    private ImageView fullscreenButton, lockButton;
    private View parentLayout;
    private boolean fullscreen;
    private boolean locked;
    /**
     * The parent layout's height before full screen, restored when leaving it; 0 means no height
     * was saved.
     */
    private int portraitHeight;

    protected BJYMediaControllerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hooks up the views of the subclass's layout: the bar that seeks the player, full screen and lock. */
    protected void bindControls(View controlBar, SeekBar seekBar, ImageView fullscreenButton, ImageView lockButton) {
        this.controlBar = controlBar;
        this.seekBar = seekBar;
        this.fullscreenButton = fullscreenButton;
        this.lockButton = lockButton;
        fullscreenButton.setOnClickListener(v -> setFullscreen(!fullscreen));
        lockButton.setOnClickListener(v -> setLocked(!locked));
        // Seeking happens once, when the finger lifts, not on every progress change.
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
                    // The bar's progress is passed to seek as is, in the seconds the seekBar
                    // holds.
                    player.seek(bar.getProgress());
                }
            }
        });
    }

    public void setPlayer(IBJYVideoPlayer player) {
        this.player = player;
    }

    /** The view holding player and controls; it is stretched to the screen in full screen. */
    public void setParentLayout(View parentLayout) {
        this.parentLayout = parentLayout;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    protected boolean isLocked() {
        return locked;
    }

    protected ImageView lockButton() {
        return lockButton;
    }

    /** Turns the page to landscape with the player filling it, or back to portrait. */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        // Leaving full screen also drops the lock, so the control bar cannot stay hidden in
        // portrait.
        if (!fullscreen && locked) {
            setLocked(false);
        }
        // Only an Activity context can change orientation; otherwise only the layout changes.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(fullscreen
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (parentLayout != null && parentLayout.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
            if (fullscreen) {
                // The height is saved only when it is not already MATCH_PARENT, so a second
                // full-screen call keeps the real value, e.g. 600 px is saved and then restored on
                // exit.
                if (params.height != ViewGroup.LayoutParams.MATCH_PARENT) portraitHeight = params.height;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (portraitHeight != 0) {
                params.height = portraitHeight;
            }
            parentLayout.setLayoutParams(params);
        }
        fullscreenButton.setImageResource(fullscreen ? R.drawable.exo_ic_fullscreen_exit : R.drawable.exo_ic_fullscreen);
        // The lock button is offered only in full screen.
        lockButton.setVisibility(fullscreen ? VISIBLE : GONE);
        onFullscreenChanged(fullscreen);
    }

    /** Told after each change of full screen. */
    protected void onFullscreenChanged(boolean fullscreen) {
    }

    protected void setLocked(boolean locked) {
        this.locked = locked;
        lockButton.setImageResource(locked ? R.drawable.exo_ic_lock : R.drawable.exo_ic_unlock);
        // Locking hides the control bar and unlocking shows it again.
        controlBar.setVisibility(locked ? GONE : VISIBLE);
        onLockChanged(locked);
    }

    /** Told after the lock was turned on or off, to pass it to the page. */
    protected abstract void onLockChanged(boolean locked);
}
