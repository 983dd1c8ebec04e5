// Stand-in for the Baijiayun video player SDK (com.baijiayun), which no reachable registry serves.
package com.baijiayun.videoplayer;

import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

public interface IBJYVideoPlayer {

    void bindPlayerView(BJYPlayerView playerView);

    void setupOnlineVideoWithId(long videoId, String token);

    void setupLocalVideoWithFilePath(String path);

    void supportLooping(boolean looping);

    void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener);

    void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener);

    void play();

    void pause();

    /** Resumes playback after a pause. */
    void rePlay();

    /** Moves to the given second. */
    void seek(int seconds);

    void stop();

    void release();

    /** Position in milliseconds. */
    int getCurrentPosition();

    /** Length in seconds, 0 while unknown. */
    int getDuration();

    boolean isPlaying();

    PlayerStatus getPlayerStatus();
}
