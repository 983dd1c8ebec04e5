/*
 * Asks SelectSubjectActivity.fetchExamCourses for the courses of the exam given by argument
 * examId, and the result comes back on this fragment's handler. Message 1824 carries a
 * HomeSelectCourse, and its course titles refill the list. Tapping a course saves the exam and
 * that course as JSON in preferences, then starts MainActivity with both.
 */
package com.prisavan.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.bean.HomeSelectCourse;

import java.util.ArrayList;
import java.util.List;

import util.PrefsHelper;

/**
 * The courses of one exam (a page of the course selection). Tapping a course makes its exam the
 * home exam and the course the default course, and goes back to the home tab.
 */
public class CourseListFragment extends BaseFragmentNew {

    private String examId;
    /**
     * Null until the first matching message arrives; choose reads it.
     */
    private HomeSelectCourse exam;
    /**
     * Backs the adapter; it is cleared and refilled in place so the adapter sees the new items.
     */
    private final List<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * Use this factory: onCreateView reads examId from the arguments and fails if there are none.
     */
    public static CourseListFragment newInstance(String industryId, String examId) {
        CourseListFragment f = new CourseListFragment();
        Bundle args = new Bundle();
        args.putString("industryId", industryId);
        args.putString("examId", examId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_course_list, container, false);
        ListView list = (ListView) v.findViewById(R.id.course_list_lv);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles);
        list.setAdapter(adapter);
        // A position indexes the exam's course list directly, which matches the titles because
        // both are built in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> choose(exam.getCourseList().get(position)));
        examId = getArguments().getString("examId");
        SelectSubjectActivity.fetchExamCourses(context, handler, examId);
        return v;
    }

    @Override
    protected void handleMessage(Message msg) {
        // Ignores other message codes and messages with no payload.
        if (msg.what == 1824 && msg.obj != null) {
            exam = (HomeSelectCourse) msg.obj;
            titles.clear();
            for (HomeSelectCourse.CourseListBean course : exam.getCourseList()) {
                titles.add(course.getTitle());
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void choose(HomeSelectCourse.CourseListBean course) {
        Gson gson = new Gson();
        // The exam goes under App_category in the preferences opened with a null name. The course
        // goes under default_course in a per-user file named user_ followed by the uid.
        new PrefsHelper(context, null, Context.MODE_PRIVATE).edit().putString("App_category", gson.toJson(exam)).apply();
        new PrefsHelper(context, "user_" + App.getUser(context).getUid(), Context.MODE_PRIVATE).edit()
                .putString("default_course", gson.toJson(course)).apply();
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("showtag", 1);
        // The intent repeats the saved exam JSON and adds the exam id and the chosen course id.
        intent.putExtra("homeSelectCourse", gson.toJson(exam));
        intent.putExtra("categoryId", examId);
        intent.putExtra("courseId", course.getId());
        startActivity(intent);
    }
}
