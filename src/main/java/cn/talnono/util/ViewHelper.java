/*
 * Turns the server's course-list JSON into Course objects and keeps them in the current account's
 * list of available courses.
 */
package cn.talnono.util;

import android.content.Context;

import cn.talnono.App;
import cn.talnono.domain.Course;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewHelper {

    /** Reads the mycourse answer (val[0].data) into the account's available courses. */
    public static void getMyCourse(Context context, JSONObject jsonObject) {
        JSONArray val = jsonObject.optJSONArray("val");
        JSONArray data = val == null || val.optJSONObject(0) == null ? null : val.optJSONObject(0).optJSONArray("data");
        // The list is cleared before parsing, so an answer with no data array leaves the account
        // with no courses rather than the earlier ones.
        App.getAccount(context).getAvailableCourses().clear();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject obj = data.optJSONObject(i);
            Course course = new Course();
            // optString gives "" and optInt gives 0 for missing keys, so an absent field never
            // throws.
            course.setEndTime(obj.optString("endtime"));
            course.setAgreementId(obj.optString("agreementid"));
            course.setCurState(obj.optString("curstate"));
            course.setStudyTime(obj.optString("studytime"));
            course.setCourseId(obj.optInt("courseid"));
            course.setCourseType(obj.optString("coursetype"));
            course.setRemainderTime(obj.optString("remaindertime"));
            course.setCourseName(obj.optString("coursename"));
            course.setIsvideo(obj.optString("isvideo"));
            course.setIsyearsquestion(obj.optString("isyearsquestion"));
            App.getAccount(context).getAvailableCourses().add(course);
        }
    }
}
