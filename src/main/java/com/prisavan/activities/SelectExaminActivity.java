/*
 * Lets the user pick an exam, then returns the pick, opens the subject page, or switches the app's
 * current course. onCreate reads the launch extras and calls loadExams. That fetches exam
 * categories from the server and renders them in a list, preselecting the entry that matches the
 * passed examId or the saved course category. In course mode, picking an exam fetches its courses,
 * stores them in App and MainActivity static fields and posts message 1824. handleMessage then
 * uploads the course ids as the user's interests and finishes the page, and a successful upload
 * opens MainActivity.
 */
package com.prisavan.activities;

import adapter.ExamCategoryAdapter;
import adapter.ExamSelectView;
import adapter.StringArrayAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import util.HttpRequestHelper;
import util.LogUtil;
import util.LoginChecker;
import util.PrefsHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ExamByCategory;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.view.ListViewForScrollView;
import com.prisavan.view.MyScrollView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于选择考试
 */
public class SelectExaminActivity extends BaseActivity implements ExamSelectView.ExamSelectCallback {
    private ListViewForScrollView examListView;
    private MyScrollView scrollView;

    /**
     * 传入数据
     */
    private int classType;
    /**
     * Exam id passed in by the caller; when non-empty it takes priority over the saved course
     * category for preselection, and in course mode re-picking it just closes the page.
     */
    private String examId;

    /**
     * 考试分类数据数组
     */
    private List<ExamByCategory> examList = new ArrayList<>();
    /**
     * Set by renderExams to the preselected entry; onExamItemClick reads its id on every path, so
     * it must be non-null by the time a click arrives.
     */
    public ExamByCategory.ExamListBean selectedExam = null;
    private ExamCategoryAdapter examAdapter = null;
    /**
     * Course data for the exam chosen on this screen, filled by handleCourseList and read later by
     * handleMessage and onUploadResponse.
     */
    private HomeSelectCourse homeSelectCourse;
    private RelativeLayout titleLayout;

    /**
     * Display names for the static list; row i pairs with categoryIds[i] split from the id
     * literal, so both must have the same length.
     */
    private String[] categoryNames = {"幼儿教师资格考试", "小学教师资格考试", "中学教师资格考试"};
    /**
     * When set, openSubjectPage hands the chosen id back to the caller as a result instead of
     * opening the subject page.
     */
    private boolean isVipPage = false;
    /**
     * When set, a click saves the category and opens MyCourseActivityNew directly, skipping the
     * course fetch.
     */
    private boolean isMyCourseNew = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_select_examin_layout);

        // Extras are read before loadExams because the render, click and result paths all branch
        // on them; classType 0 is the course-picking mode.
        classType = getIntent().getIntExtra("isClass", 0);
        isVipPage = getIntent().getBooleanExtra("isVipPage", false);
        examId = getIntent().getStringExtra("examId");
        isMyCourseNew = getIntent().getBooleanExtra("IsMyCourseNew", false);

        loadExams();
    }

    /**
     * 加载考试列表的主逻辑入口，根据ID是否包含逗号判断是走本地静态列表还是服务器分类数据
     */
    private void loadExams() {
        // The literal holds no comma, so this check is false and loadExams always calls
        // fetchExamCategories; rendering then happens in the network callback.
        if ("1183".contains(",")) {
            renderExams(null); // 渲染本地硬编码的考试列表
        } else {
            fetchExamCategories(); // 去服务器拉取最新的考试分类
        }
    }

    /**
     * 渲染考试分类列表数据，如果传入的列表有数据，则使用动态考试适配器；如果为空且本地 ID 包含逗号，则使用静态列表适配器
     */
    private void renderExams(List<ExamByCategory> examList) {
        // Views are looked up here rather than in onCreate, so renderExams must run before
        // updateTitleVisibility can touch titleLayout.
        scrollView=findViewById(R.id.myscroll_sv);
        titleLayout=findViewById(R.id.tetle_rl);
        examListView=findViewById(R.id.examin_lv);

        if (examList!=null && examList.size() > 0) {
            for (int i = 0; i < examList.size(); i++) {
                for (int j = 0; j < examList.get(i).getExamList().size(); j++) {
                    // A passed examId wins; only when it is empty does the saved course's category
                    // decide. The break leaves just the inner loop, so later categories are still
                    // scanned and a later match would replace an earlier one.
                    if(!TextUtils.isEmpty(examId)){
                        if(examId.equals(examList.get(i).getExamList().get(j).getId())){
                            selectedExam = examList.get(i).getExamList().get(j);
                            break;
                        }
                    }else {
                        if (App.getInstance().homeSelectCourse != null) {
                            // The category id is an int, so it is turned into a string to compare
                            // with the exam's string id.
                            if (examList.get(i).getExamList().get(j).getId().equals(String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()))) {
                                selectedExam = examList.get(i).getExamList().get(j);
                                break;
                            }
                        }
                    }
                }
            }
            // 对应考试布局
            examAdapter = new ExamCategoryAdapter(this, examList);
            examListView.setAdapter(examAdapter);
        }else {
            if ("1183".contains(",")) {
                StringArrayAdapter adapter=new StringArrayAdapter(this,categoryNames);
                examListView.setAdapter(adapter);
                // Splitting a literal such as "10,20,30" gives three ids, and tapping row 2 then
                // opens categoryIds[2].
                String[] categoryIds = "1183".split(",");
                int selectPos=-1;
                if (App.getInstance().homeSelectCourse != null){
                    // A category id of 0 or less means no saved choice, so no row is highlighted;
                    // selectPos also stays -1 when no id matches.
                    if(App.getInstance().homeSelectCourse.getCategoryId()>0){
                        for (int i=0;i<categoryIds.length;i++){
                            if (categoryIds[i].equals(""+App.getInstance().homeSelectCourse.getCategoryId())) {
                                selectPos=i;
                                break;
                            }
                        }
                        if(selectPos>-1 && selectPos<categoryIds.length){
                            adapter.setSelectedPosition(selectPos);
                        }
                    }
                }

                examListView.setOnItemClickListener(
                        (parent, view, position, id) -> {
                            VdsAgent.lambdaOnItemClick(parent, view, position, id);
                            adapter.setSelectedPosition(position);
                            // Static-list taps always pass 1 as the position, whatever row was
                            // tapped.
                            openSubjectPage(categoryIds[position], 1);
                        }
                );
            }
        }
        // Registered on both branches, so the title bar reacts to scrolling even when no adapter
        // was set.
        scrollView.setOnScrollChangeListener(scrollY -> updateTitleVisibility(scrollY));
    }

    /**
     * 更新标题栏的显示与隐藏：根据滚动距离动态检查是否需要显示标题栏
     */
    private void updateTitleVisibility(int scrollY) {
        // Converting dp to px and back gives about scrollY again: at density 2 and scrollY 301,
        // dpToPx gives (int)602.5 = 602 and pxToDp gives (int)301.5 = 301, which is over 300, so
        // the title shows; at 300 it stays hidden.
        int px2dp= pxToDp(this,dpToPx(this,scrollY));
        if(px2dp>300){
            titleLayout.setVisibility(View.VISIBLE);
            // Each visibility change is also reported to VdsAgent so the analytics SDK sees it.
            VdsAgent.onSetViewVisibility(titleLayout, View.VISIBLE);
        }else {
            titleLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(titleLayout, View.GONE);
        }
    }


    /**
     * dp转像素
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to nearest: 3 dp at density 1.5
        // is 4.5, plus 0.5 gives 5.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 像素转dp
     */
    public static int pxToDp(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 5 px at density 1.5 is about 3.33, plus 0.5 cast to int gives
        // 3.
        return (int) (px / scale + 0.5f);
    }

    /**
     * 拉取所有考试分类数据，并在获取成功后渲染
     */
    public void fetchExamCategories() {
        HashMap<String, String> params = new HashMap<>(16);
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        // The loading indicator is hidden first thing in both the success and the error callback.
        showLoading(false);
        HttpRequestHelper.request(context, tag,
                App.baseUrl + "/exam/findExamByCategory",
                "【首页】第一步_分类别输出考试", params, new Response.Listener() {
                    @Override
                    public void onResponse(Object obj) {
                        // The listener is raw, so the body arrives as Object and is cast to String
                        // before parsing.
                        String response = (String) obj;
                        parseExamResponse(response);
                    }

                    public void parseExamResponse(String response) {
                        hideLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt returns 0 when errcode is missing, so a response without that
                            // key is treated as success.
                            int errcode = jsonObject.optInt("errcode");
                            if (errcode == 0) {
                                // On success the body must carry an industryList array; each
                                // element becomes one ExamByCategory appended to the examList
                                // field, which is never cleared here, so a second fetch adds to
                                // earlier entries.
                                JSONArray industryList = jsonObject.optJSONArray("industryList");
                                ExamByCategory category = new ExamByCategory();
                                for (int i = 0; i < industryList.length(); i++) { //轮询分类json
                                    JSONObject childJson = industryList.optJSONObject(i);
                                    category = new Gson().fromJson(childJson.toString(), ExamByCategory.class);
                                    examList.add(category);
                                }
                                // The field is passed in, so renderExams' parameter shadows it
                                // with the same list.
                                renderExams(examList); //渲染数据
                            } else {
                                showToast(R.string.unknown_error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        // The error toast is posted through the activity's handler rather than
                        // shown inline.
                        handler.post(() -> showNetworkError());
                    }

                    private void showNetworkError() {
                        showToast(R.string.network_error);
                    }
                }
        );
    }

    //用户选中考试后获取考试对应的课程
    private void fetchCoursesByExam(String examId) {
        // type is fixed to "1" and market comes from App; examId is the id of the chosen exam.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUserInfo(this).getSessionid());
        params.put("examId", examId);
        params.put("uid", App.getUserInfo(this).getUid());
        params.put("type", "1");
        params.put("market", App.market);

        // The response goes to handleCourseList together with examId, which is needed to stamp the
        // id on the parsed course data.
        HttpRequestHelper.request(this, getClass().getSimpleName(), App.baseUrl + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表",
                params,
                response -> handleCourseList(examId, response),
                error -> onCoursesError(error));
    }

    /**
     * 处理请求课程类别响应数据
     */
    private void handleCourseList(String examId, String response) {
        try {
            JSONObject json = new JSONObject(response);
            int errcode = json.optInt("errcode");
            if (errcode == 0) {
                // Gson maps the whole response object onto HomeSelectCourse.
                homeSelectCourse = new Gson().fromJson(json.toString(), HomeSelectCourse.class);
                if (homeSelectCourse != null) {
                    // examId must be a numeric string; Integer.valueOf throws
                    // NumberFormatException otherwise, and the JSONException catch does not cover
                    // it.
                    homeSelectCourse.setCategoryId(Integer.valueOf(examId));
                    // The same object is shared through App and MainActivity static fields so
                    // other screens see the new choice.
                    App.getInstance().homeSelectCourse = homeSelectCourse;
                    MainActivity.homeSelectCourse = homeSelectCourse;
                    // The first course becomes both the current and the default course; with an
                    // empty list both keep their old values, but the list itself must not be null.
                    if (homeSelectCourse.getCourseList().size() > 0) {
                        App.getInstance().currentCourse = homeSelectCourse.getCourseList().get(0);
                        MainActivity.defaultCourse = App.getInstance().currentCourse;
                    }
                    App.courseChanged = true;
                    App.courseLoaded = false;
                    // Message 1824 hands off to handleMessage, which uploads the course ids and
                    // finishes this page.
                    handler.sendEmptyMessage(1824);
                }
            } else {
                // A non-zero errcode only logs errmsg; the user sees nothing and the page stays
                // open.
                LogUtil.log("VolleyHttpUtil", json.optString("errmsg"));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Course fetch failures go to the shared onRequestError with this activity's context.
     */
    private void onCoursesError(VolleyError error) {
        onRequestError(this.context);
    }

    /**
     * 上传用户感兴趣的试卷和课程
     *
     * @param examinid 考试id
     */
    public void uploadInterestCourses(String examinid, String jsonArray) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUserInfo(this.context).getSessionid()); //app提供
        params.put("uid", App.getUserInfo(this.context).getUid()); //app提供

        params.put("categoryId", examinid);
        // Receives the comma-joined ids built in handleMessage, for example "5,7,9".
        params.put("courseIdList", jsonArray); // 逗号分隔的课程id

        HttpRequestHelper.request(this.context, this.context.getClass().getSimpleName(),
                App.baseUrl + "/exam/addUserInterestCourse",
                "【首页】第三步_上传用户感兴趣考试课程",
                params, response -> onUploadResponse(response),
                error -> onUploadError(error));
    }

    private void onUploadResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            int errcode = json.optInt("errcode");
            // Only errcode 0 opens MainActivity, carrying the chosen course data as JSON in the
            // homeSelectCourse extra; any other code does nothing.
            if (errcode == 0) {
                Intent intent = new Intent(this.context, MainActivity.class);
                intent.putExtra("tag", 1);
                intent.putExtra("showtag", 1);
                intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                startActivity(intent);
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    private void onUploadError(VolleyError error) {
        onRequestError(this.context);
    }

    @Override
    public void ensurePermission() {
        super.ensurePermission();
        // When the login check fails, LoginChecker.handle is called with a fixed code.
        if (!LoginChecker.check(this, true)) {
            LoginChecker.handle(this, 0x55000000);
        }
    }

    @Override
    public void onExamItemClick(View view, int position) {
        // Clicks are ignored until the server-backed adapter exists; the static-list path never
        // sets examAdapter.
        if (examAdapter != null) {
            PrefsHelper.Editor preferencesEditor = new PrefsHelper(context, null, 0).edit();
            this.examAdapter.notifyDataSetChanged();
            // MyCourseNew mode takes precedence: it saves categoryId, opens MyCourseActivityNew
            // with the exam id, sets the course flags and finishes without fetching courses.
            if(isMyCourseNew){
                preferencesEditor.putString("categoryId", selectedExam.getId());
                preferencesEditor.apply();
                Intent intent = new Intent(SelectExaminActivity.this,MyCourseActivityNew.class);
                intent.putExtra("examId",selectedExam.getId());
                startActivity(intent);
                App.courseChanged = true;
                App.courseLoaded = false;
                finish();
                return;
            }
            // In course mode, picking the exam that was passed in just closes the page; any other
            // exam starts fetchCoursesByExam, which leads on to message 1824.
            if(classType==0){
                preferencesEditor.putString("categoryId", selectedExam.getId());
                preferencesEditor.apply();
                if(!TextUtils.isEmpty(examId) && examId.equals(selectedExam.getId())){
                    finish();
                }else {
                    fetchCoursesByExam(selectedExam.getId());
                }
            }else {
                // Other class types go to the subject page with the clicked row position.
                openSubjectPage(selectedExam.getId(), position);
            }
        }
    }

    private void openSubjectPage(String examinId, int position) {
        // In VIP mode the chosen id is written into the launching intent and returned with result
        // -1, which is Activity.RESULT_OK.
        if(isVipPage){
            getIntent().putExtra("examId", examinId);
            setResult(-1, getIntent());
            finish();
            return;
        }

        Intent intent = new Intent(this.context, SelectSubjectActivity.class);
        intent.putExtra("examinid", examinId);
        intent.putExtra("isClass", classType);
        // The row position travels as the isShowUnit extra.
        intent.putExtra("isShowUnit", position);
        this.context.startActivity(intent);
    }


    @Override
    public void onItemLongClick(View view) {

    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1824: //请求数据成功回调
                // Ids are joined with commas and no trailing comma: courses with ids 5, 7 and 9
                // give "5,7,9".
                StringBuilder sb = new StringBuilder();
                for(int i = 0; i< homeSelectCourse.getCourseList().size(); i++){
                    sb.append(homeSelectCourse.getCourseList().get(i).getId());
                    if(i != homeSelectCourse.getCourseList().size()-1){
                        sb.append(",");
                    }
                }

                uploadInterestCourses("" + homeSelectCourse.getCategoryId(), sb.toString());
                // finish is called right after the upload is queued; onUploadResponse later starts
                // MainActivity from this activity's context.
                finish();
                break;
        }
    }
}
