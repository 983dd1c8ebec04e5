/*
 * Measures and empties both the internal and the external cache directory, walking each tree
 * recursively; a directory that is null or missing counts as empty. getCacheSize adds the two
 * sizes and formats the total in powers of 1024.
 */
package util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/** Size and clearing of the app's cache directories (internal and external). */
public class CacheUtils {

    /** The total cache size, e.g. "0.0B", "12.3KB", "4.56MB". */
    public static String getCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        return formatSize(size);
    }

    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        // Null covers getExternalCacheDir when external storage is unavailable; a missing path
        // adds 0.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null for an unreadable directory or on an I/O error, so that subtree
        // counts as 0.
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A directory is emptied before its own delete, because File.delete fails on a
            // non-empty directory. The top directory itself is kept, and failed deletes are
            // ignored.
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }

    private static String formatSize(long bytes) {
        if (bytes < 1024) {
            // Below 1024 bytes the integer gets ".0B" appended; for example, 512 gives "512.0B".
            return bytes + ".0B";
        }
        // Example: 1536 bytes is 1.5 KB, giving "1.5KB". The default locale may print a comma as
        // the decimal separator.
        double kb = bytes / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.getDefault(), "%.1fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.getDefault(), "%.2fMB", mb);
        }
        return String.format(Locale.getDefault(), "%.2fGB", mb / 1024.0);
    }
}
