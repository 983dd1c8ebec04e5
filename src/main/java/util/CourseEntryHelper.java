/*
 * Sends a tap on a course entry to the right screen. start() decides in a fixed order: a non-empty
 * link wins and opens FindDetailActivity; then the wrong/collected, notes and live modules open
 * their screens; then any module in PRACTICE_MODULES goes to MockExamLauncher; everything else is
 * treated as a class module. Course and category ids are resolved when start runs, from
 * setCourseId if it was called and otherwise from App's current course and home selection. So
 * setCourseId and setCourseInfo must be called before start.
 */
package util;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.ChapterLessonActivity;
import com.prisavan.activities.FindDetailActivity;
import com.prisavan.activities.LiveHomeActivity;
import com.prisavan.activities.MyNotesActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.bean.HomeSelectCourse;

import java.util.List;

/**
 * Opens a module of a course (an entry of the home grid, of "my courses", of the question bank):
 * a web link, a question practice, the notes, wrong or collected questions, the live lessons, or
 * a class module in the chapter lesson screen.
 */
public class CourseEntryHelper {

    /** Modules that are question practices, by their learn type (see cn.pelvefen.LearnType). */
    private static final int[] PRACTICE_MODULES = {2, 3, 5, 11, 16, 17, 20, 30, 133, 293, 294};
    private static final int MODULE_WRONG = 7;
    private static final int MODULE_COLLECT = 12;
    private static final int MODULE_NOTES = 13;
    private static final int MODULE_LIVE = 25;
    private static final int MODULE_LIVE_PUBLIC = 26;

    /**
     * The learn-type number that all the routing in start() is based on.
     */
    private final int module;
    private final String title;
    private final BaseActivity activity;
    /**
     * Set only by the five-argument constructor; when non-empty it overrides the module entirely.
     */
    private String link;
    private String courseId;
    /**
     * Set together with courseInfo and isShowUnit by setCourseInfo; courses and courseInfo must
     * both be non-null for a class module to go through SelectSubjectActivity.
     */
    private List<HomeSelectCourse.CourseListBean> courses;
    private String courseInfo;
    private int isShowUnit;

    public CourseEntryHelper(int module, String title, BaseActivity activity) {
        this.module = module;
        this.title = title;
        this.activity = activity;
    }

    /** An entry that may carry a web link instead of a module (moduleType tells which it was). */
    public CourseEntryHelper(int module, String title, String moduleType, String link, BaseActivity activity) {
        this(module, title, activity);
        this.link = link;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * A course bought under "my courses": opening a class module first makes it the selected
     * course. courseInfo is "categoryId,examTitle,categoryType".
     */
    public void setCourseInfo(List<HomeSelectCourse.CourseListBean> courses, String courseInfo, int isShowUnit) {
        this.courses = courses;
        this.courseInfo = courseInfo;
        this.isShowUnit = isShowUnit;
    }

    public void start() {
        // Checked before the module, so an entry with a link never reaches the module switch,
        // whatever its module number.
        if (!TextUtils.isEmpty(link)) {
            openLink();
            return;
        }
        // Resolved once here; both ids fall back to "" when App has no current course or home
        // selection, so the screens started below can receive empty ids.
        String course = currentCourseId();
        String categoryId = currentCategoryId();
        switch (module) {
            // Wrong and collected questions share one screen, and isWrong tells it which list to
            // show.
            case MODULE_WRONG:
            case MODULE_COLLECT:
                activity.startActivity(new Intent(activity, WrongTopicsAndCollectionActivity.class)
                        .putExtra("isWrong", module == MODULE_WRONG)
                        .putExtra("categoryId", categoryId)
                        .putExtra("courseIds", course));
                return;
            case MODULE_NOTES:
                activity.startActivity(new Intent(activity, MyNotesActivity.class).putExtra("courseId", course));
                return;
            // Both live modules open the same screen with the same extras, so nothing tells them
            // apart there.
            case MODULE_LIVE:
            case MODULE_LIVE_PUBLIC:
                activity.startActivity(new Intent(activity, LiveHomeActivity.class)
                        .putExtra("courseId", course)
                        .putExtra("categoryId", categoryId));
                return;
            default:
                break;
        }
        // A linear scan of the practice types; a module that matches none of them and no case
        // above falls through, so an unknown number opens the chapter lesson screen.
        for (int practice : PRACTICE_MODULES) {
            if (practice == module) {
                new MockExamLauncher(activity, module, title, course).start();
                return;
            }
        }
        openClassModule(course, categoryId);
    }

    public void open() {
        start();
    }

    public void enter() {
        start();
    }

    /** A video module of the class: the chapter lesson screen opens on this module's tab. */
    private void openClassModule(String course, String categoryId) {
        // Stored in a static field of App before either branch, so it is set whether the lesson
        // screen is opened here or through the course selection below.
        App.targetModule = module;
        if (courses != null && courseInfo != null) {
            // This branch returns without starting ChapterLessonActivity; the course list,
            // courseInfo, 4 and isShowUnit are passed to SelectSubjectActivity.saveSelectedCourses
            // as given.
            SelectSubjectActivity.saveSelectedCourses(activity, courses, courseInfo, 4, isShowUnit);
            return;
        }
        Intent intent = new Intent(activity, ChapterLessonActivity.class);
        intent.putExtra("courseId", course);
        intent.putExtra("categoryId", categoryId);
        // The current course goes along as JSON only when it is the course being opened; with an
        // explicit different courseId the screen gets the ids alone.
        if (App.getInstance().currentCourse != null && TextUtils.equals(course, App.getInstance().currentCourse.getId())) {
            intent.putExtra("courseListBean", new Gson().toJson(App.getInstance().currentCourse));
        }
        activity.startActivity(intent);
    }

    private void openLink() {
        // The link travels inside a nested Bundle under "otherData", with MODULE2_LINK as toType.
        Bundle otherData = new Bundle();
        otherData.putString("link", link);
        activity.startActivity(new Intent(activity, FindDetailActivity.class)
                .putExtra("toType", FindDetailActivity.FindDetailType.MODULE2_LINK)
                .putExtra("title", title)
                .putExtra("otherData", otherData));
    }

    private String currentCourseId() {
        // An id from setCourseId takes priority over the app's current course.
        if (!TextUtils.isEmpty(courseId)) {
            return courseId;
        }
        return App.getInstance().currentCourse == null ? "" : App.getInstance().currentCourse.getId();
    }

    private String currentCategoryId() {
        // String.valueOf turns the category id into text for the intent extras.
        return App.getInstance().homeSelectCourse == null ? ""
                : String.valueOf(App.getInstance().homeSelectCourse.getCategoryId());
    }
}
