/*
 * Reports the usable space of the app's files directory and formats byte counts with 1024-based
 * units.
 */
package com.prisavan.offline;

import com.prisavan.App;

import java.text.DecimalFormat;

/**
 * Space of the offline cache: downloads are stored under the app's files directory
 * (see download.DownloadHelper), so free space is measured there.
 */
public class OfflineCacheManager {

    /** Bytes still free for downloads. */
    public static long getFreeSpace() {
        return App.getInstance().getFilesDir().getUsableSpace();
    }

    /**
     * Bytes as text in B, KB, MB or GB.
     *
     * @param isInteger true rounds to a whole number ("2GB"), false keeps up to two decimals ("1.75GB")
     */
    public static String formatSize(long bytes, boolean isInteger) {
        DecimalFormat format = new DecimalFormat(isInteger ? "#0" : "#0.##");
        // Below 1024 no decimal format is applied, so 512 gives 512B in both modes.
        if (bytes < 1024) {
            return bytes + "B";
        }
        // Example: 1792 bytes is 1.75 KB, shown as 1.75KB, or as 2KB when isInteger is true.
        if (bytes < 1024L * 1024) {
            return format.format(bytes / 1024.0) + "KB";
        }
        if (bytes < 1024L * 1024 * 1024) {
            return format.format(bytes / (1024.0 * 1024)) + "MB";
        }
        // Anything from 1 GB up stays in GB, however large.
        return format.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
    }
}
