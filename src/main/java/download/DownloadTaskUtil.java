/*
 * Batch handout download that walks three parallel lists and enqueues each entry as its own
 * courseware record through DownloadHelper.
 */
package download;

import android.app.Activity;

import java.util.List;

/** Batch download of handouts (courseware), one record per lesson id, as in CoursewareDownloader. */
public class DownloadTaskUtil {

    /**
     * Downloads urls.get(i) as the handout titles.get(i) of lesson ids.get(i); the lists are parallel.
     *
     * @param wifi        whether the current network is WiFi, otherwise a warning about mobile data is shown once
     * @param courseTitle course, module and moduleTitle do not affect the download
     */
    public static void downloadBatch(Activity activity, boolean wifi, List<String> urls, List<String> titles,
                                     List<String> ids, String courseTitle, String module, String moduleTitle,
                                     boolean showToast) {
        // The shortest list sets the count, so 3 urls, 3 titles and 2 ids download two items.
        int count = Math.min(urls.size(), Math.min(titles.size(), ids.size()));
        for (int i = 0; i < count; i++) {
            // The mobile-data warning is passed for the first item only, so a batch shows it at
            // most once. Because replace is false, handouts that are already downloaded are
            // skipped.
            DownloadHelper.enqueue(activity, DownloadHelper.KIND_COURSEWARE, ids.get(i), urls.get(i), titles.get(i),
                    !wifi && i == 0, showToast, false);
        }
    }
}
