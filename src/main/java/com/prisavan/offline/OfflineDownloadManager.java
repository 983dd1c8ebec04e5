/*
 * A single DownloadTaskManager for the courseware prefix; getDownloadedList and getDownloadingList
 * only forward to the inherited queries.
 */
package com.prisavan.offline;

import java.util.List;

/**
 * The offline handouts (courseware), kept like the videos of {@link DownloadTaskManager}.
 */
public class OfflineDownloadManager extends DownloadTaskManager {

    private static final OfflineDownloadManager INSTANCE = new OfflineDownloadManager();

    public static OfflineDownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so getInstance returns the only instance over the courseware records.
     */
    private OfflineDownloadManager() {
        super("courseware");
    }

    public List<DownloadRecord> getDownloadedList() {
        return getDownloadedTasks();
    }

    public List<DownloadRecord> getDownloadingList() {
        return getDownloadingTasks();
    }
}
