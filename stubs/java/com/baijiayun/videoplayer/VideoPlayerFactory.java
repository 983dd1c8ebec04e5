// Stand-in for the Baijiayun video player SDK (com.baijiayun), which no reachable registry serves.
package com.baijiayun.videoplayer;

import android.content.Context;

import androidx.lifecycle.Lifecycle;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds players. The stand-in player decodes nothing: setting up a video moves it through
 * initialized and prepared into started, and play/pause/seek/stop change its status and position
 * and report them to the listeners. The length stays 0 because no media is read.
 */
public class VideoPlayerFactory {

    public static class Builder {
        private boolean looping;

        public Builder setSupportLooping(boolean looping) {
            this.looping = looping;
            return this;
        }

        public Builder setSupportBackgroundAudio(boolean backgroundAudio) {
            return this;
        }

        public Builder setSupportBreakPointPlay(boolean breakPointPlay, Context context) {
            return this;
        }

        public Builder setPreferredDefinitions(List<VideoDefinition> definitions) {
            return this;
        }

        public Builder setLifecycle(Lifecycle lifecycle) {
            return this;
        }

        public IBJYVideoPlayer build() {
            StandInPlayer player = new StandInPlayer();
            player.supportLooping(looping);
            return player;
        }
    }

    private static class StandInPlayer implements IBJYVideoPlayer {
        private final List<OnPlayerStatusChangeListener> statusListeners = new ArrayList<>();
        private final List<OnPlayingTimeChangeListener> timeListeners = new ArrayList<>();
        private PlayerStatus status = PlayerStatus.STATE_IDLE;
        private BJYPlayerView playerView;
        private boolean looping;
        private int positionSeconds;
        private int durationSeconds;

        @Override
        public void bindPlayerView(BJYPlayerView playerView) {
            this.playerView = playerView;
        }

        @Override
        public void setupOnlineVideoWithId(long videoId, String token) {
            setup();
        }

        @Override
        public void setupLocalVideoWithFilePath(String path) {
            setup();
        }

        private void setup() {
            positionSeconds = 0;
            durationSeconds = 0;
            changeStatus(PlayerStatus.STATE_INITIALIZED);
            changeStatus(PlayerStatus.STATE_PREPARED);
            // Starts by itself unless a listener paused or stopped it on prepare.
            if (status == PlayerStatus.STATE_PREPARED) {
                play();
            }
        }

        @Override
        public void supportLooping(boolean looping) {
            this.looping = looping;
        }

        @Override
        public void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener) {
            timeListeners.add(listener);
        }

        @Override
        public void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener) {
            statusListeners.add(listener);
        }

        @Override
        public void play() {
            if (status == PlayerStatus.STATE_IDLE || status == PlayerStatus.STATE_INITIALIZED) {
                return;
            }
            changeStatus(PlayerStatus.STATE_STARTED);
            reportTime();
        }

        @Override
        public void pause() {
            if (status == PlayerStatus.STATE_STARTED || status == PlayerStatus.STATE_PREPARED) {
                changeStatus(PlayerStatus.STATE_PAUSED);
            }
        }

        @Override
        public void rePlay() {
            play();
        }

        @Override
        public void seek(int seconds) {
            positionSeconds = Math.max(0, seconds);
            if (durationSeconds > 0) {
                positionSeconds = Math.min(positionSeconds, durationSeconds);
            }
            reportTime();
        }

        @Override
        public void stop() {
            if (status != PlayerStatus.STATE_IDLE) {
                positionSeconds = 0;
                changeStatus(PlayerStatus.STATE_STOPPED);
            }
        }

        @Override
        public void release() {
            statusListeners.clear();
            timeListeners.clear();
            playerView = null;
            positionSeconds = 0;
            status = PlayerStatus.STATE_IDLE;
        }

        @Override
        public int getCurrentPosition() {
            return positionSeconds * 1000;
        }

        @Override
        public int getDuration() {
            return durationSeconds;
        }

        @Override
        public boolean isPlaying() {
            return status == PlayerStatus.STATE_STARTED;
        }

        @Override
        public PlayerStatus getPlayerStatus() {
            return status;
        }

        private void changeStatus(PlayerStatus newStatus) {
            status = newStatus;
            for (OnPlayerStatusChangeListener listener : new ArrayList<>(statusListeners)) {
                listener.onStatusChange(newStatus);
            }
        }

        private void reportTime() {
            for (OnPlayingTimeChangeListener listener : new ArrayList<>(timeListeners)) {
                listener.onPlayingTimeChange(positionSeconds, durationSeconds);
            }
        }
    }
}
