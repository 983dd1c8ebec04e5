/*
 * Direct-url video downloads stored under the video kind with vid as the key, the same record
 * space that DownloadHelper.downloadVideo fills with kpid. download enqueues a file and
 * isDownloaded reads the state text back.
 */
package download;

import android.app.Activity;
import android.content.Context;

/**
 * 普通视频（有直接下载地址）的离线下载，记录以视频 id 为键。下载过程见 DownloadHelper。
 */
public class VideoDownloader {

    /**
     * @param checkNetwork 下载前检查网络：非 WiFi 时提示会消耗流量
     * @param module       所属模块（不影响下载）
     * @param moduleTitle  所属模块名（不影响下载）
     * @param showToast    提示加入下载、下载完成
     * @param replace      已下载过时重新下载
     */
    public static void download(Activity activity, boolean checkNetwork, String url, String title, String vid,
                                String module, String moduleTitle, boolean showToast, boolean replace) {
        // When checkNetwork is false, no WiFi check is made at all.
        DownloadHelper.enqueue(activity, DownloadHelper.KIND_VIDEO, vid, url, title,
                checkNetwork && !DownloadHelper.isWifi(activity), showToast, replace);
    }

    /** 下载状态文字：未下载为空串，"下载中"，"已下载"；checkFile 为 true 时文件被删当作未下载 */
    public static String isDownloaded(Context context, String vid, boolean checkFile) {
        return DownloadHelper.state(context, DownloadHelper.KIND_VIDEO, vid, checkFile);
    }
}
