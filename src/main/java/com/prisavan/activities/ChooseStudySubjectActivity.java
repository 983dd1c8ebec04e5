/*
 * Shows the courses of one exam and lets the user pick the one to study. The exam id, the current
 * course as JSON and the caller's origin come from the intent. The course list comes from App's
 * cached homeSelectCourse, or from the findCourceByExamId request when that cache is null. Both
 * paths post message 1824 to courseHandler, which fills the exam title and marks the matching
 * course in the adapter. Choosing a different course stores it on App, MainActivity and the
 * per-user preferences, sets App's switch flags and returns it with RESULT_OK; choosing the same
 * course just closes the screen.
 */
package com.prisavan.activities;

import adapter.SubjectAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.HttpRequestHelper;
import util.LogUtil;
import util.LoginChecker;
import util.NetworkUtils;
import util.PrefsHelper;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.HomeSelectCourse;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseStudySubjectActivity extends BaseActivity {

    /**
     * The preferences file is per user, for example uid "42" gives "user_42".
     */
    private PrefsHelper userPrefs;
    private LinearLayout examNameLayout;
    private TextView examNameText;
    private TextView switchExamText;
    private RecyclerView subjectRecycler;
    private SubjectAdapter subjectAdapter;

    private String examId;
    private String fromSource;
    /**
     * Read from the intent's "courseListBean" JSON; the handler and onSubjectSelected both call
     * getId on it, so that extra must be present.
     */
    private HomeSelectCourse.CourseListBean selectedCourse;
    private HomeSelectCourse examCourses;
    private String examTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_study_sub);

        userPrefs = new PrefsHelper(context, "user_" + App.getUserInfo(this).getUid(), Context.MODE_PRIVATE);

        if (getIntent() != null) {
            examId = getIntent().getStringExtra("examId");
            selectedCourse = new Gson().fromJson(getIntent().getStringExtra("courseListBean"), HomeSelectCourse.CourseListBean.class);
            fromSource = getIntent().getStringExtra("whereComeFrom");
        }

        // Views and the adapter must exist before loadSelectedExam, because message 1824 writes
        // the title and updates the adapter.
        initViews();
        setListeners();
        loadSelectedExam();
    }

    private void initViews() {
        examNameLayout = (LinearLayout) findViewById(R.id.cur_examname_ll);
        examNameText = (TextView) findViewById(R.id.cur_examname_tv);
        switchExamText = (TextView) findViewById(R.id.switch_exam_tv);
        subjectRecycler = (RecyclerView) findViewById(R.id.choose_sub_rv);
        subjectRecycler.setLayoutManager(new LinearLayoutManager(this));
        subjectAdapter = new SubjectAdapter();
        subjectRecycler.setAdapter(subjectAdapter);
        // The switch link is hidden here, although setListeners still gives it a click handler.
        switchExamText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(switchExamText, View.GONE);
    }

    private void setListeners() {
        switchExamText.setOnClickListener(this::onSwitchExamClick);
        subjectAdapter.setOnItemClickListener(this::onSubjectSelected);
    }

    private void onSwitchExamClick(View view) {
        VdsAgent.lambdaOnClick(view);
        // SelectExaminActivity opens only when the network is available; otherwise a toast is
        // shown.
        if (NetworkUtils.isNetworkAvailable(ChooseStudySubjectActivity.this)) {
            Intent intent = new Intent(ChooseStudySubjectActivity.this, SelectExaminActivity.class);
            intent.putExtra("examId", examId);
            intent.putExtra("IsMyCourseNew", true);
            startActivity(intent);
        } else {
            showToast(R.string.network_error);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler courseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1824:
                    if (examCourses != null) {
                        examNameText.setText(examCourses.getExamTitle());
                        // The scan has no break, so the last course with the same id wins;
                        // position stays -1 when none match. For ids a, b, c with b selected,
                        // position is 1 and selectedCourse becomes the list's own object.
                        int selectedPosition = -1;
                        if (examCourses.getCourseList() != null && examCourses.getCourseList().size() > 0) {
                            for (int i = 0; i < examCourses.getCourseList().size(); i++) {
                                if (selectedCourse.getId().equals(examCourses.getCourseList().get(i).getId())) {
                                    selectedCourse = examCourses.getCourseList().get(i);
                                    selectedPosition = i;
                                }
                            }
                            subjectAdapter.updateCourses(examCourses.getCourseList(), selectedPosition, selectedCourse.getId());
                        } else {
                            // An empty or missing course list shows an error dialog, and
                            // confirming it closes the screen.
                            showErrorDialog(getString(R.string.unknown_error),
                                    this::onDialogConfirm);
                        }
                    }
                    break;
            }
        }

        private void onDialogConfirm(int which, View v) {
            finish();
        }
    };

    private void onSubjectSelected(View view, int position, HomeSelectCourse.CourseListBean courseBean) {
        // Picking the course already selected closes the screen without setting a result, so the
        // caller sees RESULT_CANCELED.
        if (courseBean.getId().equals(selectedCourse.getId())) {
            finish();
            return;
        }

        // The new course goes to the adapter, App, and MainActivity's static default before it is
        // saved.
        subjectAdapter.setSelectedPosition(position);
        App.getInstance().currentCourse = courseBean;
        selectedCourse = courseBean;
        MainActivity.defaultCourse = selectedCourse;

        PrefsHelper.PrefsEditor editor = userPrefs.edit();
        // Saved as JSON under "default_course"; apply writes in the background.
        editor.putString("default_course", new Gson().toJson(selectedCourse));
        editor.apply();

        // The flags record that the course changed and that its data still has to be loaded.
        App.courseSwitched = true;
        App.courseDataLoaded = false;

        Intent intent = new Intent();
        // The result uses the same extra keys that this activity reads from its own intent.
        intent.putExtra("courseListBean", new Gson().toJson(courseBean));
        intent.putExtra("examId", examId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void loadSelectedExam() {
        // The network is used only when App has no cached course list.
        if (App.getInstance().homeSelectCourse == null) {
            fetchCourses(examId);
        } else {
            examCourses = App.getInstance().homeSelectCourse;
            courseHandler.sendEmptyMessage(1824);
        }
    }

    private void fetchCourses(String examId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("examId", examId);
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("market", App.market);

        // requestTag and the Chinese label are passed with the request; success goes to
        // parseCourseResponse and failure to onRequestError.
        HttpRequestHelper.request(
                context,
                requestTag,
                App.baseUrl + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表",
                params,
                this::parseCourseResponse,
                this::onRequestError
        );
    }

    private void parseCourseResponse(String response) {
        // The progress indicator is dismissed before parsing, whatever the outcome.
        dismissProgress();
        try {
            JSONObject json = new JSONObject(response);
            // errcode 0 means success, and the whole response is mapped onto HomeSelectCourse; any
            // other code only logs errmsg, so nothing is posted and the list stays empty.
            if (json.optInt("errcode") == 0) {
                examTitle = json.optString("examTitle");
                examCourses = new Gson().fromJson(json.toString(), HomeSelectCourse.class);
                courseHandler.sendEmptyMessage(1824);
            } else {
                LogUtil.logWarning("VolleyHttpUtil", json.optString("errmsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applyStatusBarStyle() {
        super.applyStatusBarStyle();
        // When the status bar style check returns false, a login task is started.
        if (!LoginChecker.isStatusBarStyled(this, true)) {
            LoginChecker.startLoginTask(this, 1426063360);
        }
    }

    private void onRequestError(VolleyError error) {
        onRequestFailed(context);
    }
}
