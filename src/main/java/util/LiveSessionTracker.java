/*
 * Times the foreground stretches of a study session with the monotonic elapsedRealtime clock and
 * posts the whole seconds of each finished stretch to the study time endpoint. start and stop pair
 * up around visibility changes, and a startedAt of zero means no stretch is open. resume, pause
 * and setActive map onto those two calls.
 */
package util;

import android.content.Context;
import android.os.SystemClock;

import com.prisavan.App;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures the time a user spends in a study session (a paper, a live room) while it is in the
 * foreground, and reports each stretch when it is paused or stopped.
 */
public class LiveSessionTracker {

    private static final String TAG = "LiveSessionTracker";

    private final Context context;
    private final String type;
    private String courseId;
    /**
     * Zero means idle; any other value is the elapsedRealtime at which the open stretch began.
     */
    private long startedAt;

    /** type: the learn type or live module of the session. */
    public LiveSessionTracker(Context context, String type, String courseId) {
        this.context = context;
        this.type = type;
        this.courseId = courseId;
    }

    public LiveSessionTracker(Context context, String type, HomeSelectCourse.CourseListBean course) {
        this(context, type, course == null ? null : course.getId());
    }

    public void setCourse(HomeSelectCourse.CourseListBean course) {
        courseId = course == null ? null : course.getId();
    }

    /** Starts a stretch; does nothing while one is already running. */
    public void start() {
        // Repeated start calls keep the first start time, so an extra resume does not shorten the
        // stretch.
        if (startedAt == 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public void resume() {
        start();
    }

    /** Ends the running stretch and reports its length in seconds. */
    public void stop() {
        if (startedAt == 0) {
            return;
        }
        // Integer division drops the remainder: a stretch started at 100000 and stopped at 165500
        // gives 65 seconds.
        long seconds = (SystemClock.elapsedRealtime() - startedAt) / 1000;
        // Cleared before reporting so a stretch is sent at most once. A stretch under one second
        // is dropped, not carried over.
        startedAt = 0;
        if (seconds > 0) {
            report(seconds);
        }
    }

    public void pause() {
        stop();
    }

    public void setActive(boolean active) {
        if (active) {
            start();
        } else {
            stop();
        }
    }

    private void report(long seconds) {
        Account account = App.getAccount(context);
        Map<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        // The course id current at stop time is sent, so calling setCourse during a stretch
        // credits the whole stretch to the new course.
        params.put("courseid", courseId);
        params.put("type", type);
        params.put("time", String.valueOf(seconds));
        params.put("market", App.market);
        String description = "【学习】记录学习时长";
        HttpRequestHelper.request(context, TAG, App.baseUrl + "/study/addStudyTime", description, params,
                response -> LogUtil.d(TAG, description + ": " + response),
                error -> LogUtil.e(TAG, description + ": " + error));
    }
}
