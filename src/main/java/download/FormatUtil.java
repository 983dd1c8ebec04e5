/*
 * Delegates size formatting to OfflineCacheManager, always passing false as its second argument.
 */
package download;

import com.prisavan.offline.OfflineCacheManager;

/** Sizes of downloads as shown on the offline pages. */
public class FormatUtil {

    /** Bytes as text with up to two decimals, e.g. "0B", "512KB", "1.25MB". */
    public static String formatSize(long bytes) {
        return OfflineCacheManager.formatSize(bytes, false);
    }
}
