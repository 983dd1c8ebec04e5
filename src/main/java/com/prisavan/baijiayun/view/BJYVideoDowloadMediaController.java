/*
 * Inflates the downloaded-video control layout and binds its bar, seek, full-screen and lock views
 * through the base class. It adds title, back and play/pause on top. Tapping the view toggles the
 * bar unless locked, and play/pause drives the player directly. Lock changes reach the page
 * through OnLockChangeListener. The public time views and position fields are written by the page,
 * not by this class.
 */
package com.prisavan.baijiayun.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisavan.R;

/**
 * Controls laid over the Baijiayun player of a downloaded (or online) video: title, back, play /
 * pause, progress, full screen and lock (the last three shared with the online controls in
 * BJYMediaControllerBase). The page feeds the progress and the player state into the public views
 * and fields from the player's listeners; the controller drives the player when the user acts.
 */
public class BJYVideoDowloadMediaController extends BJYMediaControllerBase {

    /**
     * Receives each lock change after the base class has updated the button and the bar.
     */
    public interface OnLockChangeListener {
        void onLockChange(boolean isLock);
    }

    public ImageView playPauseButton;
    public TextView currentTimeText, totalTimeText;
    /** Position and length in milliseconds, as the page last reported them. */
    public int currentPosition, duration;

    private TextView titleText;
    private boolean local;
    private OnLockChangeListener lockChangeListener;

    public BJYVideoDowloadMediaController(Context context) {
        this(context, null);
    }

    public BJYVideoDowloadMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        View root = LayoutInflater.from(context).inflate(R.layout.view_bjy_download_media_controller, this, true);
        titleText = (TextView) root.findViewById(R.id.bjy_dl_title_tv);
        playPauseButton = (ImageView) root.findViewById(R.id.bjy_dl_play_iv);
        currentTimeText = (TextView) root.findViewById(R.id.bjy_dl_current_time_tv);
        totalTimeText = (TextView) root.findViewById(R.id.bjy_dl_total_time_tv);
        ImageView backButton = (ImageView) root.findViewById(R.id.bjy_dl_back_iv);
        // bindControls sets controlBar, which the tap handler below toggles.
        bindControls((LinearLayout) root.findViewById(R.id.bjy_dl_control_bar), (SeekBar) root.findViewById(R.id.bjy_dl_seek),
                (ImageView) root.findViewById(R.id.bjy_dl_fullscreen_iv), (ImageView) root.findViewById(R.id.bjy_dl_lock_iv));

        playPauseButton.setOnClickListener(v -> togglePlay());
        backButton.setOnClickListener(v -> {
            // Back defers to the activity's own back handling; outside an Activity it does
            // nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        setOnClickListener(v -> {
            // While locked, taps leave the bar hidden.
            if (!isLocked()) {
                controlBar.setVisibility(controlBar.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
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

    private void togglePlay() {
        // Taps before setPlayer are ignored.
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            // Resumes with rePlay; this class does not swap the play icon itself.
            player.rePlay();
        }
    }

    @Override
    protected void onLockChanged(boolean locked) {
        // With no listener set, lock changes stay inside the controls.
        if (lockChangeListener != null) {
            lockChangeListener.onLockChange(locked);
        }
    }
}
