/*
 * Ties the page's window to the player it hosts. A subclass exposes its ExoVideoView by overriding
 * getVideoView or getVideoPlayer; onPause pauses that player and onDestroy releases it.
 * ExoVideoView calls onPlayerFullScreenChanged from its own setFullScreen: entry hides the status
 * and navigation bars, and exit runs the onFullscreenExit hook before showing them again.
 */
package com.prisavan.exoplayer;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.prisavan.activities.BaseActivity;

/**
 * Base of the pages that play video in an {@link ExoVideoView}: the page returns its player from
 * getVideoView (or getVideoPlayer), which is paused with the page and released with it, and the
 * system bars follow the player into and out of full screen.
 */
public class BaseVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
    }

    /** The page's player. */
    public ExoVideoView getVideoView() {
        // Returns null here; if neither getter is overridden, onPause and onDestroy touch no
        // player.
        return null;
    }

    public ExoVideoView getVideoPlayer() {
        return null;
    }

    private ExoVideoView player() {
        // getVideoView wins when both getters are overridden.
        return getVideoView() != null ? getVideoView() : getVideoPlayer();
    }

    /** Window flags of a video page, set once in onCreate. */
    public void setupWindow() {
        getWindow().setFormat(android.graphics.PixelFormat.TRANSLUCENT);
    }

    /** Keeps the screen on while true, e.g. during a live class. */
    public void setScreenOn(boolean on) {
        // Adds or clears FLAG_KEEP_SCREEN_ON on the window, which holds only while this page's
        // window is showing.
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** Hides or shows the status bar. */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Closes the loading dialog shown while a live class is being joined. */
    protected void finishLiveWait() {
        hideLoading();
    }

    /** Called by the player when it fills the screen or gives it back. */
    void onPlayerFullScreenChanged(boolean fullScreen) {
        // On exit the subclass hook runs before the bars come back, so it still sees the window
        // with FLAG_FULLSCREEN set.
        if (fullScreen) {
            enterFullScreen();
        } else {
            onFullscreenExit();
            onFullscreenReset();
        }
    }

    /** The player went full screen: the system bars are hidden. */
    public void enterFullScreen() {
        setFullScreen(true);
        // IMMERSIVE_STICKY hides the bars again after a swipe shows them for a moment; the window
        // flag alone would leave the navigation bar visible.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /** The player left full screen. */
    public void onFullscreenExit() {
    }

    /** The system bars come back after full screen. */
    public void onFullscreenReset() {
        setFullScreen(false);
        // SYSTEM_UI_FLAG_VISIBLE is 0, so it clears all three flags set in enterFullScreen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player() != null) {
            // pause also stores the position of a local video, so leaving the page records where
            // it stopped.
            player().pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy; release saves a local video's position first, which
        // needs a prepared player.
        if (player() != null) {
            player().release();
        }
        super.onDestroy();
    }
}
