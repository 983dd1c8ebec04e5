/*
 * Batch entry for direct-address videos. Each url, title and id triple goes through
 * VideoDownloader as a separate video record, and checkDownload reads that record's state back.
 */
package download;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/** Download of videos with a direct address (e.g. live recordings), kept like VideoDownloader's videos. */
public class DownloadUtils {

    /**
     * Downloads urls.get(i) as titles.get(i) under the id ids.get(i); the lists are parallel.
     *
     * @param checkNetwork courseTitle, module and moduleTitle do not affect the download; see VideoDownloader
     */
    public static void startDownload(Activity activity, boolean checkNetwork, List<String> urls, List<String> titles,
                                     List<String> ids, String courseTitle, String module, String moduleTitle,
                                     boolean showToast, boolean replace) {
        // Stops at the shortest list, so extra entries in a longer list are ignored.
        int count = Math.min(urls.size(), Math.min(titles.size(), ids.size()));
        for (int i = 0; i < count; i++) {
            // Only the first item checks the network, so the WiFi warning appears at most once per
            // batch. The replace flag applies to every item.
            VideoDownloader.download(activity, checkNetwork && i == 0, urls.get(i), titles.get(i), ids.get(i),
                    module, moduleTitle, showToast, replace);
        }
    }

    /** State text of the video: "" not downloaded, "下载中", "已下载". */
    public static String checkDownload(Context context, String id, boolean checkFile) {
        return VideoDownloader.isDownloaded(context, id, checkFile);
    }
}
