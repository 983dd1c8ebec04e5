/*
 * Loads the courses of one exam from the server, shows them as a selectable list, and on
 * confirmation stores the chosen courses locally, uploads them and may open MainActivity. Control
 * runs from onCreate to fetchExamCourses, whose response parseCourseResponse turns into message
 * 1824 for handleMessage, which keeps the data in the static selectedCourse and builds the list in
 * initCourseList. Item clicks add to or remove from selectedCourses, and onClick deduplicates,
 * saves to preferences and hands off to saveSelectedCourses. The static methods take a Context and
 * Handler because they cannot reach the activity, and they share selectedCourse with it.
 */
package com.prisavan.activities;

import adapter.CourseSelectAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import util.PrefsHelper;
import util.HttpRequestHelper;
import util.DensityUtil2;
import util.LogUtil;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.view.MyRecycleView;
import com.prisavan.view.MyScrollView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectSubjectActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Courses the user has ticked; the same list object is handed to the adapter and is the one
     * onClick saves and uploads.
     */
    public List<HomeSelectCourse.CourseListBean> selectedCourses = new ArrayList<>();
    private CourseSelectAdapter adapter;
    private MyRecycleView subjectListView;
    private TextView okView, titleView;
    private MyScrollView scrollView;
    /**
     * Static so the static saveSelectedCourses can serialize it into the MainActivity intent; set
     * from the server reply or rebuilt there when isClass is 4.
     */
    private static HomeSelectCourse selectedCourse;
    /**
     * Courses of the app's current category, used only to preselect entries when the exam shown is
     * that category.
     */
    private List<HomeSelectCourse.CourseListBean> courseList = new ArrayList<>();
    /**
     * Both come from the intent and are passed to saveSelectedCourses, where they choose which
     * MainActivity screen opens; showUnit arrives there as the parameter i.
     */
    private int isClass, showUnit;
    private String examId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_select_corse_layout);
        Intent intent = getIntent();
        // Both branches read the same extra, so examId always ends up as the whole examinid value;
        // a comma-separated value is split later by saveSelectedCourses when isClass is 4.
        String examId1 = intent.getStringExtra("examinid");
        if (!examId1.contains(",")) {
            examId = examId1;
        } else {
            examId = intent.getStringExtra("examinid");
        }
        isClass = intent.getIntExtra("isClass", 0);
        showUnit = intent.getIntExtra("isShowUnit", 0);
        // Only starts the request; the list is built later in handleMessage, so courseList below
        // is filled before initCourseList reads it.
        fetchExamCourses(context, handler, examId);
        if (App.getInstance().currentCategory != null) {
            if (App.getInstance().currentCategory.getCourseList() != null)
                courseList = App.getInstance().currentCategory.getCourseList();
        }
        // Set again in onClick, so the flag is raised both on opening and on confirming.
        App.courseChanged = true;
    }

    /**
     * Runs once the course data has arrived, which is why the views are looked up here.
     * Preselection happens only when examId matches the current category id as text, e.g. examId
     * "12" and categoryId 12, in which case a copy of courseList becomes the selection.
     */
    private void initCourseList(final List<HomeSelectCourse.CourseListBean> courses) {
        if (!TextUtils.isEmpty(examId)) {
            if (App.getInstance().currentCategory != null && examId.equals(String.valueOf(App.getInstance().currentCategory.getCategoryId()))) {
                selectedCourses = new ArrayList<>(courseList);
            }
        }
        okView = (TextView) findViewById(R.id.select_ok_tv);
        titleView = (TextView) findViewById(R.id.tetle_tv);    //标题
        scrollView = (MyScrollView) findViewById(R.id.myscroll_sv);
        adapter = new CourseSelectAdapter(courses, selectedCourses);
        subjectListView = (MyRecycleView) findViewById(R.id.subjectlist_rv);
        okView.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        subjectListView.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(new CourseSelectAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view) {
                // A click toggles: a selected row is deselected and its course removed by id,
                // otherwise the row is selected and its course appended; getChildLayoutPosition
                // maps the row back to its index in courses.
                if (view.isSelected()) {
                    view.setSelected(false);
                    int i = subjectListView.getChildLayoutPosition(view);
                    String id = courses.get(i).getId();
                    for (int j = 0; j < selectedCourses.size(); j++) {
                        if (id.equals(selectedCourses.get(j).getId())) {
                            selectedCourses.remove(j);
                        }
                    }
                    return;
                }
                view.setSelected(true);
                int i = subjectListView.getChildLayoutPosition(view);
                // Appends without checking for an existing entry; onClick removes equal duplicates
                // before anything is saved.
                selectedCourses.add(courses.get(i));
            }

            @Override
            public void onItemLongClick(View mView) {
            }
        });
        subjectListView.setAdapter(adapter);

        scrollView.setOnScrollChangeListener(new MyScrollView.OnScrollChangeListener() {
            @Override
            public void onScroll(int dX) {
                // Converting dX to pixels and back gives roughly dX again after rounding; the
                // title row shows only once that value passes 300.
                int px = DensityUtil2.dip2px(SelectSubjectActivity.this, dX);
                int dp = DensityUtil2.px2dip(SelectSubjectActivity.this, px);

                if(dp>300){
                    titleView.setVisibility(View.VISIBLE);
                }else {
                    titleView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // 1824 is the code parseCourseResponse posts. A null reply or an empty course list
            // shows an error dialog whose confirmation closes the screen.
            case 1824: {
                HomeSelectCourse data = (HomeSelectCourse) msg.obj;
                if (data == null || data.getCourseList() == null || data.getCourseList().size() <= 0) {
                    SelectSubjectActivity activity = this;
                    showMessageDialog(
                            getString(R.string.unknown_error),
                            (i, view) -> activity.onErrorConfirmed(i, view)
                    );
                } else {
                    // Kept statically so onClick and saveSelectedCourses can later write the
                    // selected courses into it.
                    selectedCourse = data;
                    initCourseList(data.getCourseList());
                }
                return;
            }

            default: {
                super.handleMessage(msg);
                return;
            }
        }
    }

    /**
     * Confirmation of the error dialog simply closes the activity.
     */
    private void onErrorConfirmed(int i, View view) {
        finish();
    }

    /**
     * 输出考试下课程列表
     */
    public static void fetchExamCourses(final Context c, final Handler h, final String emai) {
        // Sends session id, uid, exam id, type "1" and market to the course lookup; success goes
        // to parseCourseResponse with the handler to post to, failure to onFetchError.
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(c).getSessionid());
        params.put("examId", emai);
        params.put("uid", App.getUser(c).getUid());
        params.put("type", "1");
        params.put("market", App.market);
        HttpRequestHelper.request(
                /* c */c,
                /* tag */ c.getClass().getSimpleName(),
                /* url */App.baseUrl + "/exam/findCourceByExamId",
                /* description */ "【首页】第二步_输出考试下课程列表" ,
                /* params */ params,
                response ->
                parseCourseResponse(emai, h, response),
                (VolleyError error) ->
                onFetchError(c, error));
    }

    /**
     * 解析考试下课程回复
     *
     * @param response 回复JSON字符串
     */
    private static void parseCourseResponse(final String emai, final Handler h, String response) {
        // A missing errcode reads as 0 and counts as success. On success the whole reply is mapped
        // with Gson, tagged with emai as its category id and posted as message 1824; any other
        // errcode is only logged, so no message is posted and the list is never built.
        try {
            JSONObject json = new JSONObject(response);
            final int errcode = json.optInt("errcode");
            if (errcode == 0) {
                Gson gson = new Gson();
                HomeSelectCourse homeSelectCourse = gson.fromJson(json.toString(), HomeSelectCourse.class);
                homeSelectCourse.setCategoryId(Integer.valueOf(emai));
                h.obtainMessage(1824, homeSelectCourse).sendToTarget();
            } else {
                LogUtil.log("VolleyHttpUtil", json.optString("errmsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any transport failure only shows the shared network-error notice; the screen stays open and
     * empty.
     */
    private static void onFetchError(Context c, VolleyError error) {
            showNetworkError(c);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_ok_tv:
                App.courseChanged = true;
                // An empty selection stops here with a toast, after App.courseChanged has already
                // been set.
                if (selectedCourses.size() <= 0) {
                    showToast("至少选择一项");
                    return;
                }
                // Removes later duplicates of each entry, scanning j from the end so removals do
                // not shift unvisited indices; e.g. [A, B, A] becomes [A, B]. Equality is whatever
                // CourseListBean.equals defines.
                if (selectedCourses.size() > 1) {
                    for (int i = 0; i < selectedCourses.size(); i++) {
                        for (int j = selectedCourses.size() - 1; j > i; j--) {
                            if (selectedCourses.get(i).equals(selectedCourses.get(j))) {
                                selectedCourses.remove(j);
                            }
                        }
                    }
                }
                // With server data present, the exam with only the chosen courses is saved under
                // App_category in the prefs opened with a null name, and its id and title are
                // saved as default_exam in the per-user file user_<uid>.
                if (selectedCourse != null) {
                    selectedCourse.setCourseList(selectedCourses);
                    PrefsHelper.PrefsEditor edit = new PrefsHelper(context, null, 0).edit();
                    edit.putString("App_category", new Gson().toJson(selectedCourse));
                    edit.apply();

                    BuyedCategory.ListBean bean = new BuyedCategory.ListBean();
                    bean.setCategoryId(selectedCourse.getCategoryId() + "");
                    bean.setTitle(selectedCourse.getExamTitle());
                    PrefsHelper.PrefsEditor edit1 = new PrefsHelper(context, "user_" + App.getUser(context).getUid(), 0).edit();
                    edit1.putString("default_exam", new Gson().toJson(bean));
                    edit1.apply();
                }
                // Always true after the earlier return; the first chosen course becomes the
                // current course, MainActivity's default course and the saved default_course.
                if (selectedCourses.size() > 0) {
                    App.getInstance().currentCourse = selectedCourses.get(0);
                    MainActivity.defaultCourse = App.getInstance().currentCourse;
                    PrefsHelper.PrefsEditor edit = new PrefsHelper(context, "user_" + App.getUser(context).getUid(), 0).edit();
                    edit.putString("default_course", new Gson().toJson(selectedCourses.get(0)));
                    edit.apply();
                }
                // Upload and navigation continue in saveSelectedCourses.
                saveSelectedCourses(context, selectedCourses, examId, isClass,showUnit);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed, so the activity is finished even if the base class
        // does not finish it.
        finish();
    }

    /**
     * 设置用户考试课程
     *
     * @param fc 课程列表
     */
    public static void saveSelectedCourses(final Context c, final List<HomeSelectCourse.CourseListBean> fc, String categoryId, int isClass, int i) {
        // Joins the course ids with commas, e.g. ids 7 and 9 give "7,9"; an empty list gives an
        // empty string.
        StringBuilder sb_course = new StringBuilder();
        for (int i2 = 0; i2 < fc.size(); i2++) {
            sb_course.append(fc.get(i2).getId());
            if (i2 != fc.size() - 1)
                sb_course.append(",");
        }
        // categoryId holds "id,title,type" when isClass is 4
        if (isClass == 4) {
            // When isClass is 4 the static selectedCourse is rebuilt from the list and the fields
            // of categoryId; e.g. "15,Math,2" sets title "Math", App.categoryType 2 and category
            // id 15, leaving categoryId as "15".
            selectedCourse = new HomeSelectCourse();
            selectedCourse.setCourseList(fc);
            selectedCourse.setIsShowUnit(i);
            selectedCourse.setExamTitle(categoryId.split(",")[1]);
            App.categoryType = Integer.parseInt(categoryId.split(",")[2]);
            categoryId = categoryId.split(",")[0];
            selectedCourse.setCategoryId(Integer.parseInt(categoryId));
        }
        // With no usable category (null, empty or "0") nothing is uploaded and MainActivity opens
        // directly. For isClass 1 or 4, i of 1 gives showtag 2 and i of 0 gives showtag 1, any
        // other i opens nothing; for isClass 0, i of -2 sets pageCode 9528 and showtag 5, else
        // showtag 1; other isClass values open nothing.
        if (categoryId == null || categoryId.isEmpty() || categoryId.equals("0")) {
            if (isClass == 1 || isClass == 4) {
                if (i == 1) {
                    Intent intent = new Intent(c, MainActivity.class);
                    intent.putExtra("tag", 1);
                    intent.putExtra("showtag", 2);
                    intent.putExtra("homeSelectCourse", new Gson().toJson(selectedCourse));
                    c.startActivity(intent);
                } else if (i == 0) {
                    Intent intent = new Intent(c, MainActivity.class);
                    intent.putExtra("tag", 1);
                    intent.putExtra("showtag", 1);
                    intent.putExtra("homeSelectCourse", new Gson().toJson(selectedCourse));
                    c.startActivity(intent);
                }
            } else if (isClass == 0) {
                if (i == -2) {
                    App.pageCode = 9528;
                }
                Intent intent = new Intent(c, MainActivity.class);
                intent.putExtra("tag", 1);
                if (i == -2) {
                    intent.putExtra("showtag", 5);
                } else {
                    intent.putExtra("showtag", 1);
                }
                intent.putExtra("homeSelectCourse", new Gson().toJson(selectedCourse));
                c.startActivity(intent);
            }
            return;
        }
        // Otherwise the chosen course ids are sent for this user and category before navigating.
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(c).getSessionid());
        params.put("uid", App.getUser(c).getUid());
        params.put("categoryId", categoryId);
        params.put("courseIdList", sb_course.toString());
        // categoryId is reassigned above, so it must be copied into a final variable for the
        // lambda; the other two are copied alongside.
        final int finalI = i;
        final String finalCategoryId = categoryId;
        final int finalIsClass = isClass;
        HttpRequestHelper.request(
                /* c */c,
                /* tag */ c.getClass().getSimpleName(),
                /* url */App.baseUrl + "/exam/addUserInterestCourse",
                /* description */ "【首页】第三步_上传用户感兴趣考试课程",
                /* params */ params,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        final int errcode = json.optInt("errcode");
                        // Same navigation rules as the no-category path, except the isClass 1 or 4
                        // branches also pass categoryId. A nonzero errcode or unparsable reply
                        // leaves the user on this screen with no message.
                        if (errcode == 0) {
                            if (finalIsClass == 1 || finalIsClass == 4) {
                                if (finalI == 1) {
                                    Intent intent = new Intent(c, MainActivity.class);
                                    intent.putExtra("tag", 1);
                                    intent.putExtra("showtag", 2);
                                    intent.putExtra("homeSelectCourse", new Gson().toJson(selectedCourse));
                                    intent.putExtra("categoryId", finalCategoryId);
                                    c.startActivity(intent);
                                } else if (finalI == 0) {
                                    Intent intent = new Intent(c, MainActivity.class);
                                    intent.putExtra("tag", 1);
                                    intent.putExtra("showtag", 1);
                                    intent.putExtra("homeSelectCourse", new Gson().toJson(selectedCourse));
                                    intent.putExtra("categoryId", finalCategoryId);
                                    c.startActivity(intent);
                                }
                            } else if (finalIsClass == 0) {
                                if (finalI == -2) {
                                    App.pageCode = 9528;
                                }
                                Intent intent = new Intent(c, MainActivity.class);
                                intent.putExtra("tag", 1);
                                if (finalI == -2) {
                                    intent.putExtra("showtag", 5);
                                } else {
                                    intent.putExtra("showtag", 1);
                                }
                                intent.putExtra("homeSelectCourse", new Gson().toJson(selectedCourse));
                                c.startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> onSaveError(c, error));

    }

    /**
     * Upload failures only show the network-error notice; nothing saved to preferences is undone.
     */
    private static void onSaveError(Context c, VolleyError error) {
        showNetworkError(c);
    }

    @Override
    public void refresh() {
        // Adds nothing to the base refresh.
        super.refresh();
    }

}
