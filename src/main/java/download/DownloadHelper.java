/*
 * Shared download engine. A caller picks a kind and an id, and enqueue checks the current state,
 * marks the record as in progress and hands the transfer to a single background thread, which
 * writes the file and then stores its path. State is split between an in-memory set of running
 * keys and the SharedPreferences entries <kind>_<id>, <kind>_<id>_path and <kind>_<id>_title.
 * state() trusts the set first and then only the path entry. With one worker thread, downloads run
 * strictly one after another in enqueue order, and toasts are always posted to the main thread.
 */
package download;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.baijiayun.download.constant.DownloadType;
import com.prisavan.activities.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 百家云视频的离线下载，也是视频、讲义下载共用的下载过程：在后台线程用 HttpURLConnection 把地址下载到
 * 应用目录 download/&lt;类别&gt;/ 下。每条记录（状态、文件路径、标题）存在 SharedPreferences 里：键 &lt;类别&gt;_&lt;id&gt; 是状态。
 * 状态文字给下载选择框显示：未下载为空串，"下载中"，"已下载"。
 */
public class DownloadHelper {

    /**
     * The kind becomes the first part of every preference key and the name of the sub-folder under
     * the app's files directory.
     */
    static final String KIND_VIDEO = "video";
    static final String KIND_COURSEWARE = "courseware";

    /**
     * These texts are shown to users as they are and also compared with equals, so changing one
     * changes both the label and the checks.
     */
    static final String STATE_DOWNLOADING = "下载中";
    static final String STATE_DONE = "已下载";

    /** 百家云点播视频按视频 id 和播放 token 取文件的地址 */
    private static final String BJY_VIDEO_URL = "https://www.baijiayun.com/vod/video/download";

    private static final String PREFS = "download_records";
    /**
     * Only one worker thread exists, so a second enqueue waits until the first fetch finishes.
     * ACTIVE covers both the waiting and the running entries.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Keys of downloads queued or running in this process. The set is lost when the process ends,
     * so after a restart nothing reports downloading.
     */
    private static final Set<String> ACTIVE = Collections.synchronizedSet(new HashSet<>());

    /**
     * 下载百家云视频，记录以 kpid（知识点/课时 id）为键，与 VideoDownloader 的视频记录共用。
     *
     * @param checkNetwork 下载前检查网络：非 WiFi 时提示会消耗流量
     * @param fullscreen   是否从全屏播放界面发起；courseTitle、module、moduleTitle、type 同样不影响下载
     * @param showToast    提示加入下载、下载完成
     * @param replace      已下载过时重新下载
     */
    public static void downloadVideo(boolean checkNetwork, BaseActivity activity, boolean fullscreen, String kpid,
                                     String videoId, String token, String title, String courseTitle,
                                     String module, String moduleTitle, boolean showToast, boolean replace,
                                     DownloadType type) {
        // The address is built from the video id and the token as query parameters.
        // appendQueryParameter encodes both values.
        String url = Uri.parse(BJY_VIDEO_URL).buildUpon()
                .appendQueryParameter("vid", videoId)
                .appendQueryParameter("token", token)
                .build().toString();
        // Unlike the courseware path, checkNetwork can switch the WiFi check off entirely. The
        // record is keyed by kpid, not by videoId.
        enqueue(activity, KIND_VIDEO, kpid, url, title, checkNetwork && !isWifi(activity), showToast, replace);
    }

    public static void startDownload(boolean checkNetwork, BaseActivity activity, boolean fullscreen, String kpid,
                                     String videoId, String token, String title, String courseTitle,
                                     String module, String moduleTitle, boolean showToast, boolean replace,
                                     DownloadType type) {
        downloadVideo(checkNetwork, activity, fullscreen, kpid, videoId, token, title, courseTitle, module,
                moduleTitle, showToast, replace, type);
    }

    /**
     * @param checkFile 为 true 时已下载的记录还要求文件仍在，文件被删则当作未下载
     */
    public static String getVideoState(Context context, String kpid, boolean checkFile) {
        return state(context, KIND_VIDEO, kpid, checkFile);
    }

    public static String getDownloadStatus(Context context, String kpid, boolean checkFile) {
        return getVideoState(context, kpid, checkFile);
    }

    /** 某条记录的状态文字 */
    static String state(Context context, String kind, String id, boolean checkFile) {
        // A running download wins over any stored result, so a re-download shows as downloading
        // even while the old file's path is still stored.
        if (ACTIVE.contains(key(kind, id))) {
            return STATE_DOWNLOADING;
        }
        String path = prefs(context).getString(key(kind, id) + "_path", null);
        // Only the path entry decides done, and the stored state text is not read here. For
        // example, a stored path whose file was deleted gives "" with checkFile true and the done
        // text with checkFile false.
        if (path == null || (checkFile && !new File(path).exists())) {
            return "";
        }
        return STATE_DONE;
    }

    /**
     * 把 url 下载为 kind 类别下 id 的文件。
     *
     * @param onMobileData 当前走移动网络，先提示会消耗流量
     */
    static void enqueue(Activity activity, final String kind, final String id, final String url, final String title,
                        boolean onMobileData, final boolean showToast, boolean replace) {
        final Context context = activity.getApplicationContext();
        // An empty url or id stops before anything is written, so no record is created for it.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(id)) {
            toast(context, "下载地址为空，无法下载");
            return;
        }
        // The file is checked here, so a done record whose file was deleted counts as not
        // downloaded and is fetched again even without replace.
        String state = state(context, kind, id, true);
        if (STATE_DOWNLOADING.equals(state)) {
            toast(context, "正在下载中");
            return;
        }
        if (STATE_DONE.equals(state) && !replace) {
            toast(context, "已下载过了");
            return;
        }
        // This is only a warning, and the download still goes ahead on mobile data.
        if (onMobileData) {
            toast(context, "当前为非WiFi网络，下载将消耗流量");
        }
        // The target is download/<kind>/<name> under the files directory. The name comes from the
        // id plus the url's extension, so the same id and extension always map to the same file.
        final File target = new File(new File(context.getFilesDir(), "download/" + kind), fileName(id, url));
        // The key is marked active before the task is submitted, so a second tap while the task
        // waits is already refused as downloading.
        ACTIVE.add(key(kind, id));
        // The state and title entries are written now. The path, which is what state() looks at,
        // is written only after success.
        prefs(context).edit().putString(key(kind, id), STATE_DOWNLOADING).putString(key(kind, id) + "_title", title).apply();
        if (showToast) {
            toast(context, "已加入下载：" + title);
        }
        EXECUTOR.execute(() -> {
            boolean ok = fetch(url, target);
            if (ok) {
                prefs(context).edit()
                        .putString(key(kind, id), STATE_DONE)
                        .putString(key(kind, id) + "_path", target.getAbsolutePath())
                        .putString(key(kind, id) + "_title", title)
                        .apply();
            }
            // The key leaves the set only after the success entries are applied, and apply updates
            // the in-memory preferences at once. So state() never sees a finished download as
            // neither running nor done.
            ACTIVE.remove(key(kind, id));
            if (!ok) {
                // A failure drops the state and title entries but keeps any earlier path entry, so
                // a failed re-download still reports the older completed file as done.
                prefs(context).edit().remove(key(kind, id)).remove(key(kind, id) + "_title").apply();
                toast(context, title + " 下载失败");
            } else if (showToast) {
                toast(context, title + " 下载完成");
            }
        });
    }

    /** 下载到临时文件，完整后再改名，中途失败不留半个文件 */
    private static boolean fetch(String url, File target) {
        // Creates the kind folder on first use, and a failure to create it counts as a failed
        // download.
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // Writing to <target>.tmp and renaming at the end means the target file only ever appears
        // complete.
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 15 s to connect and 30 s between reads. A longer stall throws and lands in
            // the catch.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 counts as failure before any file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return temp.renameTo(target);
        } catch (Exception e) {
            // One catch covers network, stream and file errors alike, and the partial temp file is
            // removed.
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String fileName(String id, String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // Every character other than letters, digits, underscore, dot and hyphen becomes an
        // underscore. For example, the id "12/3 a" gives "12_3_a".
        String safeId = id.replaceAll("[^\\w.-]", "_");
        // lastIndexOf > 0 keeps only a real extension. "a.mp4" with id 7 gives "7.mp4", while
        // ".hidden" or a segment without a dot gives just "7".
        if (name != null && name.lastIndexOf('.') > 0) {
            return safeId + name.substring(name.lastIndexOf('.'));
        }
        return safeId;
    }

    static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and having no active network both count as not WiFi.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static String key(String kind, String id) {
        return kind + "_" + id;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void toast(Context context, String text) {
        // Posted to the main looper because toasts are also raised from the worker thread.
        MAIN.post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }
}
