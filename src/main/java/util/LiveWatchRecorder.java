/*
 * Posts the play position reached in a video or live replay to the play record endpoint. It reuses
 * LivePoller's common parameters and its post, which only logs the result, and its timer can run a
 * task that calls record every period.
 */
package util;

import android.content.Context;

import java.util.Map;

/** A {@link LivePoller} whose task records the play position of a video or live replay. */
public class LiveWatchRecorder extends LivePoller {

    public LiveWatchRecorder(Context context) {
        super(context);
    }

    /** Saves the position (in whole seconds) reached in video vid of a module. */
    public void record(String vid, String positionSeconds, String module, String title, String courseId) {
        Map<String, String> params = baseParams();
        // A non-null argument overrides the course id from baseParams. With null, LivePoller's own
        // id or the app's current course is kept.
        if (courseId != null) {
            params.put("courseid", courseId);
        }
        params.put("vid", vid);
        // Sent exactly as given, so the caller converts the position to whole seconds beforehand.
        params.put("position", positionSeconds);
        params.put("type", module);
        params.put("title", title);
        post("/video/savePlayRecord", "【视频】记录播放进度", params);
    }

    public void recordProgress(String vid, String positionSeconds, String module, String title, String courseId) {
        record(vid, positionSeconds, module, title, courseId);
    }

    public void uploadProgress(String vid, String positionSeconds, String module, String title, String courseId) {
        record(vid, positionSeconds, module, title, courseId);
    }

    public void reportStudyTime(String vid, String positionSeconds, String module, String title, String courseId) {
        record(vid, positionSeconds, module, title, courseId);
    }

    public void report(String vid, String positionSeconds, String module, String title, String courseId) {
        record(vid, positionSeconds, module, title, courseId);
    }
}
