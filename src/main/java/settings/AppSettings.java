/*
 * Keeps the app's small persistent state in one private SharedPreferences file: a launch counter
 * and prompt timestamps, a one-shot "data changed" flag, a pending push jump stored as Gson JSON,
 * account fields, and video and question-bank records keyed per course. Every method opens the
 * file through prefs(context) and writes with apply(), so a write is visible to later reads in the
 * same process before it reaches disk. Most public methods are aliases that delegate to one
 * implementation, so changing that implementation changes every alias. The singleton has no fields
 * of its own, and the static saveAgreement reaches the file through App's context.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.bean.JumpParam;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The app's local settings and small records, kept in one SharedPreferences file. */
public class AppSettings {

    /**
     * The file every key below lives in; renaming it would leave all values saved earlier behind
     * in the old file.
     */
    private static final String PREFS_NAME = "app_settings";
    /** Number of fields in a last-practice record, see {@link #getLastPractice}. */
    private static final int PRACTICE_FIELDS = 7;

    /**
     * Created lazily by getInstance; it holds no fields, because all state is in the preferences
     * file.
     */
    private static AppSettings instance;

    /**
     * synchronized so two threads calling at once cannot both see null and each create an
     * instance.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Looked up on every call rather than cached; MODE_PRIVATE keeps the file to this app.
     */
    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Records that the user accepted the pre-exam escort agreement. */
    public static void saveAgreement() {
        // Uses the application context from App instead of a caller's context, which is what lets
        // this method be static.
        getInstance().prefs(App.getInstance()).edit().putBoolean("preexam_agreement", true).apply();
    }

    // ---- launches and prompts ----

    /** Counts one start of the main screen. */
    public void countLaunch(Context context) {
        SharedPreferences prefs = prefs(context);
        // A missing count reads as 0, so the first call stores 1.
        prefs.edit().putInt("launch_count", prefs.getInt("launch_count", 0) + 1).apply();
    }

    /** 0 before the first launch, 1 on the first, 2 from the second launch on. */
    public int getNoticePromptMode(Context context) {
        // Capped so every launch from the second on gives the same mode; for example, a stored
        // count of 5 gives 2.
        return Math.min(prefs(context).getInt("launch_count", 0), 2);
    }

    /**
     * getPromptMode, getPopupMode and getNotifyGuideType all return this same capped launch count
     * and differ only in name.
     */
    public int getPromptMode(Context context) {
        return getNoticePromptMode(context);
    }

    public int getPopupMode(Context context) {
        return getNoticePromptMode(context);
    }

    public int getNotifyGuideType(Context context) {
        return getNoticePromptMode(context);
    }

    /** True when the notification prompt was never closed, or closed at least intervalDays ago. */
    public boolean shouldShowNoticePrompt(Context context, int intervalDays) {
        // 0 means the prompt was never closed, because onNotificationPromptClosed always stores
        // the current time.
        long closedAt = prefs(context).getLong("notice_prompt_closed_at", 0);
        // Example: with intervalDays 3, a close 2 days ago gives false, and after 72 hours the
        // result turns true; a clock set back before closedAt gives a negative difference and
        // stays false.
        return closedAt == 0 || System.currentTimeMillis() - closedAt >= TimeUnit.DAYS.toMillis(intervalDays);
    }

    /**
     * isPromptEnabled, canShowPopup and canShowNotifyGuide all share the one close timestamp, so
     * closing any of these prompts hides all of them.
     */
    public boolean isPromptEnabled(Context context, int intervalDays) {
        return shouldShowNoticePrompt(context, intervalDays);
    }

    public boolean canShowPopup(Context context, int intervalDays) {
        return shouldShowNoticePrompt(context, intervalDays);
    }

    public boolean canShowNotifyGuide(Context context, int intervalDays) {
        return shouldShowNoticePrompt(context, intervalDays);
    }

    /**
     * Storing now restarts the interval that shouldShowNoticePrompt and its aliases check.
     */
    public void onNotificationPromptClosed(Context context) {
        prefs(context).edit().putLong("notice_prompt_closed_at", System.currentTimeMillis()).apply();
    }

    /** The notification permission state is uploaded again once a day. */
    public boolean isAuthorityUploadNeeded(Context context) {
        long uploadedAt = prefs(context).getLong("authority_uploaded_at", 0);
        // Compares whole day numbers since the epoch, which are UTC days, not elapsed time: an
        // upload just before UTC midnight and a check just after it count as different days. A
        // value never uploaded (0) is day 0 and so always needs an upload.
        return TimeUnit.MILLISECONDS.toDays(uploadedAt) != TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis());
    }

    public void onAuthorityUploaded(Context context) {
        prefs(context).edit().putLong("authority_uploaded_at", System.currentTimeMillis()).apply();
    }

    /** Leaving the app drops the pending refresh and the pending jump. */
    public void onAppExit(Context context) {
        // Both flags are cleared in one edit, so they are written together.
        prefs(context).edit().putBoolean("data_changed", false).putBoolean("jump_pending", false).apply();
    }

    // ---- pending jump (from a push) ----

    public void setJumpFlag(Context context, boolean pending) {
        prefs(context).edit().putBoolean("jump_pending", pending).apply();
    }

    /**
     * setJumpPending and markJumpHandled both come down to setJumpFlag, and markJumpHandled is
     * setJumpFlag(false).
     */
    public void setJumpPending(Context context, boolean pending) {
        setJumpFlag(context, pending);
    }

    public void markJumpHandled(Context context) {
        setJumpFlag(context, false);
    }

    public boolean hasPendingJump(Context context) {
        // Defaults to false when nothing was stored, so a fresh install never has a pending jump.
        return prefs(context).getBoolean("jump_pending", false);
    }

    public boolean isJumpPending(Context context) {
        return hasPendingJump(context);
    }

    public void saveJumpParam(Context context, JumpParam param) {
        // A null param stores a null string, which SharedPreferences treats as removing the key,
        // so getJumpParam then returns null.
        prefs(context).edit().putString("jump_param", param == null ? null : new Gson().toJson(param)).apply();
    }

    /** The saved jump, or null when none is saved. */
    public JumpParam getJumpParam(Context context) {
        String json = prefs(context).getString("jump_param", null);
        // Reads back the JSON written by saveJumpParam into a new JumpParam.
        return json == null ? null : new Gson().fromJson(json, JumpParam.class);
    }

    public JumpParam getJumpTarget(Context context) {
        return getJumpParam(context);
    }

    // ---- WeChat account ----

    public void saveUnionId(Context context, String unionId) {
        prefs(context).edit().putString("wx_unionid", unionId).apply();
    }

    public void saveWxInfo(Context context, String openId, String nickname, String headImage) {
        // The three values go in one edit, so they are saved together.
        prefs(context).edit()
                .putString("wx_openid", openId)
                .putString("wx_nickname", nickname)
                .putString("wx_headimage", headImage)
                .apply();
    }

    /**
     * saveWxUserInfo and saveWxProfile are plain aliases of saveWxInfo.
     */
    public void saveWxUserInfo(Context context, String openId, String nickname, String headImage) {
        saveWxInfo(context, openId, nickname, headImage);
    }

    public void saveWxProfile(Context context, String openId, String nickname, String headImage) {
        saveWxInfo(context, openId, nickname, headImage);
    }

    /** {openid, nickname, head image url}; "" for what is not saved. */
    public String[] getWxInfo(Context context) {
        SharedPreferences prefs = prefs(context);
        // Each entry has its own default, so a partial save gives a mix of values and "".
        return new String[]{
                prefs.getString("wx_openid", ""),
                prefs.getString("wx_nickname", ""),
                prefs.getString("wx_headimage", "")
        };
    }

    // ---- data changed elsewhere (a purchase, a signing) ----

    public void setChanged(Context context, boolean changed) {
        prefs(context).edit().putBoolean("data_changed", changed).apply();
    }

    /** True once after {@link #setChanged}: reading the flag clears it. */
    public boolean needsRefresh(Context context) {
        // Reading clears the flag, so a second call right after returns false and only the first
        // caller to ask sees the change.
        boolean changed = prefs(context).getBoolean("data_changed", false);
        if (changed) {
            setChanged(context, false);
        }
        return changed;
    }

    /**
     * needRefresh and needsReload also consume the flag, so a call through any alias resets it for
     * all of them.
     */
    public boolean needRefresh(Context context) {
        return needsRefresh(context);
    }

    public boolean needsReload(Context context) {
        return needsRefresh(context);
    }

    // ---- video ----

    /** "ld", "sd" or "hd"; "ld" until the user picks one. */
    public String getDefinition(Context context) {
        return prefs(context).getString("video_definition", "ld");
    }

    public void saveDefinition(Context context, String definition) {
        prefs(context).edit().putString("video_definition", definition).apply();
    }

    public void saveCollect(Context context, String productId, String module) {
        SharedPreferences prefs = prefs(context);
        // Copies the set before adding, because the set returned by getStringSet must not be
        // changed, and putting back the same instance may not be saved.
        Set<String> collected = new HashSet<>(prefs.getStringSet("collected", new HashSet<>()));
        // Entries are productId + "_" + module, for example "p1_3"; saving the same pair twice
        // keeps one entry, since it is a set.
        collected.add(productId + "_" + module);
        prefs.edit().putStringSet("collected", collected).apply();
    }

    public void saveCollected(Context context, String productId, String module) {
        saveCollect(context, productId, module);
    }

    /** The last chapter-course video watched in a course. */
    public void saveChapterHistory(Context context, String title, String courseId, String videoId) {
        // Keyed by courseId, so each course keeps only its latest video; a later call for the same
        // course overwrites both title and id.
        prefs(context).edit()
                .putString("video_history_title_" + courseId, title)
                .putString("video_history_id_" + courseId, videoId)
                .apply();
    }

    public void saveVideoHistory(Context context, String title, String courseId, String videoId) {
        saveChapterHistory(context, title, courseId, videoId);
    }

    // ---- question bank ----

    /** The "auto next question" switch of the answer screen; on by default. */
    public boolean isSwitchOn(Context context) {
        return prefs(context).getBoolean("question_switch", true);
    }

    public void setSwitchOn(Context context, boolean on) {
        prefs(context).edit().putBoolean("question_switch", on).apply();
    }

    /**
     * Saves the last practice of a course: {courseId, unitId, learnType, typeTitle, kpId,
     * analysisMode, unitInfo}.
     */
    public void saveLearnInfo(Context context, String courseId, String unitId, String learnType, String typeTitle,
                              String kpId, String analysisMode, String unitInfo) {
        // The positions in this array are the contract with getLastPractice, which reads the
        // fields back by index.
        JSONArray record = new JSONArray();
        for (String value : new String[]{courseId, unitId, learnType, typeTitle, kpId, analysisMode, unitInfo}) {
            // Nulls become "", so the array always has exactly seven entries in this order.
            record.put(value == null ? "" : value);
        }
        // One record per course; saving again replaces that course's previous practice.
        prefs(context).edit().putString("last_practice_" + courseId, record.toString()).apply();
    }

    /** A know-point practice, saved as the course's last practice without mode and unit text. */
    public void saveKnowPointRecord(Context context, String courseId, String unitId, String learnType,
                                    String typeTitle, String kpId) {
        // Mode and unit text are stored as "", so the record keeps its seven positions.
        saveLearnInfo(context, courseId, unitId, learnType, typeTitle, kpId, "", "");
    }

    /** The record saved by {@link #saveLearnInfo}; seven "" when there is none. */
    public String[] getLastPractice(Context context, String courseId) {
        String[] record = new String[PRACTICE_FIELDS];
        // Filled with "" first, so the result never holds null, even when the stored record is
        // short or unreadable.
        java.util.Arrays.fill(record, "");
        String json = prefs(context).getString("last_practice_" + courseId, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                // Reads at most PRACTICE_FIELDS entries: a shorter array leaves the rest as "" and
                // a longer one is cut off.
                for (int i = 0; i < PRACTICE_FIELDS && i < array.length(); i++) {
                    record[i] = array.optString(i, "");
                }
            } catch (JSONException e) {
                // An unreadable record is only logged, and the caller gets the array of "" values.
                e.printStackTrace();
            }
        }
        return record;
    }

    /** {courseId, title} of the course chosen in the question bank; "" when none. */
    public String[] getSelectedCourse(Context context) {
        SharedPreferences prefs = prefs(context);
        // Id and title are read separately, each defaulting to "".
        return new String[]{prefs.getString("selected_course_id", ""), prefs.getString("selected_course_title", "")};
    }

    public void saveSelectedCourse(Context context, String courseId, String title) {
        // Id and title are written in one edit, so they always change together.
        prefs(context).edit()
                .putString("selected_course_id", courseId)
                .putString("selected_course_title", title)
                .apply();
    }
}
