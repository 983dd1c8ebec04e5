/*
 * Saves a video's title and playback position, serialized with Gson into a preferences file. Local
 * and online videos use separate files, so the same id can hold two positions.
 */
package com.prisavan.bean;

import android.content.Context;

import com.google.gson.Gson;

import util.PrefsHelper;

/** Where the user left a video, kept as JSON in preferences under the video's id. */
public class VideoHistory {

    private String title;
    /** Milliseconds played; -1 once the video was played to the end. */
    private long progress;

    /** The preferences holding the histories: those of downloaded (local) videos or of online ones. */
    public static PrefsHelper getSharedPreferences(Context context, boolean local) {
        // Each call creates a new PrefsHelper. local true selects video_history_local and false
        // selects video_history; both are opened with MODE_PRIVATE.
        return new PrefsHelper(context, local ? "video_history_local" : "video_history", Context.MODE_PRIVATE);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public String toJson() {
        // Serializes both fields with a new Gson instance; a progress of -1 is written unchanged.
        return new Gson().toJson(this);
    }
}
