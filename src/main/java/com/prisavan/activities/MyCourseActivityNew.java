/*
 * Shows one course's study page. It picks the exam id and course id from the launch intent,
 * falling back to state held on App. It sets the header title and then loads the course detail,
 * which fills three sections and the study-time counters. The call order is onCreate, then
 * initViews, initListeners and initTitle, which ends in loadCourseDetail, whose reply arrives in
 * handleResponse under tag 268501008. The exam or course can change through the chooser screen
 * (result code 546) or through onNewIntent, and either path loads data again through initTitle.
 * The page shares currentExamId, App.getInstance().currentCourse and homeSelectCourse with other
 * code.
 */
package com.prisavan.activities;

import adapter.ConfigUtils;
import adapter.CourseListAdapter2;
import adapter.QuestionBankAdapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import util.CourseEntryHelper;
import util.HttpRequestHelper;
import util.JumpManager;
import util.LogUtil;
import util.LoginGuard;
import util.PrefsHelper;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.baijiayun.activity.BJYPlayIntensiveLectureVideoActivityNew;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.MyCourseNewModel;
import com.prisavan.bean.SelectServices;
import com.prisavan.bean.VideoCourseBean;
import com.prisavan.view.CourseItemDecoration;
import com.prisavan.view.MyListView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ConfigUtils.ReloadListener, and onReload only passes through to the base class.
 */
public class MyCourseActivityNew extends BaseActivity implements ConfigUtils.ReloadListener {

    private ImageView switch_exam;
    /**
     * Today's study time in whole minutes, stored as text, rounded from the seconds value in the
     * detail response.
     */
    private String todayStudyMinutes;
    /**
     * Total study time in hours with one decimal, stored as text for display.
     */
    private String totalStudyHours;
    private String studyTimeText;
    private QuestionBankAdapter questionBankAdapter;
    /**
     * Reused on every detail load: handleResponse clears it first, so a reload replaces items
     * instead of appending them.
     */
    private List<MyCourseNewModel> questionBankList = new ArrayList<>();
    private CourseListAdapter2 videoCourseAdapter, liveCourseAdapter;
    private List<VideoCourseBean> videoCourseList = new ArrayList<>();
    private List<VideoCourseBean> liveCourseList = new ArrayList<>();
    private LinearLayout videoCourseLayout;
    private TextView studyTodayMinuteView;
    private TextView continuousLearningDayView;
    private TextView cumulativeStudyHoursView;
    private RecyclerView questionBankRecyclerView;
    private MyListView videoCourseListView;
    private LinearLayout liveCourseLayout;
    private MyListView liveCourseListView;
    private CourseItemDecoration itemDecoration;
    private ImageView goback_iv;
    /**
     * Static, so the value is kept across instances of this screen and is visible to other
     * classes. It is written in onCreate, in the 546 result and in onNewIntent.
     */
    public static String currentExamId;
    private TextView subject_shortname;
    /**
     * Starts as the App-wide selection and is replaced when requestExamCourses gets a successful
     * reply.
     */
    private HomeSelectCourse selectCourseData;
    /**
     * The course whose title is shown; its id seeds courseId when no explicit courseId extra is
     * given.
     */
    private HomeSelectCourse.CourseListBean courseListBean;
    private PrefsHelper userPrefs;
    /**
     * Course id sent with the detail, module-video and member-list requests. It can be reassigned
     * when the exam or course changes.
     */
    private String courseId;
    /**
     * Stays null until the 546 result or a similar path sets it. onNewIntent compares against it,
     * and the video fallbacks pass it on.
     */
    private String categoryId;
    /**
     * Set when an item with the "考前押题" title is clicked, and read later when the tag 19 reply
     * builds the SelectServicesActivity intent.
     */
    private String selectedModule;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_course_new_layout);
        // Preferences are scoped per user: uid "42" gives the file name "user_42". The
        // default_course lookup in onActivityResult reads from here.
        userPrefs = new PrefsHelper(context, "user_" + App.getUser(MyCourseActivityNew.this).getUid(), MODE_PRIVATE);
        selectCourseData = App.getInstance().homeSelectCourse;
        // Gson returns null for a missing extra, and that null triggers the fallback to App's
        // current course.
        courseListBean = new Gson().fromJson(getIntent().getStringExtra("courseListBean"), HomeSelectCourse.CourseListBean.class);
        if (courseListBean == null) {
            courseListBean = App.getInstance().currentCourse;
        }
        if (getIntent() != null) {
            // An empty examId or "0" counts as absent, and the selected category id is used
            // instead. For example, extra "0" with category 12 gives "12".
            if (!TextUtils.isEmpty(getIntent().getStringExtra("examId")) && !getIntent().getStringExtra("examId").equals("0")) {
                currentExamId = getIntent().getStringExtra("examId");
            } else {
                currentExamId = selectCourseData.getCategoryId() + "";
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("courseId"))) {
                courseId = getIntent().getStringExtra("courseId");
            } else {
                courseId = courseListBean.getId();
            }
        }
        // initViews must run first because initListeners attaches handlers to the adapters created
        // there. initTitle runs last since it starts the network load that fills these views.
        initViews();
        initListeners();/*监听事件*/
        initTitle();/*标题*/
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        goback_iv = (ImageView) findViewById(R.id.gobcak_iv);
        subject_shortname = findViewById(R.id.subject_shortname);
        switch_exam = findViewById(R.id.switch_exam);
        studyTodayMinuteView = (TextView) findViewById(R.id.study_today_minute);
        continuousLearningDayView = (TextView) findViewById(R.id.continuous_learning_day);
        cumulativeStudyHoursView = (TextView) findViewById(R.id.cumulative_study_hours);
        questionBankRecyclerView = (RecyclerView) findViewById(R.id.intelligent_quesbank_rv);
        videoCourseLayout = (LinearLayout) findViewById(R.id.video_course);
        videoCourseListView = (MyListView) findViewById(R.id.video_course_rv);
        liveCourseLayout = (LinearLayout) findViewById(R.id.live_course);
        liveCourseListView = (MyListView) findViewById(R.id.live_course_rv);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);//横向
        questionBankRecyclerView.setLayoutManager(layoutManager);/*横向*/
        questionBankAdapter = new QuestionBankAdapter();
        // The decoration is built with the question-bank adapter so it can size items based on
        // that adapter.
        itemDecoration = new CourseItemDecoration(this, questionBankAdapter);
        /*第一个ItemDecoration为空或不存在时才添加*/
        if (questionBankRecyclerView.getItemDecorationCount() > 0) {
            if (questionBankRecyclerView.getItemDecorationAt(0) == null) {
                questionBankRecyclerView.addItemDecoration(itemDecoration);
            }
        } else {
            questionBankRecyclerView.addItemDecoration(itemDecoration);
        }
        // Makes the horizontal question-bank strip settle on one card at a time after a fling.
        new PagerSnapHelper().attachToRecyclerView(questionBankRecyclerView);
        // Two separate adapter instances of one class, so video and live items get different click
        // handlers.
        videoCourseAdapter = new CourseListAdapter2();
        liveCourseAdapter = new CourseListAdapter2();

    }

    /**
     * 初始化监听事件
     */
    private void initListeners() {
        goback_iv.setOnClickListener(this::onBackClick);
        /*顶部切换课程*/
        findViewById(R.id.switch_exam_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(MyCourseActivityNew.this, ChooseStudySubjectActivity.class);
                intent.putExtra("examId", currentExamId);
                intent.putExtra("courseListBean", new Gson().toJson(courseListBean));
                // Request code 546 is matched in onActivityResult, which reads back examId and
                // courseListBean from the result.
                startActivityForResult(intent, 546);
            }
        });

        // A video item opens only for a logged-in user. Its type then decides in
        // requestModuleVideoSource which screen opens.
        videoCourseAdapter.setOnItemClickListener((v, position, model) -> {
            /*进入视频列表*/
            if (!App.isTryLogin) {
                requestModuleVideoSource(model.getType(), model, courseId);
            } else {
                LoginGuard.promptLogin(context);
            }
        });
        liveCourseAdapter.setOnItemClickListener((v, position, model) -> {
            /*进入直播列表*/
            if (!App.isTryLogin) {
                // A bought live item ("1") opens the live module for the App's category; any other
                // isBuy value opens the product page for its memberSystemId.
                if ("1".equals(model.getIsBuy())) {
                    context.startActivity(new Intent(context, HomeLiveModuleActivity.class).putExtra("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId())));
                } else {
                    context.startActivity(new Intent(context, CommodityDetailsActivity.class).putExtra("id", model.getMemberSystemId()));
                }
            } else {
                LoginGuard.promptLogin(context);
            }
        });
    }

    /**
     * Reports the click to the analytics agent before the normal back handling.
     */
    private void onBackClick(View view) {
        VdsAgent.lambdaOnClick(view);
        onBackPressed();

    }
    /**
     * 初始化头部shortTitle数据
     */
    private void initTitle() {
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            subject_shortname.setText(getIntent().getStringExtra("title"));
        } else {
            if (courseListBean.getShortTitle() != null) {
                subject_shortname.setText(courseListBean.getShortTitle());
            } else {
                subject_shortname.setText(courseListBean.getTitle());
            }
        }
        /*加载我的课程*/
        loadCourseDetail();
    }

    /**
     * 获取视频模块中特殊模块的视频来源
     *
     * @param type     课程类型
     * @param model    视频课程
     * @param courseId 课程ID
     */
    private void requestModuleVideoSource(String type, VideoCourseBean model, final String courseId) {
        // Returns quietly when no course is selected App-wide, so the click then does nothing.
        if (App.getInstance().currentCourse == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("module", model.getModule());
        params.put("courseid", courseId);

        // Routing on a successful reply: type "videogoods" with videosource 3 opens the BJY
        // player, and any other videogoods source opens PlayIntensiveLectureVideoActivityNew.
        // Types "vipMember" and "member" open the module list, and other types open nothing.
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/video/getModuleVideoSource", "【班级】根据模块ID获取视频模块视频源", params, response -> {

            try {
                JSONObject jsObj = new JSONObject(response);

                if (jsObj.optInt("errcode") == 0) {
                    // optInt yields 0 when "videosource" is absent, which selects the non-BJY
                    // player for videogoods.
                    int videoSource = jsObj.optInt("videosource");

                    if ("videogoods".equals(type)) {
                        if (videoSource == 3) {
                            Intent intent = new Intent(context, BJYPlayIntensiveLectureVideoActivityNew.class);
                            intent.putExtra("videoProductID", model.getMemberSystemId());
                            intent.putExtra("courseId", courseId);
                            intent.putExtra("grade", model.getGrade());
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, PlayIntensiveLectureVideoActivityNew.class);
                            intent.putExtra("videoProductID", model.getMemberSystemId());
                            intent.putExtra("courseId", courseId);
                            intent.putExtra("grade", model.getGrade());
                            context.startActivity(intent);
                        }
                    } else if ("vipMember".equals(type) || TextUtils.equals("member", type)) {

                        Intent intent = new Intent(MyCourseActivityNew.this, VideoModuleListActivity.class);
                        intent.putExtra("videoProductID", model.getMemberSystemId());
                        intent.putExtra("Videosource", videoSource);
                        intent.putExtra("moduletitle", model.getTitle());
                        intent.putExtra("moduleid", model.getModule());
                        intent.putExtra("courseId", MyCourseActivityNew.this.courseId);
                        MyCourseActivityNew.this.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(context, PlayIntensiveLectureVideoActivityNew.class);
                    intent.putExtra("videoProductID", model.getMemberSystemId());
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("grade", model.getGrade());
                    context.startActivity(intent);
                }
            } catch (JSONException e1) {

                Intent intent = new Intent(context, HomeVideoModuleActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("categoryId", categoryId);
                context.startActivity(intent);
                e1.printStackTrace();
            }
        }, error -> {
            Intent intent = new Intent(context, HomeVideoModuleActivity.class);
            intent.putExtra("courseId", courseId);
            intent.putExtra("categoryId", categoryId);
            context.startActivity(intent);
        });
    }

    /**
     * 根据考试id查询下课程列表
     */
    private void requestExamCourses(String examId) {
        // Loads the course list for an exam, stores it, picks a course and then reloads the title
        // and detail.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("examId", examId);
        params.put("uid", App.getUser(context).getUid());
        params.put("market", App.market);/*渠道号*/
        /*首页第二步_输出考试下课程列表*/
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params, response -> {
            // The loading indicator is dismissed on any reply, before the errcode is checked.
            dismissLoading();
            JSONObject jsObj;
            try {
                jsObj = new JSONObject(response);
                if (jsObj.optInt("errcode") == 0) {
                    /*保存考试下课程数据*/
                    selectCourseData = new Gson().fromJson(jsObj.toString(), HomeSelectCourse.class);
                    // The exam id is stored as the category id, so examId must be numeric text;
                    // for example, "12" becomes 12.
                    selectCourseData.setCategoryId(Integer.parseInt(examId));
                    PrefsHelper.PrefsEditor editor = userPrefs.getEditor();
                    // The list is saved under "App_category" before the empty check, so an empty
                    // result is still written to preferences.
                    editor.putString("App_category", new Gson().toJson(selectCourseData));
                    editor.apply();
                    /*判断数据是否为空*/
                    if (selectCourseData == null || selectCourseData.getCourseList() == null || selectCourseData.getCourseList().size() <= 0) {
                        return;
                    }
                    /*查询上一次加载的是否存在*/
                    boolean courseFound = false;
                    // Keeps the previously shown course if the new exam still contains its id.
                    for (HomeSelectCourse.CourseListBean centerCourseListBean : selectCourseData.getCourseList()) {
                        if (centerCourseListBean.getId().equals(courseId)) {
                            courseListBean = centerCourseListBean;
                            App.getInstance().currentCourse = centerCourseListBean;
                            courseFound = true;
                            break;
                        }
                    }
                    // If the old course is not in the list, the first one is used. For example,
                    // with list [A, B] and an old id matching neither, A becomes current and
                    // courseId becomes A's id.
                    if (!courseFound) {
                        /*加载最新的第一个*/
                        courseListBean = selectCourseData.getCourseList().get(0);
                        courseId = courseListBean.getId();
                        App.getInstance().currentCourse = selectCourseData.getCourseList().get(0);
                    }

                    // Publishes the new exam selection App-wide, so onCreate of a later instance
                    // falls back to it.
                    App.getInstance().homeSelectCourse = selectCourseData;
                    if (App.getInstance().homeSelectCourse != null && App.getInstance().homeSelectCourse.getCourseList() != null) {
                        App.getInstance().homeSelectCourse.setCourseList(selectCourseData.getCourseList());
                    }
                    /*初始化title数据*/
                    initTitle();
                } else {
                    LogUtil.error("VolleyHttpUtil", jsObj.optString("errmsg"));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }, volleyError -> showNetworkError(context));
    }

    /**
     * 加载我的课程
     */
    private void loadCourseDetail() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("courseId", courseId);
        // Tag 268501008 routes the reply to the matching branch of handleResponse.
        sendRequest(App.baseUrl + "/myStudyCenter/findMyCourseDetailNew", "【我的课程】我的课程详情", params, 268501008, false, false);
    }

    /***
     * 根据模块id获取会员制商品列表
     * @param module 模块ID
     */
    private void requestMembersByModule(String module) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("module", module);
        params.put("market", App.market);
        params.put("courseid", courseId);
        params.put("uid", App.getUser(MyCourseActivityNew.this).getUid());
        // Tag 19 routes the reply to the member-list branch of handleResponse.
        sendRequest(App.baseUrl + "/commodity/getMembersByModule", "【选课】根据模块id获取会员制商品列表", params, 19, false, false);
    }

    /**
     * 处理数据请求的响应结果
     *
     * @param response 响应结果
     * @param tag      数据接口请求标识
     * @throws Exception
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void handleResponse(String response, int tag) throws Exception {
        // Dispatches on the tag given to sendRequest; other tags fall through the switch
        // untouched.
        super.handleResponse(response, tag);
        switch (tag) {
            case 268501008:
                /*我的课程*/
                questionBankList.clear();
                videoCourseList.clear();
                liveCourseList.clear();
                JSONObject jsodata = new JSONObject(response);
                if (jsodata.optInt("errcode") == 0) {
                    // courseList fills the question-bank strip, jsonVodArray the video list, and
                    // jsonLiveArray the live list. Each element is parsed separately with Gson.
                    JSONArray jsonCategoryArr = jsodata.optJSONArray("courseList");
                    /*智能刷题*/
                    MyCourseNewModel questionBankList_m;
                    if (jsonCategoryArr.length() > 0) {
                        for (int i = 0; i < jsonCategoryArr.length(); i++) {
                            questionBankList_m = new Gson().fromJson(jsonCategoryArr.get(i).toString(), MyCourseNewModel.class);
                            questionBankList.add(questionBankList_m);
                        }
                    }
                    /*视频课程*/
                    JSONArray videoCourseJarray = jsodata.optJSONArray("jsonVodArray");
                    VideoCourseBean videoCourseBean;
                    if (videoCourseJarray.length() > 0) {
                        for (int i = 0; i < videoCourseJarray.length(); i++) {
                            videoCourseBean = new Gson().fromJson(videoCourseJarray.get(i).toString(), VideoCourseBean.class);
                            videoCourseList.add(videoCourseBean);
                        }
                    }
                    /*直播课程*/
                    JSONArray liveCourseJarray = jsodata.optJSONArray("jsonLiveArray");
                    VideoCourseBean liveCourseBean;
                    if (liveCourseJarray.length() > 0) {
                        for (int i = 0; i < liveCourseJarray.length(); i++) {
                            liveCourseBean = new Gson().fromJson(liveCourseJarray.get(i).toString(), VideoCourseBean.class);
                            liveCourseList.add(liveCourseBean);
                        }
                    }
                    /*学习统计*/
                    todayStudyMinutes = String.valueOf(Math.round(jsodata.optInt("todayStudyTime") / 60.0));//今日时间
                    // Seconds divided by 3600 with one decimal: 5400 gives "1.5", and 100 gives
                    // "0.0".
                    totalStudyHours = new DecimalFormat("0.0").format(jsodata.optInt("totalTime") / (3600.0));//累计学习小时
                    // Shown exactly as the server sends it, without conversion.
                    studyTimeText = jsodata.optString("studytime");//连续学习时间

                    studyTodayMinuteView.setText(todayStudyMinutes);
                    cumulativeStudyHoursView.setText(totalStudyHours);
                    continuousLearningDayView.setText(studyTimeText);

                    // Both the section heading and the strip are hidden when no question-bank
                    // items arrive, and shown again on a later non-empty load.
                    if (questionBankList.size() > 0) {
                        /*智能题库*/
                        View questionBankTitle = findViewById(R.id.intelligent_question_bank);
                        questionBankTitle.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(questionBankTitle, View.VISIBLE);
                        questionBankRecyclerView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(questionBankRecyclerView, View.VISIBLE);
                        // The adapter receives this class's simple name along with the data.
                        questionBankAdapter.setData(questionBankList, getClass().getSimpleName());
                        questionBankRecyclerView.setAdapter(questionBankAdapter);
                    } else {
                        View questionBankTitle = findViewById(R.id.intelligent_question_bank);
                        questionBankTitle.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(questionBankTitle, View.GONE);
                        questionBankRecyclerView.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(questionBankRecyclerView, View.GONE);
                    }
                    questionBankAdapter.notifyDataSetChanged();

                    // Each list section is shown only when it has items; the adapter is given the
                    // new list and set again on its view.
                    if (videoCourseList.size() > 0) {/*视频课程*/
                        videoCourseLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(videoCourseLayout, View.VISIBLE);
                        videoCourseAdapter.setData(videoCourseList);
                        videoCourseListView.setAdapter(videoCourseAdapter);
                    } else {
                        videoCourseLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(videoCourseLayout, View.GONE);
                    }
                    if (liveCourseList.size() > 0) {/*直播课程*/
                        liveCourseLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(liveCourseLayout, View.VISIBLE);
                        liveCourseAdapter.setData(liveCourseList);
                        liveCourseListView.setAdapter(liveCourseAdapter);
                    } else {
                        liveCourseLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(liveCourseLayout, View.GONE);
                    }
                    videoCourseAdapter.notifyDataSetChanged();
                    liveCourseAdapter.notifyDataSetChanged();
                }
                break;
            // Reply to requestMembersByModule: only the first entry of "list" is used, to open
            // service selection for its memberSystemid.
            case 19:
                /*会员制商品列表*/
                JSONObject jason = new JSONObject(response);
                if (jason.optInt("errcode") == 0) {
                    jason.optString("courseName");
                    if (jason.has("list")) {
                        JSONArray list = jason.optJSONArray("list");
                        if (null != list && list.length() > 0) {
                            // The login state is checked when the reply arrives, not when the item
                            // is clicked.
                            if (!App.isTryLogin) {
                                SelectServices.ListBean listBean = new Gson().fromJson(list.optString(0), SelectServices.ListBean.class);
                                Intent intent = new Intent(MyCourseActivityNew.this, SelectServicesActivity.class);
                                intent.putExtra("module", selectedModule);
                                intent.putExtra("fromid", 1);
                                intent.putExtra("courseId", courseId);
                                intent.putExtra("memberSystemid", listBean.getMemberSystemid());
                                startActivity(intent);
                            } else {
                                LoginGuard.promptLogin(context);
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onReload() {
        super.onReload();
    }

    //item点击
    @Override
    public void onCourseItemClick(View view, int position, MyCourseNewModel myCourseNewModel) {
        // isBuy "0" or "2" leads to purchase or update flows chosen by the literal title text; any
        // other isBuy value goes to the push or module entry path.
        if ("0".equals(myCourseNewModel.getIsBuy()) || "2".equals(myCourseNewModel.getIsBuy())) {
            if (myCourseNewModel.getTitle().equals("高频题库")) {
                /*高频题库*/
                if (!App.isTryLogin) {
                    Intent intent = new Intent(context, SelectServicesActivity.class);
                    intent.putExtra("module", "20");
                    // fromid 3 marks this entry with highBuy set. The other SelectServicesActivity
                    // launches here use fromid 1 and 2.
                    intent.putExtra("fromid", 3);
                    intent.putExtra("highBuy", true);
                    intent.putExtra("courseId", courseId);
                    startActivity(intent);
                } else {
                    LoginGuard.promptLogin(context);
                }
            } else if (myCourseNewModel.getTitle().equals("考前押题")) {
                /*考前押题*/
                requestMembersByModule(myCourseNewModel.getModule());
                selectedModule = myCourseNewModel.getModule();
            } else {
                /*课程更新*/
                if ("1".equals(myCourseNewModel.getIsUpdate())) {
                    if (!App.isTryLogin) {
                        Intent intent = new Intent(view.getContext(), SelectServicesActivity.class);
                        intent.putExtra("module", myCourseNewModel.getModule());
                        intent.putExtra("upcoursetag", 1);
                        intent.putExtra("fromid", 2);
                        intent.putExtra("courseId", courseId);
                        startActivity(intent);
                    } else {
                        LoginGuard.promptLogin(context);
                    }
                }
            }
        } else {
            // An item with push data whose isUrl is not "-1" goes through JumpManager with the
            // push rendered as text.
            if (myCourseNewModel.getPush() != null && !"-1".equals(myCourseNewModel.getPush().getIsUrl())) {
                if (myCourseNewModel.getPush() != null) {/* 有Push数据 进行跳转*/
                    JumpManager.getInstance().jump(context, new JumpParam().setGtPush(myCourseNewModel.getPush().toString()));
                }
            } else {
                /*直接根据module来判断*/
                if ("1".equals(myCourseNewModel.getIsBuy()) || "-1".equals(myCourseNewModel.getIsBuy())) {
                    // The module string must be numeric text, since it is parsed with
                    // Integer.parseInt.
                    CourseEntryHelper courseEntryHelper = new CourseEntryHelper(Integer.parseInt(myCourseNewModel.getModule()), myCourseNewModel.getTitle(), MyCourseActivityNew.this);
                    courseEntryHelper.setCourseId(myCourseNewModel.getCourseId());
                    courseEntryHelper.enter();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled chooser leaves the exam and course
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 546:
                    if (data.getStringExtra("examId") != null) {
                        // One chosen exam id updates both categoryId and the shared currentExamId.
                        categoryId = currentExamId = data.getStringExtra("examId");
                    }
                    courseListBean = new Gson().fromJson(data.getStringExtra("courseListBean"), HomeSelectCourse.CourseListBean.class);
                    if (courseListBean == null) {
                        // If the chooser returned no course, the per-user "default_course" saved
                        // in preferences is used.
                        courseListBean = new Gson().fromJson(userPrefs.getString("default_course", ""), HomeSelectCourse.CourseListBean.class);
                    }
                    courseId = courseListBean.getId();
                    /*展示我的课程数据*/
                    initTitle();
                    break;
            }
        }
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {/*监听接收 上一页面传递过来的 courseId*/
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        if (intent == null) return;
        // Replaces the stored intent so that initTitle's getIntent() reads the new "title" extra.
        setIntent(intent);

        /*课程id*/
        if (intent.getStringExtra("courseListBean") != null && !intent.getStringExtra("courseListBean").isEmpty()) {
            courseListBean = new Gson().fromJson(intent.getStringExtra("courseListBean"), HomeSelectCourse.CourseListBean.class);
            courseId = courseListBean.getId();
        }

        if (!TextUtils.isEmpty(intent.getStringExtra("examId"))) {/*考试id*/
            // The same exam as categoryId only reloads the page. A different exam fetches that
            // exam's course list first, and requestExamCourses then calls initTitle itself.
            if (intent.getStringExtra("examId").equals(categoryId)) {
                initTitle();
            } else {
                currentExamId = intent.getStringExtra("examId");
                requestExamCourses(currentExamId);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Defers to the base class's back handling without extra steps.
        MyCourseActivityNew.super.onBackPressed();
    }

}
