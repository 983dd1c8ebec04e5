/*
 * Fetches the formal lessons of one live class from the live list endpoint in a single request and
 * hands the parsed LiveList to a listener supplied by the caller. The constructor fixes the
 * course, category and live ids. Each load call reads the current account for uid and session id
 * and sends a fresh request.
 */
package util;

import android.content.Context;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.bean.Account;
import com.prisavan.bean.LiveList;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Loads the lessons of one live class (all of them, in one page) for a course. */
public class LiveListLoader {

    private static final String TAG = "LiveListLoader";

    /** Receives the loaded list. */
    public interface OnLoadedListener {
        void onLoaded(LiveList liveList);
    }

    private final Context context;
    private final String courseId;
    private final String categoryId;
    private final String liveId;

    public LiveListLoader(Context context, String courseId, String categoryId, String liveId) {
        this.context = context;
        this.courseId = courseId;
        this.categoryId = categoryId;
        this.liveId = liveId;
    }

    /** Requests the list; the listener is called only for a successful answer. */
    public void load(OnLoadedListener listener) {
        Account account = App.getAccount(context);
        Map<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("categoryid", categoryId);
        params.put("courseid", courseId);
        params.put("liveid", liveId);
        // Page 1 with a page size of 1000 asks for every lesson at once, so no further page is
        // requested.
        params.put("State", "1");
        params.put("pageindex", "1");
        params.put("pagesize", "1000");
        HttpRequestHelper.request(context, TAG, App.baseUrl + "/live/getlivelist", "【直播】获取直播正式课列表", params,
                response -> {
                    try {
                        // optInt gives 0 when errcode is absent, so such an answer also counts as
                        // success. On any nonzero errcode, JSON failure or network error the
                        // listener is never called, so callers get no failure signal.
                        if (new JSONObject(response).optInt("errcode") == 0) {
                            listener.onLoaded(new Gson().fromJson(response, LiveList.class));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> LogUtil.e(TAG, String.valueOf(error)));
    }
}
