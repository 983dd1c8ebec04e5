/*
 * Runs a periodic task on a daemon Timer thread and offers report calls for that task to send,
 * each tagged with the period length as its time. setTask replaces any earlier schedule,
 * setRunning decides whether scheduled runs do anything, and stop ends the schedule. The running
 * flag is shared between the caller's thread and the timer thread. Reports build common params
 * from the current account, market and course id, then post through HttpRequestHelper, and the
 * results are only logged. Set the period before setTask, because both the schedule and the
 * reported time read it.
 */
package util;

import android.content.Context;

import com.prisavan.App;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a screen's task at a fixed period on a timer thread while it is running, and sends the
 * study reports such tasks make: watch time of a video, presence in a live room, the question in
 * view. The task set with {@link #setTask} is paused by {@code setRunning(false)} and ended by
 * {@link #stop}.
 */
public class LivePoller {

    private static final String TAG = "LivePoller";
    private static final int DEFAULT_PERIOD_SECONDS = 30;

    protected final Context context;
    private Timer timer;
    /**
     * Volatile because callers write it and the timer thread reads it on every run. Runs that fall
     * while it is false are skipped, not queued.
     */
    private volatile boolean running;
    /**
     * Read both when scheduling and as the time value of every report, so one report stands for
     * one period of activity.
     */
    private int periodSeconds = DEFAULT_PERIOD_SECONDS;
    private String courseId;

    public LivePoller(Context context) {
        this.context = context;
    }

    // ---- scheduling ----

    /** Seconds between two runs; set it before the task. */
    public void setPeriod(int seconds) {
        // Zero or negative values are ignored and the previous period is kept. A change made after
        // setTask alters the reported time but not the schedule already running.
        if (seconds > 0) {
            periodSeconds = seconds;
        }
    }

    protected int getPeriod() {
        return periodSeconds;
    }

    /** Schedules the task every period (first run after one period); it runs only while running. */
    public synchronized void setTask(final TimerTask task) {
        // Only one timer exists at a time. The old one is cancelled first, so calling setTask
        // twice does not run two tasks.
        cancelTimer();
        // A daemon thread named after the runtime class, so it does not keep the process alive.
        timer = new Timer(getClass().getSimpleName(), true);
        // Multiplied as a long so large periods do not overflow int. The default 30 gives 30000 ms
        // for both the first delay and the interval.
        long periodMs = periodSeconds * 1000L;
        // Fixed-rate scheduling keeps runs on the period's grid, so after a stall the missed runs
        // follow in quick succession.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The flag is checked on every run, so setRunning(false) pauses without cancelling
                // and setRunning(true) resumes on the existing schedule.
                if (running) {
                    task.run();
                }
            }
        }, periodMs, periodMs);
    }

    public void schedule(TimerTask task) {
        setTask(task);
    }

    public void setTimerTask(TimerTask task) {
        setTask(task);
    }

    /** Schedules the task and starts running at once. */
    public void startTask(TimerTask task) {
        setTask(task);
        setRunning(true);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setEnabled(boolean running) {
        setRunning(running);
    }

    public void setStarted(boolean running) {
        setRunning(running);
    }

    public void start(boolean running) {
        setRunning(running);
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isEnabled() {
        return running;
    }

    public boolean isStarted() {
        return running;
    }

    /** Ends the schedule for good. */
    public synchronized void stop() {
        // Timer.cancel lets a run already in progress finish. After that a new setTask is needed;
        // it builds a fresh timer, and running stays false until it is set again.
        running = false;
        cancelTimer();
    }

    public void cancel() {
        stop();
    }

    public void release() {
        stop();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // ---- course ----

    public void setCourse(HomeSelectCourse.CourseListBean course) {
        // A null course clears the id, after which getCourseId falls back to the app's current
        // course.
        courseId = course == null ? null : course.getId();
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    protected String getCourseId() {
        // An id set here wins. Otherwise the app's current course is used, and null is returned
        // when neither exists.
        if (courseId == null && App.getInstance() != null && App.getInstance().currentCourse != null) {
            return App.getInstance().currentCourse.getId();
        }
        return courseId;
    }

    // ---- reports ----

    /** One period of watching video vid of a module. */
    public void report(String vid, String module) {
        sendWatchTime(vid, module, null);
    }

    public void recordWatch(String vid, String module) {
        report(vid, module);
    }

    public void sendHeartbeat(String vid, String module) {
        report(vid, module);
    }

    public void sync(String vid, String module) {
        report(vid, module);
    }

    public void saveProgress(String vid, String module) {
        report(vid, module);
    }

    /** One period of watching a downloaded (offline) video, with its playback token. */
    public void poll(String vid, String token) {
        sendWatchTime(vid, null, token);
    }

    private void sendWatchTime(String vid, String module, String token) {
        Map<String, String> params = baseParams();
        params.put("vid", vid);
        params.put("type", module);
        // With the default period every call reports 30 seconds of watching, whatever time really
        // passed between calls.
        params.put("time", String.valueOf(periodSeconds));
        // Only offline playback passes a token; online reports leave the key out. For poll the
        // type value is null.
        if (token != null) {
            params.put("token", token);
        }
        post("/video/addWatchTime", "【视频】记录观看时长", params);
    }

    /** One period in a live room while it is on air. */
    public void queryLiveCount(String channelNumber, String module) {
        sendLiveOnline(channelNumber, module, "live");
    }

    /** One period of watching a live replay. */
    public void queryReplayCount(String channelNumber, String module) {
        sendLiveOnline(channelNumber, module, "vod");
    }

    /** One period in a live room before it starts. */
    public void queryPreviewCount(String channelNumber, String module) {
        sendLiveOnline(channelNumber, module, "preview");
    }

    private void sendLiveOnline(String channelNumber, String module, String state) {
        Map<String, String> params = baseParams();
        params.put("channelnumber", channelNumber);
        params.put("type", module);
        // The state value tells on-air time, replay time and pre-start time apart on the same
        // endpoint.
        params.put("state", state);
        params.put("time", String.valueOf(periodSeconds));
        post("/live/addOnlineRecord", "【直播】记录在线时长", params);
    }

    /** The question in view (paperid, questionid, knowpointid, unitid) for a learn type. */
    public void upload(Map<String, String> question, String type) {
        Map<String, String> params = baseParams();
        // Question keys are added after the base params, so a map holding uid, courseid or market
        // overrides them. Type and time are put last and always win.
        params.putAll(question);
        params.put("type", type);
        params.put("time", String.valueOf(periodSeconds));
        post("/study/saveStudyRecord", "【考点练习】记录做题进度", params);
    }

    /**
     * Protected so subclasses can start from the same uid, session, course and market fields and
     * then add or override keys.
     */
    protected Map<String, String> baseParams() {
        Map<String, String> params = new HashMap<>();
        Account account = App.getAccount(context);
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("courseid", getCourseId());
        params.put("market", App.market);
        return params;
    }

    /**
     * Responses and errors are only logged, so no caller learns whether a report was stored.
     */
    protected void post(String path, String description, Map<String, String> params) {
        HttpRequestHelper.request(context, TAG, App.baseUrl + path, description, params,
                response -> LogUtil.d(TAG, description + ": " + response),
                error -> LogUtil.e(TAG, description + ": " + error));
    }
}
