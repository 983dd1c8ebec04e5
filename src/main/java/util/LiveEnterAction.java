/*
 * Enters a live room in two steps. An optional lookup by liveId fills in the channel, module,
 * course id and title. start then asks the server for the channel's play parameters and passes
 * them as a JSON string to LiveChatRoomActivity. Both steps read the same fields, so the lookup's
 * answer must arrive before start can succeed, and server answers go through parse, which shows
 * errmsg when errcode is nonzero. The static report methods send enter and study records with the
 * account's uid and session id, then log the answer on the caller's handler.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.LiveChatRoomActivity;
import com.prisavan.bean.Account;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import settings.AppSettings;

/**
 * Enters a live room: reads the room's play parameters for its channel and opens
 * {@link LiveChatRoomActivity}. Also sends the live room's enter and study reports.
 */
public class LiveEnterAction {

    private static final String TAG = "LiveEnterAction";

    private final Activity activity;
    /**
     * Not final because the liveId constructor fills these from the server's answer.
     */
    private String channelNumber;
    private String module;
    private String courseId;
    private String courseName;

    /** A lesson of a live course; {@link #start()} enters it. */
    public LiveEnterAction(Activity activity, String channelNumber, String module, String courseId, String courseName) {
        this.activity = activity;
        this.channelNumber = channelNumber;
        this.module = module;
        this.courseId = courseId;
        this.courseName = courseName;
    }

    /** A free public live class: looks the class up and enters it right away. */
    public LiveEnterAction(Activity activity, String liveId) {
        this.activity = activity;
        Map<String, String> params = new HashMap<>();
        params.put("liveId", liveId);
        params.put("market", App.market);
        params.put("uid", App.getAccount(activity).getUid());
        // The request is sent from the constructor, and on success start runs without the caller
        // invoking it.
        HttpRequestHelper.request(activity, TAG, App.baseUrl + "/zypublicclass/getlivedclass", "获取免费直播课程", params,
                response -> {
                    JSONObject data = parse(response, "data");
                    if (data == null) {
                        return;
                    }
                    // optString gives "" for a missing field, so a missing channelnumber ends in
                    // start's unknown-error toast.
                    channelNumber = data.optString("channelnumber");
                    module = data.optString("livetype");
                    courseId = data.optString("courseid");
                    courseName = data.optString("title");
                    start();
                },
                error -> showToast(activity.getString(R.string.network_error)));
    }

    /** Reads the room's play parameters and opens the live room. */
    public void start() {
        // An empty channel means there is no room to enter, so the user is told and no request is
        // sent.
        if (TextUtils.isEmpty(channelNumber)) {
            showToast(activity.getString(R.string.unknown_error));
            return;
        }
        Account account = App.getAccount(activity);
        Map<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("channelnumber", channelNumber);
        params.put("definition", AppSettings.getInstance().getDefinition(activity));
        HttpRequestHelper.request(activity, TAG, App.baseUrl + "/live/getvideocodebychannelnumber_v2",
                "【班级】读取直播节点相关参数_v2", params,
                response -> {
                    JSONObject parameters = parse(response, null);
                    // The activity may have finished while the request ran; in that case the room
                    // is not opened.
                    if (parameters != null && !activity.isFinishing()) {
                        Intent intent = new Intent(activity, LiveChatRoomActivity.class);
                        intent.putExtra("channelnumber", channelNumber);
                        intent.putExtra("module", module);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("courseName", courseName);
                        // The whole answer, errcode included, is passed on as a string.
                        intent.putExtra("liveParameters", parameters.toString());
                        activity.startActivity(intent);
                    }
                },
                error -> showToast(activity.getString(R.string.network_error)));
    }

    /**
     * The JSON answer when its errcode is 0 (its member {@code key} when one is given); otherwise
     * shows errmsg and gives null.
     */
    private JSONObject parse(String response, String key) {
        try {
            JSONObject json = new JSONObject(response);
            // A missing errcode reads as 0 and counts as success.
            if (json.optInt("errcode") != 0) {
                showToast(json.optString("errmsg"));
                return null;
            }
            // A successful answer without the requested member throws JSONException and ends in
            // the unknown-error toast.
            return key == null ? json : json.getJSONObject(key);
        } catch (JSONException e) {
            showToast(activity.getString(R.string.unknown_error));
            return null;
        }
    }

    private void showToast(String message) {
        // An empty errmsg shows no toast, so such a failure passes without a message to the user.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** Reports that the user entered (state) the live room of a channel. */
    public static void reportEnter(Context context, Handler handler, String state, String courseId,
                                   String module, String channelNumber) {
        Map<String, String> params = reportParams(context, courseId, module, channelNumber);
        // state is sent exactly as the caller gives it.
        params.put("state", state);
        report(context, handler, "/live/addLiveRecord", "【直播】记录进入直播间", params);
    }

    /** Reports that the user started studying the replay of a channel. */
    public static void reportStudy(Context context, Handler handler, String courseId, String module,
                                   String channelNumber) {
        report(context, handler, "/live/addStudyRecord", "【直播】记录学习",
                reportParams(context, courseId, module, channelNumber));
    }

    private static Map<String, String> reportParams(Context context, String courseId, String module, String channelNumber) {
        Account account = App.getAccount(context);
        Map<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("courseid", courseId);
        params.put("type", module);
        params.put("channelnumber", channelNumber);
        params.put("market", App.market);
        return params;
    }

    /** Sends a report; the answer is only logged, on the caller's handler thread. */
    private static void report(Context context, Handler handler, String path, String description, Map<String, String> params) {
        // Both outcomes are only posted to the given handler for logging; nothing is shown to the
        // user either way.
        HttpRequestHelper.request(context, TAG, App.baseUrl + path, description, params,
                response -> handler.post(() -> LogUtil.d(TAG, description + ": " + response)),
                error -> handler.post(() -> LogUtil.e(TAG, description + ": " + error)));
    }
}
