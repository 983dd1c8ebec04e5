// Stand-in for the Baijiayun video player SDK (com.baijiayun), which no reachable registry serves.
package com.baijiayun.videoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds players. The stand-in player decodes nothing. Set up with an online video, it asks
 * Baijiayun's host (www.baijiayun.com, the backend stand-in here) for the video with its id and
 * play token; with a local file, it reads the file that the download saved (the same answer).
 * Either way it learns the length, goes through initialized and prepared into started, and while
 * started moves one second per second of the main looper's clock, reporting the time each second
 * and completing at the end. Play, pause, seek and stop change its status and position and report
 * them. A video that cannot be had stays initialized.
 */
public class VideoPlayerFactory {

    private static final String VIDEO_INFO_URL = "https://www.baijiayun.com/vod/video/playinfo";
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    public static class Builder {
        private boolean looping;

        public Builder setSupportLooping(boolean looping) {
            this.looping = looping;
            return this;
        }

        /**
         * This setter and the three below ignore their arguments and change nothing, unlike the
         * SDK's builder, which applies each option to the player it builds; only the looping flag
         * reaches the player here.
         */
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
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Runnable tick = this::tick;
        private PlayerStatus status = PlayerStatus.STATE_IDLE;
        private BJYPlayerView playerView;
        private boolean looping;
        private int positionSeconds;
        private int durationSeconds;
        /** Counts setups, so that an answer for an earlier video is dropped. */
        private int setups;

        @Override
        public void bindPlayerView(BJYPlayerView playerView) {
            this.playerView = playerView;
        }

        @Override
        public void setupOnlineVideoWithId(long videoId, String token) {
            String url = Uri.parse(VIDEO_INFO_URL).buildUpon()
                    .appendQueryParameter("vid", String.valueOf(videoId))
                    .appendQueryParameter("token", token).build().toString();
            setup(() -> fetch(url));
        }

        @Override
        public void setupLocalVideoWithFilePath(String path) {
            setup(() -> new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        }

        /** Reads the video's description off the main thread, then prepares and starts on it. */
        private void setup(Callable<String> description) {
            final int setup = ++setups;
            main.removeCallbacks(tick);
            positionSeconds = 0;
            durationSeconds = 0;
            changeStatus(PlayerStatus.STATE_INITIALIZED);
            LOADER.execute(() -> {
                int duration = -1;
                try {
                    JSONObject video = new JSONObject(description.call());
                    if (video.optInt("errcode") == 0) {
                        duration = video.optInt("duration");
                    }
                } catch (Exception e) {
                    duration = -1;
                }
                final int length = duration;
                main.post(() -> {
                    if (setup != setups || length < 0 || status != PlayerStatus.STATE_INITIALIZED) {
                        return;
                    }
                    durationSeconds = length;
                    changeStatus(PlayerStatus.STATE_PREPARED);
                    // Starts by itself unless a listener paused or stopped it on prepare.
                    if (status == PlayerStatus.STATE_PREPARED) {
                        play();
                    }
                });
            });
        }

        private static String fetch(String url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        }

        private void tick() {
            if (status != PlayerStatus.STATE_STARTED) {
                return;
            }
            positionSeconds++;
            if (positionSeconds >= durationSeconds) {
                positionSeconds = durationSeconds;
                reportTime();
                if (looping) {
                    positionSeconds = 0;
                } else {
                    changeStatus(PlayerStatus.STATE_PLAYBACK_COMPLETED);
                    return;
                }
            } else {
                reportTime();
            }
            main.postDelayed(tick, 1000);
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
            if (status == PlayerStatus.STATE_IDLE || status == PlayerStatus.STATE_INITIALIZED
                    || status == PlayerStatus.STATE_STARTED) {
                return;
            }
            if (status == PlayerStatus.STATE_PLAYBACK_COMPLETED || status == PlayerStatus.STATE_STOPPED) {
                positionSeconds = 0;
            }
            changeStatus(PlayerStatus.STATE_STARTED);
            reportTime();
            main.removeCallbacks(tick);
            main.postDelayed(tick, 1000);
        }

        @Override
        public void pause() {
            if (status == PlayerStatus.STATE_STARTED || status == PlayerStatus.STATE_PREPARED) {
                main.removeCallbacks(tick);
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
                main.removeCallbacks(tick);
                positionSeconds = 0;
                changeStatus(PlayerStatus.STATE_STOPPED);
            }
        }

        @Override
        public void release() {
            main.removeCallbacks(tick);
            setups++;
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
