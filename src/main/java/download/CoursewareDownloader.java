/*
 * Courseware front end to DownloadHelper. Both download overloads enqueue under the courseware
 * kind keyed by the given id, and the state methods read the same record back. The four string
 * state methods all return the same text from DownloadHelper.state. The boolean method is true
 * only for the done state with the file still present.
 */
package download;

import android.app.Activity;
import android.content.Context;

import com.prisavan.activities.BaseActivity;

/**
 * 讲义（课件）的离线下载，记录以视频/课件 id 为键。下载过程见 DownloadHelper。
 */
public class CoursewareDownloader {

    /** 视频页下载当前视频的讲义 */
    public static void download(BaseActivity activity, String url, String videoTitle, String id,
                                String fileTitle, boolean showToast) {
        // The network is always checked here, so off WiFi the mobile-data warning is shown.
        // Because replace is false, a handout that is already downloaded is never fetched again.
        DownloadHelper.enqueue(activity, DownloadHelper.KIND_COURSEWARE, id, url, fileTitle,
                !DownloadHelper.isWifi(activity), showToast, false);
    }

    /**
     * 离线下载页下载一讲的讲义。
     *
     * @param wifi 当前是否 WiFi，否则提示会消耗流量
     */
    public static void download(Activity activity, boolean wifi, String url, String title, String id,
                                String module, String moduleTitle, boolean showToast) {
        DownloadHelper.enqueue(activity, DownloadHelper.KIND_COURSEWARE, id, url, title, !wifi, showToast, false);
    }

    /** 讲义已下载且文件仍在 */
    public static boolean isDownloaded(Context context, String id) {
        return DownloadHelper.STATE_DONE.equals(DownloadHelper.state(context, DownloadHelper.KIND_COURSEWARE, id, true));
    }

    /** 下载状态文字：未下载为空串，"下载中"，"已下载"；checkFile 为 true 时文件被删当作未下载 */
    public static String isDownloaded(Context context, String id, boolean checkFile) {
        return getState(context, id, checkFile);
    }

    public static String checkDownload(Context context, String id, boolean checkFile) {
        return getState(context, id, checkFile);
    }

    public static String getDownloadStatus(Context context, String id, boolean checkFile) {
        return getState(context, id, checkFile);
    }

    public static String getState(Context context, String id, boolean checkFile) {
        return DownloadHelper.state(context, DownloadHelper.KIND_COURSEWARE, id, checkFile);
    }
}
