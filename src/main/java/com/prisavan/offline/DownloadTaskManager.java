/*
 * Reads download records from the download_records SharedPreferences file and turns them into
 * DownloadRecord objects for one kind of download. Each download uses three keys: kind_id for its
 * state, kind_id_path and kind_id_title. records groups them by scanning every key with the kind's
 * prefix. delete removes the file and all three keys; the video instance and the courseware
 * subclass differ only in the prefix.
 */
package com.prisavan.offline;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisavan.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The offline videos: a view on the download records that download.DownloadHelper keeps (one
 * record per video id, with its state, title and file), used by the offline pages to list, count
 * and delete downloads.
 */
public class DownloadTaskManager {

    /** Where download.DownloadHelper keeps its records: "&lt;kind&gt;_&lt;id&gt;" is the state. */
    private static final String RECORDS = "download_records";
    private static final String STATE_DOWNLOADING = "下载中";
    private static final String STATE_DONE = "已下载";

    /**
     * The instance for videos; the protected constructor lets a subclass use another prefix.
     */
    private static final DownloadTaskManager INSTANCE = new DownloadTaskManager("video");

    /** One download of a video or a handout. */
    public static class DownloadRecord {
        private final String urlid;
        private final String title;
        private final String path;
        private final boolean done;

        DownloadRecord(String urlid, String title, String path, boolean done) {
            this.urlid = urlid;
            this.title = title;
            this.path = path;
            this.done = done;
        }

        /** The id of the video or lesson the file belongs to. */
        public String getUrlid() {
            return urlid;
        }

        public String getTitle() {
            return title;
        }

        /** The downloaded file; null while downloading. */
        public String getPath() {
            return path;
        }

        public boolean isDone() {
            return done;
        }

        /** Size of the downloaded file in bytes. */
        public long getSize() {
            // 0 when there is no path; File.length also gives 0 for a missing file.
            return path == null ? 0 : new File(path).length();
        }
    }

    private final String kind;

    public static DownloadTaskManager getInstance() {
        return INSTANCE;
    }

    protected DownloadTaskManager(String kind) {
        this.kind = kind;
    }

    /** Downloads still running (or queued). */
    public List<DownloadRecord> getDownloadingTasks() {
        return records(false);
    }

    /** Finished downloads whose file is still there. */
    public List<DownloadRecord> getDownloadedTasks() {
        return records(true);
    }

    /** Deletes the file and forgets the download. */
    public void delete(DownloadRecord record) {
        // Running downloads have no path, so for them only the record is removed.
        if (record.getPath() != null) {
            new File(record.getPath()).delete();
        }
        String key = kind + "_" + record.getUrlid();
        // All three keys go in one edit, so no partial record is left behind.
        prefs().edit().remove(key).remove(key + "_path").remove(key + "_title").apply();
    }

    private List<DownloadRecord> records(boolean done) {
        List<DownloadRecord> result = new ArrayList<>();
        SharedPreferences prefs = prefs();
        String prefix = kind + "_";
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            // Skips other kinds and the path and title keys, leaving only the state key of each
            // download.
            if (!key.startsWith(prefix) || key.endsWith("_path") || key.endsWith("_title")) {
                continue;
            }
            String state = String.valueOf(entry.getValue());
            String path = prefs.getString(key + "_path", null);
            // A finished record whose file is gone counts neither as done nor as downloading, so
            // it drops out of both lists.
            boolean isDone = STATE_DONE.equals(state) && path != null && new File(path).exists();
            if (done ? isDone : STATE_DOWNLOADING.equals(state)) {
                // Example: key courseware_42 with state 已下载 and an existing file at
                // courseware_42_path gives a done record with id 42.
                result.add(new DownloadRecord(key.substring(prefix.length()),
                        prefs.getString(key + "_title", ""), isDone ? path : null, isDone));
            }
        }
        return result;
    }

    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(RECORDS, Context.MODE_PRIVATE);
    }
}
