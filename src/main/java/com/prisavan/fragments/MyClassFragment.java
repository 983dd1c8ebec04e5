/*
 * Drives a study-center screen: it works out which exam category and course the user is on, asks
 * the server whether that course may be studied, and then fills in statistics, feature shortcuts
 * and a short live-class list. Control runs as a chain of requests: onResume calls ensureCategory,
 * the purchased-category reply or switchExam loads the exam's courses into tabs, selecting a tab
 * or finishing switchExam calls checkUserPower, and a state of "2" from that check calls
 * loadClassPage, whose success requests the live list. Replies sent through sendRequest come back
 * in onResponseReceived keyed by request code, while switchExam and loadClassPage handle their own
 * replies inline. The selection is shared with the App singleton and MainActivity.defaultCourse,
 * and the chosen category is also saved per user under "default_exam".
 */
package com.prisavan.fragments;

import adapter.VipListAdapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.ViewClickListener;
import util.PrefsHelper;
import util.DateUtils;
import util.TrackingSwitch;
import util.HttpRequestHelper;
import util.LiveEnterAction;
import util.LogUtil;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.DailyPracticeAct;
import com.prisavan.activities.LiveLearningActivity;
import com.prisavan.activities.LiveOrVideoCountActivity;
import com.prisavan.activities.LivePreviewAct;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyOrderActivity;
import com.prisavan.activities.MyVIPCourseActivity;
import com.prisavan.activities.PerformanceReportAct;
import com.prisavan.activities.QuizActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.SignInActivity;
import com.prisavan.activities.StudyHistoryActivity;
import com.prisavan.activities.SubmitRestudyInfoActivity;
import com.prisavan.activities.TestBaseManagementActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.activities.VideoLearningActivity;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.CourseData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LiveListData;
import com.prisavan.view.MyListView;
import com.prisavan.view.RedPointTextView;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.prisavan.view.CategoryPopupWindow;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.growingio.android.sdk.collection.GrowingIO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the current selection in three places that must be kept in step: the fields currentCourse
 * and currentCategory here, App.getInstance().currentCourse and currentCategory, and
 * App.selectedCategory. The last one acts as a one-shot hand-off that switchExam clears once it
 * has been consumed.
 */
public class MyClassFragment extends BaseFragmentNew implements
        View.OnClickListener {
    private View rootView;
    private MyListView liveListView;
    private LiveListData liveListData;
    /**
     * Purchased-category list from the 10086 or 777 reply. It is only replaced when errcode is 0,
     * so after a failed reply it keeps whatever an earlier reply stored, or stays null.
     * showCategoryPopup reads it to decide whether a popup is offered.
     */
    private BuyedCategory categoryData;
    private RedPointTextView livePreviewText, dailyPracticeText,
            signInText;
    private LinearLayout livePreviewLayout, dailyPracticeLayout, signInLayout,
            studyLiveLayout, studyVideoLayout, doExerciseLayout, correctRateLayout, myQuestLayout;// 直播预习、每日一练、签到、直播学习、视频学习
    private TextView liveCountText, vodCountText,
            liveTimeText, vodTimeText, brushNumText, oddDaysText, gotoBuyClassText, gotoBuyCourseText,
            myClassNameText, noNetworkRefreshText, correctRateCountText, correctRateScaleText, myQuestText,
            courseText, shuatiNumText;
    /**
     * Exam id of the last switchExam call. switchExam compares against it to skip a repeat request
     * for the same exam, and the 785 reply uses it to decide whether the live list is shown.
     */
    private String examId;
    public TextView titleText;
    public RelativeLayout titleBar;
    private RelativeLayout noBuyClassLayout, noBuyCourseLayout, dailyPracticeContainer,
            signInContainer, videoStudyContainer, brushQuesContainer, quizContainer;
    private Button studentAnalysisButton;
    // 是否需要签署学习协议
    private boolean needSignAgreement = false;//默认已经签署
    // 考试对象
    private String examState = "", examTitle = "";
    private String courseId, categoryId;
    /**
     * Decides what the goto_buycourse button does. applyPurchaseState maps server states onto it:
     * "0" and "3" give 0 (buy), "4" gives 1 (restudy), "5" gives 2 (unfreeze), "1" gives 3 (sign),
     * and "13" gives 13 (pay balance). State "2" leaves it unchanged.
     */
    private int stateCode = 0;// 状态码
    /**
     * Timestamp in milliseconds used to throttle repeated messages to one per 2000 ms window.
     */
    private long lastToastTime = 0;// 上一次吐司时间
    private TabLayout courseTabLayout;
    /**
     * Courses of the current exam, in tab order. onTabSelected indexes it by tab position, so it
     * must be filled before any tabs are added.
     */
    private List<HomeSelectCourse.CourseListBean> courseList = new ArrayList<>();
    /**
     * Position of the selected tab. The 38194 reply also reads it to repeat the permission check
     * for the same course.
     */
    public int selectedTabIndex = 0;
    /**
     * Course whose features the shortcuts open. While it is null, onClick ignores every view
     * except the title and the network-refresh text.
     */
    private HomeSelectCourse.CourseListBean currentCourse;
    public BuyedCategory.ListBean currentCategory;
    /**
     * Per-user store, since the file name embeds the user id. The "default_exam" entry written by
     * switchExam is therefore never read back under another account.
     */
    private PrefsHelper prefs;// 本地存储
    /**
     * Restudy data from the permission check. Each field is overwritten only when its key appears
     * in a reply, so a reply without the key keeps the value from an earlier check.
     */
    private String restudyMark, restudyId, restudyState;
    private Dialog dialog;
    private VpSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Static, so it is shared by all instances and keeps the activity of the most recently created
     * view. The click handlers use it as their Intent context.
     */
    private static MainActivity mainActivity;
    private LinearLayout tabLinear;
    private VipListAdapter vipListAdapter;
    private RelativeLayout liveEmptyContainer, networkErrorLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the root element of the layout file
        // are not applied against the container.
        rootView = inflater.inflate(R.layout.com_myclass_fragment_layout, null);
        mainActivity = ((MainActivity) getActivity());
        // 初始化本地存储
        prefs = new PrefsHelper(context, "user_" + App.getUser(mainActivity).getUid(), Context.MODE_PRIVATE);
        // initView must run before setListener, because setListener registers listeners on the
        // views that initView looks up.
        initView();// 初始化视图
        setListener();// 设置监听器
        // Records an analytics open event only when the tracking switch is on.
        if (TrackingSwitch.isEnabled()) {
            GrowingIO.getInstance().track("myClass_open");
        }
        return rootView;
    }

    /**
     * 确保有分类
     */
    private void ensureCategory() {
        // With a pending category handed over through App.selectedCategory, the purchased list is
        // fetched first. Its 10086 reply checks that the category is still owned, falling back to
        // the first owned one, and then calls switchExam.
        if (App.selectedCategory != null) {
            loadPurchasedCategories();
            currentCategory = App.selectedCategory;
        } else {
            // Without a pending category, the fixed exam id is loaded. switchExam returns at once
            // when examId already equals it, so repeated resumes do not refetch. The App category
            // set next is read by switchExam's reply handler when it picks the default course.
            switchExam("1183");
            App.getInstance().currentCategory = new BuyedCategory.ListBean();
            App.getInstance().currentCategory.setCategoryId("1183");// 默认分类
            App.getInstance().currentCategory.setTitle("证券一般从业资格考试");
        }
    }


    /**
     * 初始化视图
     */
    private void initView() {
        titleBar = (RelativeLayout) rootView.findViewById(R.id.title_bar);
        titleText = (TextView) rootView.findViewById(R.id.title_bar_name);
        courseText = (TextView) rootView.findViewById(R.id.course_text);
        // 顶部tablayout
        courseTabLayout = (TabLayout) rootView.findViewById(R.id.home_tablayout);
        tabLinear = (LinearLayout) rootView.findViewById(R.id.tablinear);
        // 直播listview
        liveListView = (MyListView) rootView.findViewById(R.id.class_listview_live);
        liveEmptyContainer = (RelativeLayout) rootView.findViewById(R.id.relayout_live);
        // 近期直播人数和视频次数
        liveCountText = (TextView) rootView.findViewById(R.id.live_count_tv);
        liveTimeText = (TextView) rootView.findViewById(R.id.class_live_time);
        vodCountText = (TextView) rootView.findViewById(R.id.vod_count_tv);
        vodTimeText = (TextView) rootView.findViewById(R.id.class_tv_time);
        // 刷题次数
        shuatiNumText = (TextView) rootView.findViewById(R.id.go_shuatinum);
        brushNumText = (TextView) rootView.findViewById(R.id.class_brush_num);
        // 直播预习
        livePreviewLayout = (LinearLayout) rootView.findViewById(R.id.linear_live_preview);
        livePreviewText = (RedPointTextView) rootView.findViewById(R.id.live_preview_text);
        // 每日一练
        dailyPracticeLayout = (LinearLayout) rootView.findViewById(R.id.linear_a_daily_practice);
        // 签到
        signInLayout = (LinearLayout) rootView.findViewById(R.id.sign_in_text);
        if ("cn.manufacturing_cost".equals("cn.pelvefen")) {
            dailyPracticeText = (RedPointTextView) rootView.findViewById(R.id.a_daily_practice_text_ejzj);
            signInText = (RedPointTextView) rootView.findViewById(R.id.sign_in_text_ejzj);
        } else {
            dailyPracticeText = (RedPointTextView) rootView.findViewById(R.id.a_daily_practice_text);
            signInText = (RedPointTextView) rootView.findViewById(R.id.daily_clock_text);
        }
        // 直播学习
        studyLiveLayout = (LinearLayout) rootView.findViewById(R.id.class_study_live);
        // 视频学习
        studyVideoLayout = (LinearLayout) rootView.findViewById(R.id.class_study_video);
        //做题功能区
        doExerciseLayout = (LinearLayout) rootView.findViewById(R.id.class_study_do_exercise);

        // 考期天数
        oddDaysText = (TextView) rootView.findViewById(R.id.odd_days);
        // 查看学习分析
        studentAnalysisButton = (Button) rootView
                .findViewById(R.id.class_student_analysis);
        // 无购买页面
        noBuyClassLayout = (RelativeLayout) rootView.findViewById(R.id.no_buy_class_rl);
        noBuyCourseLayout = (RelativeLayout) rootView.findViewById(R.id.no_buy_course_rl);
        gotoBuyClassText = (TextView) rootView
                .findViewById(R.id.goto_buyclass);
        myClassNameText = (TextView) rootView
                .findViewById(R.id.my_class_name);
        // Shows the exam title from the home-screen selection when present. Otherwise the layout's
        // own text stays.
        if (App.getInstance().homeSelectCourse != null) {
            if (!TextUtils.isEmpty(App.getInstance().homeSelectCourse.getExamTitle()))
                myClassNameText.setText(App.getInstance().homeSelectCourse.getExamTitle());
        }
        gotoBuyCourseText = (TextView) rootView
                .findViewById(R.id.goto_buycourse);
        // 无网络页面
        networkErrorLayout = (RelativeLayout) rootView
                .findViewById(R.id.rl_network);
        noNetworkRefreshText = (TextView) rootView
                .findViewById(R.id.no_network_refresh);

        dailyPracticeContainer = (RelativeLayout) rootView.findViewById(R.id.a_daily_practice_container_ejzj);
        signInContainer = (RelativeLayout) rootView.findViewById(R.id.sign_in_container_ejzj);
        videoStudyContainer = (RelativeLayout) rootView.findViewById(R.id.video_study_container_ejzj);
        brushQuesContainer = (RelativeLayout) rootView.findViewById(R.id.brush_ques_container_ejzj);
        correctRateLayout = (LinearLayout) rootView.findViewById(R.id.correctRate_linear);
        correctRateCountText = (TextView) rootView.findViewById(R.id.correctRate_count_tv);
        correctRateScaleText = (TextView) rootView.findViewById(R.id.class_correctRate_scale);

        myQuestText = (TextView) rootView.findViewById(R.id.myQuest_tv);
        myQuestLayout = (LinearLayout) rootView.findViewById(R.id.myQuest_linear);

        quizContainer = (RelativeLayout) rootView.findViewById(R.id.Q_A_container_ejzj);

        swipeRefreshLayout = (VpSwipeRefreshLayout) rootView
                .findViewById(R.id.swipe_container);
        // 设置刷新颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        // A pull-to-refresh waits 1000 ms and then re-runs the permission check. That check in
        // turn reloads the class page when the course is studyable.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.postDelayed(() -> {
                // 刷新课程信息
                // 更新当前页面的课程列表数据
                if (App.getInstance().currentCourse != null && App.getInstance().currentCategory != null) {
                    checkUserPower(App.getInstance().currentCourse.getId(), App.getInstance().currentCategory.getCategoryId());
                }
                // The spinner is stopped right after the request is sent, not when its reply
                // arrives.
                swipeRefreshLayout.setRefreshing(false);

            }, 1000);
        });
    }

    /**
     * 按考试类型切换首页标题布局
     */
    private void switchTitle(String examId) {
        // Switches between two layout sets. The first hides the live section and the row-style
        // shortcuts and shows the container-style shortcuts, the correct-rate block and the
        // questions block. The other branch does the reverse. The first branch also overwrites the
        // examId field.
        if ("1246".equals("1183") || "1244".equals("1183")
                && "cn.manufacturing_cost".equals("cn.pelvefen")) {
            this.examId = "1183";
            rootView.findViewById(R.id.live_linear).setVisibility(View.GONE);
            studyLiveLayout.setVisibility(View.GONE);
            livePreviewLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.class_live_tv).setVisibility(View.GONE);
            liveListView.setVisibility(View.GONE);
            liveEmptyContainer.setVisibility(View.GONE);
            dailyPracticeLayout.setVisibility(View.GONE);
            signInLayout.setVisibility(View.GONE);
            studyVideoLayout.setVisibility(View.GONE);
            doExerciseLayout.setVisibility(View.GONE);

            correctRateLayout.setVisibility(View.VISIBLE);
            dailyPracticeContainer.setVisibility(View.VISIBLE);
            signInContainer.setVisibility(View.VISIBLE);
            videoStudyContainer.setVisibility(View.VISIBLE);
            brushQuesContainer.setVisibility(View.VISIBLE);
            myQuestText.setVisibility(View.VISIBLE);
            myQuestLayout.setVisibility(View.VISIBLE);
        } else {
            correctRateLayout.setVisibility(View.GONE);
            dailyPracticeContainer.setVisibility(View.GONE);
            signInContainer.setVisibility(View.GONE);
            videoStudyContainer.setVisibility(View.GONE);
            brushQuesContainer.setVisibility(View.GONE);
            myQuestText.setVisibility(View.GONE);
            myQuestLayout.setVisibility(View.GONE);

            studyLiveLayout.setVisibility(View.VISIBLE);
            livePreviewLayout.setVisibility(View.VISIBLE);
            liveListView.setVisibility(View.VISIBLE);
            liveEmptyContainer.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.class_live_tv).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.live_linear).setVisibility(View.VISIBLE);
            dailyPracticeLayout.setVisibility(View.VISIBLE);
            signInLayout.setVisibility(View.VISIBLE);
            studyVideoLayout.setVisibility(View.VISIBLE);
            doExerciseLayout.setVisibility(View.VISIBLE);

        }

    }

    //listener
    private void setListener() {
        // Most views share this fragment's onClick, which dispatches on view id. Only the
        // buy-class text gets its own listener.
        dailyPracticeLayout.setOnClickListener(this);// 每日一练
        signInLayout.setOnClickListener(this);// 签到
        studyVideoLayout.setOnClickListener(this);// 视频学习
        doExerciseLayout.setOnClickListener(this);//做题功能区
        liveCountText.setOnClickListener(this);
        vodCountText.setOnClickListener(this);
        shuatiNumText.setOnClickListener(this);
        titleText.setOnClickListener(this);
        // Opens the course store filtered by category. The id comes from currentCategory, else
        // from the home-screen selection, else an empty string is sent.
        gotoBuyClassText.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                Intent intent = new Intent(mainActivity,VIPCoursesActivity.class);
                if (currentCategory != null && currentCategory.getCategoryId() != null) {
                    intent.putExtra("CateID", currentCategory.getCategoryId());
                } else {
                    if (App.getInstance().homeSelectCourse !=null){
                        intent.putExtra("CateID",String.valueOf( App.getInstance().homeSelectCourse.getCategoryId()));
                    }else {
                        intent.putExtra("CateID","");
                    }
                }
                startActivity(intent);
            }
        });
        gotoBuyCourseText.setOnClickListener(this);
        noNetworkRefreshText.setOnClickListener(this);//网络不好重加载
        livePreviewLayout.setOnClickListener(this);
        studyLiveLayout.setOnClickListener(this);
        studentAnalysisButton.setOnClickListener(this);
        dailyPracticeContainer.setOnClickListener(this);
        signInContainer.setOnClickListener(this);
        videoStudyContainer.setOnClickListener(this);
        brushQuesContainer.setOnClickListener(this);
        correctRateCountText.setOnClickListener(this);
        quizContainer.setOnClickListener(this);

        //tablayout监听
        courseTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {// 选中回调
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {// 没有选中
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {// 选中后回调
                // Keeps the tab position, the fragment's current course and the App's current
                // course in step before issuing the permission check.
                selectedTabIndex = tab.getPosition();
                currentCourse = courseList.get(selectedTabIndex);
                App.getInstance().currentCourse = currentCourse;
                if (currentCategory == null) {
                    currentCategory = new BuyedCategory.ListBean();
                }
                // The category id is forced to the fixed value on every tab selection, whatever
                // category was current before.
                currentCategory.setCategoryId("1183");
                // Any exception while updating MainActivity.defaultCourse is swallowed, so it can
                // never stop the permission request that follows.
                try {
                    MainActivity.defaultCourse.setId(courseList.get(selectedTabIndex).getId(true));
                } catch (Exception ignored) {
                }
                // 请求学习中心的数据
                checkUserPower(courseList.get(selectedTabIndex).getId(true), currentCategory.getCategoryId());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }


    /**
     * Reaches TabLayout's internal strip through reflection on the field named
     * slidingTabIndicator, looked up on the runtime class of the given layout. It then gives every
     * tab view fixed padding and the requested side margins.
     */
    public void setTabSpacing(TabLayout tabLayout, int leftDip, int rightDip) {
        // 拿到tabLayout的mTabStrip属性
        Field mTabStripField = null;
        Class<? extends TabLayout> tabLayoutClass = tabLayout.getClass();
        try {
            // getDeclaredField only sees fields declared on that exact class. For a subclass of
            // TabLayout the lookup fails here, and the stack trace is printed.
            mTabStripField = tabLayoutClass.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        mTabStripField.setAccessible(true);
        LinearLayout mTabStrip = null;
        try {
            mTabStrip = (LinearLayout) mTabStripField.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Converts dip to pixels with the system display metrics and truncates. For example, 10
        // dip at density 3.0 gives 30 px, and at density 1.5 gives 15 px.
        int leftDimensionPixelSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int rightDimensionPixelSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tabView = mTabStrip.getChildAt(i);
            // These padding values are raw pixels, unlike the margins, so their visible size
            // changes with screen density.
            tabView.setPadding(13, 0,13, 0);
            // Weight 1 with WRAP_CONTENT lets tabs share leftover strip width while still sizing
            // to their text.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            layoutParams.leftMargin = leftDimensionPixelSize;
            layoutParams.rightMargin = rightDimensionPixelSize;
            tabView.setLayoutParams(layoutParams);
            tabView.invalidate();
        }
    }

    /**
     * Rebuilds the tabs from courseList and selects either the course named by
     * App.defaultCourseTitle or the first one. Selecting a tab reaches onTabSelected, which starts
     * a permission check for that course.
     */
    public void updateCourseTabs() {
        if (courseTabLayout == null) {// 防止null
            return;
        }
        // The tab row is hidden when there are no courses. In that case the old tabs are left in
        // place, because the rebuild below only runs for a non-empty list.
        if (courseList==null||courseList.size()<1){
            tabLinear.setVisibility(View.GONE);
        }else {
            tabLinear.setVisibility(View.VISIBLE);
        }
        if (courseList != null && courseList.size() > 0) {
            courseTabLayout.removeAllTabs();
            int position = 0;
            for (int i = 0; i < courseList.size(); i++) {
                // 默认选中课程
                if (App.defaultCourseTitle != null && !App.defaultCourseTitle.isEmpty() && App.defaultCourseTitle.equals(courseList.get(i).getTitle(true))) {
                    position = i;
                    //拿到新的课程后 要清空默认选中的 否则可以一直选中的对应课程
                    App.defaultCourseTitle = null;
                }
                courseTabLayout.addTab(courseTabLayout.newTab().setText(courseList.get(i).getShortTitle(true)));
            }
            // getTabAt is safe here because position is always an index below courseList.size(),
            // and one tab was added per course.
            TabLayout.Tab tab = courseTabLayout.getTabAt(position);
            tab.select();
            // Spacing is applied after the tabs exist, because it walks the children of the tab
            // strip.
            setTabSpacing(courseTabLayout,10,10);

        }
    }

    /**
     * Asks the server to restart an expired course at once, without the restudy form. The reply
     * arrives as code 38194, which shows the server message and re-checks permission.
     */
    public void requestFasterRelearn(String courseid) {
        // 发送请求
        HashMap<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("uid", App.getUser(context).getUid());
        stringStringMap.put("sessionid", App.getUser(context).getSessionid());
        stringStringMap.put("courseid", courseid);
        showLoading(false);
        sendRequest(
                App.baseUrl + "/myStudyCenter/fasterRelearn",
                "【我的课程】快速重学课程",
                stringStringMap,
                38194, false, false);
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        // Without a course only the category title and the network retry can act, since every
        // other branch dereferences currentCourse.
        if (currentCourse == null && v.getId() != R.id.title_bar_name
                && v.getId() != R.id.no_network_refresh) {// 防止null
            return;
        }
        // Agreement signing takes priority over every feature. Only the category title bypasses
        // it.
        if (needSignAgreement) {
            if (R.id.title_bar_name != v.getId()) {
                Intent i = new Intent(mainActivity, SignAnAgreementActivity.class);
                i.putExtra("courseId", currentCourse.getId());
                i.putExtra("from", false);
                startActivity(i);
                return;
            }
        }

        // Gives later branches a category id to send. The home-screen selection's category is used
        // when there is one, else the fixed id "10".
        if (currentCategory == null) {
            currentCategory = new BuyedCategory.ListBean();
            if (App.getInstance().homeSelectCourse != null)
                currentCategory.setCategoryId(String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
            else
                currentCategory.setCategoryId("10");
        }
        // Each case opens a feature screen and passes the course id, and the category id where
        // that screen uses it. The row view and its container view for the same feature share one
        // case.
        switch (v.getId()) {
            case R.id.title_bar_name:// 分类选择
                showCategoryPopup();// 显示分类选择popup
                break;
            case R.id.linear_a_daily_practice:// 每日一练
            case R.id.a_daily_practice_container_ejzj:
                Intent intent = new Intent(mainActivity, DailyPracticeAct.class);
                intent.putExtra("courseId", currentCourse.getId());
                startActivity(intent);
                break;
            case R.id.class_study_do_exercise:// 做题功能区
            case R.id.brush_ques_container_ejzj:
                // The question-bank screen needs a non-empty course id. An empty id shows a toast
                // and opens nothing.
                if (currentCourse.getId() != null && !currentCourse.getId().isEmpty()) {
                    Intent intent1 = new Intent(mainActivity, TestBaseManagementActivity.class);
                    intent1.putExtra("courseId", currentCourse.getId());
                    intent1.putExtra("courseName", currentCourse.getTitle());
                    startActivity(intent1);
                } else {
                    showToast("参数错误,请联系客服");
                }
                break;
            case R.id.sign_in_text:// 签到
            case R.id.sign_in_container_ejzj:
                // The sign-in red dot is cleared locally before the screen opens. The next
                // class-page reply may set it again from getIsSignIn.
                signInText.setShow(false);
                Intent siginIntent = new Intent(mainActivity, SignInActivity.class);
                siginIntent.putExtra("categoryId", currentCategory.getCategoryId());
                siginIntent.putExtra("courseId", currentCourse.getId());
                startActivity(siginIntent);
                break;
            case R.id.Q_A_container_ejzj://问答
                //跳转问答界面
                Intent toQuizIntent = new Intent(mainActivity, QuizActivity.class);
                toQuizIntent.putExtra("courseId", currentCourse.getId());
                toQuizIntent.putExtra("CategoryId", currentCategory.getCategoryId());
                startActivity(toQuizIntent);
                break;
            case R.id.video_study_container_ejzj://视频学习
            case R.id.class_study_video:// 视频学习
                Intent videoIntent = new Intent(mainActivity, VideoLearningActivity.class);
                Bundle bundle = new Bundle();
                //传课程信息
                Gson gson = new Gson();
                String courseInfo = gson.toJson(currentCourse);
                bundle.putString("course", courseInfo);
                bundle.putString("categoryId", currentCategory.getCategoryId());
                videoIntent.putExtra("myCourseBundle", bundle);
                startActivity(videoIntent);
                break;
            case R.id.vod_count_tv://往期合集
                // 跳往期合集按钮
                Intent vodIntent = new Intent(mainActivity, LiveOrVideoCountActivity.class);
                vodIntent.putExtra("examid", currentCategory.getCategoryId());
                vodIntent.putExtra("courseId", currentCourse.getId());
                startActivity(vodIntent);
                break;
            case R.id.go_shuatinum:// 跳刷题记录
                startActivity(new Intent(mainActivity, StudyHistoryActivity.class));
                break;
            case R.id.goto_buycourse:// 去购买课程、签署协议、申请重学、申请解冻或支付尾款
                // stateCode holds the result of the last applyPurchaseState. Before any permission
                // check it is 0, so the button opens the store.
                if (stateCode == 0) {// 去购买页面
                    Intent buyIntent = new Intent(mainActivity, VIPCoursesActivity.class);
                    if (currentCategory != null && currentCategory.getCategoryId() != null) {
                        buyIntent.putExtra("CateID", currentCategory.getCategoryId());
                    } else {
                        if (App.getInstance().homeSelectCourse !=null){
                            buyIntent.putExtra("CateID",String.valueOf( App.getInstance().homeSelectCourse.getCategoryId()));
                        }else {
                            buyIntent.putExtra("CateID","");
                        }
                    }
                    startActivity(buyIntent);
                } else if (stateCode == 1) {// 申请重学
                    // With no restudy mark, the literal comparison chooses between the fast
                    // relearn request and the restudy form. The form gets the course title, or the
                    // category title when the course title is empty, plus the fixed category id.
                    if (restudyMark == null || restudyMark.isEmpty()) {
                        if ("1183".equals("1210") || "1183".equals("1016")
                                || "1183".equals("1162")) {
                            requestFasterRelearn(courseId);
                        } else {
                            String coursename;
                            if (currentCourse.getTitle() != null && !currentCourse
                                    .getTitle().isEmpty()) {
                                coursename = currentCourse.getTitle();
                            } else {
                                coursename = currentCategory.getTitle();
                            }
                            startActivity(new Intent(getActivity(), SubmitRestudyInfoActivity.class)
                                    .putExtra("courseId", courseId)
                                    .putExtra("coursetype", "")
                                    .putExtra("coursename", coursename)
                                    .putExtra("validity", "")
                                    .putExtra("id", restudyId)
                                    .putExtra("CategoryID", "1183"));
                        }
                    } else {
                        // A mark of "1" opens the restudy form with the category id from the last
                        // checkUserPower. Any other non-empty mark sends the fast relearn request
                        // instead.
                        if ("1".equals(restudyMark)) {
                            String coursename;
                            if (currentCourse.getTitle() != null && !currentCourse
                                    .getTitle().isEmpty()) {
                                coursename = currentCourse.getTitle();
                            } else {
                                coursename = currentCategory.getTitle();
                            }
                            startActivity(new Intent(getActivity(), SubmitRestudyInfoActivity.class)
                                    .putExtra("courseId", courseId)
                                    .putExtra("coursetype", "")
                                    .putExtra("coursename", coursename)
                                    .putExtra("validity", "")
                                    .putExtra("id", restudyId)
                                    .putExtra("CategoryID", categoryId));
                        } else {
                            //是快速重学的课程 走快速重学接口
                            requestFasterRelearn(courseId);
                        }
                    }
                } else if (stateCode == 2) {// 申请解冻
                    // Opens the VIP course list filtered by state "3".
                    startActivity(new Intent(getActivity(), MyVIPCourseActivity.class)
                            .putExtra("state", "3"));
                } else if (stateCode == 3) {//请签署协议
                    // Uses the fragment's context field rather than mainActivity, and passes the
                    // course id from the last checkUserPower rather than the current tab's id.
                    Intent i = new Intent(context, SignAnAgreementActivity.class);
                    i.putExtra("courseId", courseId);
                    i.putExtra("from", false);
                    context.startActivity(i);
                } else if (stateCode == 13) {//去支付尾款

                    // The confirm action opens the order list so the balance can be paid. A new
                    // dialog is built on every click and kept in the dialog field.
                    dialog = createConfirmDialog(context, "支付尾款", "定金单学习时间已结束\n请支付尾款后继续学习", new ButtonClickListener() {
                        @Override
                        public void OnBtnClick() {
                            openOrderPage();
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.linear_live_preview:// 直播预习
                Intent livePreviewIntent = new Intent(mainActivity,
                        LivePreviewAct.class);
                livePreviewIntent.putExtra("courseId", currentCourse.getId());
                startActivity(livePreviewIntent);
                break;
            case R.id.class_study_live:// 直播学习
                Intent liveLearningIntent = new Intent(mainActivity, LiveLearningActivity.class);
                liveLearningIntent.putExtra("categoryId", currentCategory.getCategoryId());
                liveLearningIntent.putExtra("courseId", currentCourse.getId());
                startActivity(liveLearningIntent);
                break;
            case R.id.live_count_tv:// 近期直播
                Intent intent1 = new Intent(mainActivity, LiveOrVideoCountActivity.class);
                intent1.putExtra("examid", currentCategory.getCategoryId());
                intent1.putExtra("courseId", currentCourse.getId());
                intent1.putExtra("isFromLivePage", true);
                startActivity(intent1);
                break;
            case R.id.class_student_analysis:// 查看学习分析
                Intent intent3 = new Intent(mainActivity, PerformanceReportAct.class);
                intent3.putExtra("courseId", currentCourse.getId());
                intent3.putExtra("CategoryId", currentCategory.getCategoryId());
                intent3.putExtra("titlename", studentAnalysisButton.getText());
                startActivity(intent3);
                break;
            case R.id.correctRate_count_tv://正确率
                Intent scoreIntent = new Intent(mainActivity, PerformanceReportAct.class);
                scoreIntent.putExtra("courseId", currentCourse.getId());
                scoreIntent.putExtra("CategoryId", currentCategory.getCategoryId());
                scoreIntent.putExtra("titlename", correctRateCountText.getText());
                startActivity(scoreIntent);
                break;
            case R.id.no_network_refresh:// 网络不好刷新
                ensureCategory();
                break;
        }
    }

    /**
     * Opens the order list with no extras.
     */
    private void openOrderPage() {
        Intent openQuesIntent = new Intent(context, MyOrderActivity.class);
        startActivity(openQuesIntent);
    }

    /**
     * 创建确认弹框
     *
     */
    private Dialog createConfirmDialog(Context ctx,String confirmText,String contentText,final ButtonClickListener btnClickListener) {
        // Builds a full-width, centred, untitled dialog on act_trylogin_dialog. The caller
        // supplies the confirm-button label and the body text.
        final Dialog dialog = new Dialog(ctx, R.style.dialog_style);
        //设置对话框加载的布局文件
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.act_trylogin_dialog, null);
        Window window = dialog.getWindow();//得到对话框的窗口，能在这个窗口上添加view。
        window.setGravity(Gravity.CENTER);//设置对话框在窗口中的位置，另外的可以设置left等。
        // A window feature has to be requested before setContentView, which is why content is
        // attached only at the end of this method.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题，也可以在别的地方设置
        // A transparent decor with zero padding lets the MATCH_PARENT width set below reach the
        // screen edges.
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);//设置周边的背景色为透明，这样才不会影响我们设置的左右的偏移等等。
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp); //设置宽高

        TextView contentText_TV = contentView.findViewById(R.id.content_tv);
        TextView leave_TV = contentView.findViewById(R.id.sevaluate_leave);
        TextView commit_TV = contentView.findViewById(R.id.evaluate_evaluate);
        contentText_TV.setText(contentText);
        commit_TV.setText(confirmText);
        // Cancel only dismisses. The confirm button calls the listener but does not dismiss, so
        // closing the dialog after confirming is left to the listener or the user.
        leave_TV.setOnClickListener(new View.OnClickListener() {  //取消按钮
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        commit_TV.setOnClickListener(new View.OnClickListener() {  //确认按钮
            @Override
            public void onClick(View v) {
                if (btnClickListener != null) {
                    btnClickListener.OnBtnClick();
                }
            }
        });
        dialog.setContentView(contentView);//设置加载进对话框

        return dialog;
    }

    // 点击回调接口
    public interface ButtonClickListener {
        void OnBtnClick();
    }

    /**
     * 显示/隐藏无网络布局，为true时隐藏
     */
    private void setNetworkErrorVisible(boolean flag) {
        // The flag is inverted: true hides the no-network layout and false shows it. Successful
        // replies pass true, and onRequestFailed passes false.
        if (flag)
            networkErrorLayout.setVisibility(View.GONE);
        else
            networkErrorLayout.setVisibility(View.VISIBLE);
    }


    /**
     * 显示分类选择popup
     */
    private void showCategoryPopup() {
        // A popup is only offered when at least two categories are owned, which matches the 777
        // reply showing the pull-down arrow only in that case.
        if (categoryData == null || categoryData.getList() == null || categoryData.getList().size() == 0 || categoryData.getList().size() == 1) {
            return;
        }
        CategoryPopupWindow popupWindow = new CategoryPopupWindow(categoryData.getList(),
                currentCategory, mainActivity);
        popupWindow.showAsDropDown(titleBar);
        // The arrow points up while the popup is open and is switched back by the dismiss
        // listener.
        setTitleArrow(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // popwindow消失监听
            @Override
            public void onDismiss() {
                // 更换title_bar右侧箭头图片
                setTitleArrow(false);
            }
        });
    }


    /**
     * 设置标题箭头
     * @param isPull 是否下拉
     */
    public void setTitleArrow(boolean isPull) {
        // setCompoundDrawables draws with the drawable's bounds, so bounds are set from its
        // minimum size first. Without them the icon would have zero size.
        if (isPull) {// 下拉
            Drawable left = getResources().getDrawable(R.mipmap.tab_icon_pullup);
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            titleText.setCompoundDrawables(null, null, left, null);
        } else {
            Drawable left = getResources().getDrawable(R.mipmap.tab_icon_pulldown);
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            titleText.setCompoundDrawables(null, null, left, null);
        }
    }

    // 加载有哪些课程（商品）
    public void loadPurchasedCategories() {
        // Fetches the categories the user has bought. showAll is sent as "1" and the market comes
        // from App.market.
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getUser(context).getUid());
        map.put("sessionid", App.getUser(context).getSessionid());
        map.put("market", App.market);
        map.put("showAll", "1");
        showLoading(false);
        // Reply code 10086 is handled in onResponseReceived, which picks the category and then
        // calls switchExam.
        sendRequest(
                App.baseUrl + "/class/getMyCategoryList",
                "【班级】获取购买过商品的考试", map, 10086,
                false, false);
    }

    /**
     * 检查用户权限
     */
    public void checkUserPower(String courseid, String categoryId) {
        // Stores the ids so that later steps use the same pair: applyPurchaseState's loadClassPage
        // call and the restudy and agreement buttons.
        this.courseId = courseid;
        this.categoryId = categoryId;
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getUser(context).getUid());
        map.put("sessionid", App.getUser(context).getSessionid());
        map.put("courseid", courseid);
        map.put("categoryId", categoryId);
        showLoading(false);
        // The reply, code 38184, updates examState and the restudy fields. The visible state is
        // applied only when the reply has a state key.
        sendRequest(App.baseUrl + "/myStudyCenter/checkUserPower",
                "【新官网学习中心】检查用户权限",
                map, 38184, false, false);
    }

    /**
     * 加载班级页面数据
     */
    public void loadClassPage(String courseId, String categoryId) {
        // The question-bank shortcut is shown in container form for the matched category and in
        // row form otherwise, before the page data has arrived.
        if ("1246".equals(categoryId)
                || ("1244".equals(categoryId)
                && "cn.manufacturing_cost".equals("cn.pelvefen"))) {
            doExerciseLayout.setVisibility(View.GONE);//子布局刷题功能按钮隐藏
            brushQuesContainer.setVisibility(View.VISIBLE);//刷题功能按钮显示
        } else {
            doExerciseLayout.setVisibility(View.VISIBLE);//子布局刷题功能按钮显示
            brushQuesContainer.setVisibility(View.GONE);//刷题功能按钮隐藏
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getUser(context).getUid());
        map.put("sessionid", App.getUser(context).getSessionid());
        map.put("market", App.market);
        map.put("categoryId", categoryId);
        map.put("courseId", courseId);
        showLoading(false);
        // Unlike sendRequest, this reply is handled inline. On success it fills the visibility
        // switches and red dots, the statistics and the agreement flag, and then requests the live
        // list for the fixed category id.
        HttpRequestHelper.request(context, requestTag,
                App.baseUrl + "/class/getClassPageData",
                "【班级】获取班级页面数据", map, response -> {
                    try {
                        JSONObject object = new JSONObject(response);
                        // optInt returns 0 when errcode is missing, so a reply without the key is
                        // treated as a success.
                        int errCode = object.optInt("errcode");
                        if (errCode == 0) {
                            // The whole reply object is mapped onto CourseData. Accuracy is parsed
                            // as a double, formatted by DateUtils.formatNumber and suffixed with
                            // "%", so a non-numeric accuracy throws NumberFormatException, which
                            // this catch does not handle.
                            CourseData courseData = new Gson().fromJson(object.toString(), CourseData.class);
                            if (courseData != null) {
                                applyCourseData(courseData, categoryId);
                                updateStatsViews(DateUtils.formatNumber(Double.valueOf(Double.parseDouble(courseData.getAccuracy())))+"%", courseData.getShuatiCount(),
                                        courseData.getLiveTimeLength(), courseData.getVodTimeLength());
                            }
                            // 是否需要签署协议
                            if ("1".equals(courseData.getIsSignAgreetment())) {
                                // Anything other than "1", including a missing value, clears the
                                // agreement requirement.
                                needSignAgreement = true;
                            } else {
                                needSignAgreement = false;
                            }
                            //切换考试更新直播数据
                            requestLiveList("1183");
                        } else {
                            LogUtil.log("VolleyHttpUtil",
                                    object.optString("errmsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    //网络不好
                    BaseActivity.showNetworkError(context);
                });

    }

    /**
     * 切换考试(适用于选择考试和选择班级)
     */
    public void switchExam(String examId) {
        // Repeated calls for the exam already loaded return without a request. Since examId is set
        // before the reply arrives, a failed request also blocks retries for the same id.
        if (examId.equals(this.examId)) {
            return;
        }
        this.examId = examId;
        // 更新考试
        switchTitle(examId);
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.getUser(context).getSessionid());
        map.put("examId", examId);
        map.put("uid", App.getUser(context).getUid());
        map.put("type", "2");
        HttpRequestHelper.request(context, requestTag, App.baseUrl
                        + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表", map, response -> {
                    // Loading is dismissed first, whatever the reply holds.
                    dismissLoading();
                    JSONObject object = null;
                    try {
                        object = new JSONObject(response);
                        int errCode = object.optInt("errcode");
                        // The title is read even on error, and courseList is emptied before
                        // errcode is checked. A failed reply therefore leaves an empty list, while
                        // the old tabs stay on screen.
                        examTitle = object.optString("examTitle");
                        courseList.clear();
                        if (errCode == 0) {
                            HomeSelectCourse data = new Gson().fromJson(object.toString(), HomeSelectCourse.class);
                            // The exam title is posted through the inherited handler instead of
                            // being set straight away.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    titleText.setText(examTitle);
                                }
                            });
                            //切换成新考试，清除旧数据
                            if (App.selectedCategory != null) {
                                BuyedCategory.ListBean categery = new BuyedCategory.ListBean();
                                categery.setCategoryId(examId);
                                categery.setTitle(examTitle);
                                categery.setVipCourseId(App.selectedCategory.getVipCourseId());
                                App.getInstance().currentCategory = categery;
                                currentCategory = categery;
                                //将App.selectedCategory置空
                                App.selectedCategory = null;
                            }
                            // Removing the arrow and the click listener means the category popup
                            // cannot be opened from the title after a successful course-list
                            // reply.
                            titleText.setCompoundDrawables(null, null, null, null);
                            titleText.setOnClickListener(null);
                            // An empty courseList array only hides the tab row. No course is
                            // selected and no permission check is made.
                            if (object.getJSONArray("courseList").length() == 0) {
                                updateCourseTabs();
                            } else {
                                // courseList is assigned before updateCourseTabs because adding
                                // and selecting tabs reaches onTabSelected, which indexes this
                                // list.
                                courseList = data.getCourseList();
                                updateCourseTabs();
                                // A bought vipCourseId selects the course with that id. If none
                                // matches, currentCourse keeps its value from before this call.
                                // Without a vipCourseId the first course is used.
                                if (!App.getInstance().currentCategory.isEmptyVipCourseId()) {// 购买商品默认选中课程
                                    for (int i = 0; i < courseList.size(); i++) {
                                        // The comparison calls equals on the App category's
                                        // vipCourseId, which the check above requires to be
                                        // non-empty.
                                        if (App.getInstance().currentCategory.getVipCourseId().equals(courseList.get(i).getId())) {// 默认选中购买的课程
                                            App.getInstance().currentCourse = courseList.get(i);
                                            currentCourse = App.getInstance().currentCourse;
                                            break;
                                        }
                                    }
                                } else {
                                    // 有课程就默认选中第一个
                                    currentCourse = App.getInstance().currentCourse = courseList.get(0);
                                }
                                // Keeps MainActivity's default course in step with the course
                                // chosen here.
                                MainActivity.defaultCourse.setId(currentCourse.getId());
                                // 加入默认考试
                                currentCategory.setHomeCourseList(courseList);
                                // The category, with its course list attached, is saved as JSON
                                // under "default_exam", which the 777 reply reads back. After that
                                // a permission check is issued for the chosen course and this exam
                                // id.
                                PrefsHelper.PrefsEditor editor = prefs.edit();
                                editor.putString("default_exam", new Gson().toJson(currentCategory));
                                editor.apply();
                                //判断用户课程给出提示和权限
                                checkUserPower(currentCourse.getId(), examId);
                            }
                        } else {
                            LogUtil.log("VolleyHttpUtil",
                                    object.optString("errmsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    //网络不好
                    BaseActivity.showNetworkError(context);
                });
    }

    /**
     * 请求直播列表
     */
    public void requestLiveList(String categoryId) {
        // Requests the live classes for a category and the current course. State "3" and pagesize
        // "2" are sent as fixed values.
        HashMap<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("uid", App.getUser(context).getUid());
        stringStringMap.put("sessionid", App.getUser(context).getSessionid());
        stringStringMap.put("categoryid", categoryId);
        // currentCourse must be set here, because its id is read without a null check.
        stringStringMap.put("courseid", currentCourse.getId());
        stringStringMap.put("State", "3");
        stringStringMap.put("pagesize", "2");
        // The reply, code 785, is rendered by showLiveList.
        sendRequest(
                App.baseUrl + "/live/getlivelist",
                "【直播】获取直播正式课列表", stringStringMap, 785, false, false);
    }

    /**
     * 处理加载班级页面请求返回
     */
    @SuppressLint("SetTextI18n")
    private void applyCourseData(CourseData courseData, String categoryId) {
        //考期天数
        oddDaysText.setText(courseData.getExamDay());
        // The not-bought overlay follows isBuy: "0" shows it, and any other value, including null,
        // hides it.
        if ("0".equals(courseData.getIsBuy())) {
            noBuyCourseLayout.setVisibility(View.VISIBLE);
        } else {
            noBuyCourseLayout.setVisibility(View.GONE);
        }
        // For the matched category, daily practice and sign-in appear in container form and live
        // preview is hidden. Otherwise the row forms follow their server switches and the
        // containers are hidden. In both forms a switch of "0" hides the item.
        if ("1246".equals(categoryId)
                || ("1244".equals(categoryId)
                && "cn.manufacturing_cost".equals("cn.pelvefen"))) {
            livePreviewLayout.setVisibility(View.GONE);
            //每日一练
            if ("0".equals(courseData.getIsShowDayExam())) {
                dailyPracticeContainer.setVisibility(View.GONE);
            } else {
                dailyPracticeContainer.setVisibility(View.VISIBLE);
            }
            //签到配置
            if ("0".equals(courseData.getIsShowSignIn())) {
                signInContainer.setVisibility(View.GONE);
            } else {
                signInContainer.setVisibility(View.VISIBLE);
            }
        } else {
            dailyPracticeContainer.setVisibility(View.GONE);
            signInContainer.setVisibility(View.GONE);
            //直播预习
            if ("0".equals(courseData.getIsShowLiveYx())) {
                livePreviewLayout.setVisibility(View.GONE);
            } else {
                livePreviewLayout.setVisibility(View.VISIBLE);
            }
            //每日一练
            if ("0".equals(courseData.getIsShowDayExam())) {
                dailyPracticeLayout.setVisibility(View.GONE);
            } else {
                dailyPracticeLayout.setVisibility(View.VISIBLE);
            }
            //签到配置
            if ("0".equals(courseData.getIsShowSignIn())) {
                signInLayout.setVisibility(View.GONE);
            } else {
                signInLayout.setVisibility(View.VISIBLE);
            }
        }

        if ("0".equals(courseData.getIsBuy())) {
            noBuyCourseLayout.setVisibility(View.VISIBLE);
        } else {
            noBuyCourseLayout.setVisibility(View.GONE);
        }
        //直播是否有预习内容提示
        if ("1".equals(courseData.getIsStudyLiveYx())) {
            // A red dot means the item has not been done yet. "1" hides it, and any other value,
            // including null, shows it. The daily-practice and sign-in dots follow the same rule.
            livePreviewText.setShow(false);
        } else {
            livePreviewText.setShow(true);
        }

        if ("1".equals(courseData.getIsStudyDayExam())) {
            dailyPracticeText.setShow(false);
        } else {
            dailyPracticeText.setShow(true);
        }
        //签到提示
        if ("1".equals(courseData.getIsSignIn())) {
            signInText.setShow(false);
        } else {
            signInText.setShow(true);
        }
    }

    /**
     * 更新统计信息
     */
    private void updateStatsViews(String correctRate, String brushCount,
                                  String liveTime, String videoTime) {
        // Receives the formatted rate and the raw count and duration strings. Durations are in
        // seconds and are formatted by formatDuration.
        correctRateScaleText.setText(correctRate);
        // For example, a count of "25" shows as 25 followed by the question unit.
        brushNumText.setText(brushCount + "道题");
        liveTimeText.setText(formatDuration(liveTime));
        vodTimeText.setText(formatDuration(videoTime));
    }

    /**
     * 将直播时间格式化成时分秒
     *
     * @param time 秒
     */
    public static String formatDuration(String time) {
        // Splits a count of seconds into hours, minutes within the hour and seconds within the
        // minute. A null or non-numeric string throws from Integer.valueOf.
        int value = Integer.valueOf(time).intValue();
        int second = value;
        // For example, 3725 gives minute (3725/60)%60 = 62%60 = 2 and hour 3725/3600 = 1, and
        // second becomes 3725%60 = 5 below.
        int minute = second/60 % 60;
        int hour = second/3600;
        second = second % 60;
        second = second % 60;
        // Every branch gives the same shape: with hour 0 only minutes and seconds are shown, or
        // seconds alone when minute is 0. So 45 gives 45 seconds, 125 gives 2 minutes 5 seconds,
        // 3725 gives 1 hour 2 minutes 5 seconds, and 3605 keeps the zero minute.
        if (minute < 1){
            if (hour == 0){
                return second + "秒";
            }else{
                return hour + "时" + minute + "分" + second + "秒";
            }
        } else if (minute >= 1 && minute < 10){
            if (hour == 0){
                return minute + "分" + second + "秒";
            }else{
                return hour + "时" + minute + "分" + second + "秒";
            }
        } else {
            if (hour == 0){
                return minute + "分" + second + "秒";
            }else{
                return hour + "时" + minute + "分" + second + "秒";
            }
        }
    }

    @Override
    protected void onRequestFailed(int requestCode) {
        super.onRequestFailed(requestCode);
        // A failed request shows the no-network layout, whose retry text calls ensureCategory.
        setNetworkErrorVisible(false);
        dismissLoading();
    }

    @Override
    protected void onResponseReceived(JSONObject response, int requestCode) throws Exception {
        // Replies from sendRequest are dispatched by the request code given when each was sent.
        // 10086 is the purchased list from loadPurchasedCategories, 38184 the permission check,
        // 38194 fast relearn and 785 the live list.
        switch (requestCode) {
            // Hides the no-network layout, checks that the pending category is among those bought,
            // and falls back to the first bought one. It then loads that category's exam through
            // switchExam.
            case 10086:
                setNetworkErrorVisible(true);
                dismissLoading();
                int errCode = response.optInt("errcode");
                if (0 == errCode) {
                    categoryData = new Gson().fromJson(response.toString(), BuyedCategory.class);
                }
                // Relies on categoryData being set. After a failed first reply it is still null.
                // The loop below also assumes App.selectedCategory is non-null, which
                // ensureCategory guaranteed when it sent this request.
                if (categoryData.getList().size() != 0) {
                    noBuyClassLayout.setVisibility(View.GONE);
                    boolean isHasID = false;
                    for (int i = 0; i < categoryData.getList().size(); i++) {//是否购买当前分类的数据
                        if (TextUtils.equals(categoryData.getList().get(i).getCategoryId(), App.selectedCategory.getCategoryId())) {
                            isHasID = true;
                            break;
                        }
                    }
                    // When the pending category is not owned, the first owned one becomes the
                    // pending category, so switchExam loads it.
                    if (isHasID == false) {
                        App.selectedCategory = categoryData.getList().get(0);
                    }
                } else {
                    noBuyClassLayout.setVisibility(View.VISIBLE);
                }
                //加载课程
                switchExam(App.selectedCategory.getCategoryId());
                break;
            // Restores the saved category if it is still owned, otherwise uses the first owned
            // one, loads its exam and shows its title.
            case 777:
                setNetworkErrorVisible(true);
                dismissLoading();
                int errCode2 = response.optInt("errcode");
                if (0 == errCode2) {
                    categoryData = new Gson().fromJson(response.toString(), BuyedCategory.class);
                }
                if (categoryData.getList().size() == 0) {
                    noBuyClassLayout.setVisibility(View.VISIBLE);
                } else {
                    // The pull-down arrow is shown only when there is more than one category to
                    // choose from.
                    if (categoryData.getList().size() == 1) {
                        titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    } else {
                        titleText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                context.getResources()
                                        .getDrawable(R.mipmap.tab_icon_pulldown), null);
                    }

                    noBuyClassLayout.setVisibility(View.GONE);
                    // "0" is the default returned when nothing has been saved, so it marks a first
                    // run for this user.
                    if (!"0".equals(prefs.getString("default_exam", "0"))) {
                        // 选择分类
                        String json = prefs.getString("default_exam", "0");
                        currentCategory = App.getInstance().currentCategory = new Gson().fromJson(json, BuyedCategory.ListBean.class);
                        boolean isHasID = false;
                        for (int i = 0; i < categoryData.getList().size(); i++) {
                            if (TextUtils.equals(categoryData.getList().get(i).getCategoryId(), currentCategory.getCategoryId())) {
                                isHasID = true;
                                break;
                            }
                        }
                        // When the saved category is no longer owned, the fragment and
                        // App.selectedCategory switch to the first owned one.
                        // App.getInstance().currentCategory still holds the saved one.
                        if (isHasID == false) {
                            App.selectedCategory = currentCategory = categoryData.getList().get(0);
                        }
                    } else {
                        // The first owned category is used when nothing has been saved.
                        currentCategory = App.getInstance().currentCategory = categoryData.getList().get(0);
                    }
                    // 更新考试
                    switchExam(currentCategory.getCategoryId());
                    // The title is set from currentCategory when the posted runnable runs, so a
                    // later change to that field before then is what gets shown.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            titleText.setText(currentCategory.getTitle());
                        }
                    });
                }
                break;
            //检查用户权限
            case 38184:
                dismissLoading();
                int errCode3 = response.optInt("errcode");
                if (0 == errCode3) {
                    // The visible state is only applied when the reply carries a state. Otherwise
                    // the overlay and stateCode stay as the last check left them.
                    if (response.has("state")) {
                        examState = response.optString("state");
                        applyPurchaseState();
                    }
                    // These fields feed the restudy branch of the goto_buycourse button.
                    if (response.has("id")) {
                        restudyId = response.optString("id");
                    }
                    if (response.has("CXMark")) {
                        restudyMark = response.optString("CXMark");
                    }
                    if (response.has("CXState")) {
                        restudyState = response.optString("CXState");
                    }
                }
                break;

            //快速重学
            case 38194:
                // The server message is shown whether or not fast relearn succeeded.
                dismissLoading();
                int errCode4 = response.optInt("errcode");
                if (0 == errCode4) {
                    showToast(response.optString("errmsg"));

                    // On success the permission check is repeated for the selected tab's course
                    // with the fixed category id, so a course that has become studyable loads its
                    // page.
                    checkUserPower(courseList.get(selectedTabIndex).getId(true), "1183");
                } else {
                    showToast(response.optString("errmsg"));
                }

                break;
            // errCode4 is reused from the 38194 case. The list is shown unless the current exam
            // matches the same condition that hides the live section.
            case 785://直播正式课列表
                dismissLoading();
                errCode4 = response.optInt("errcode");
                if (0 == errCode4) {
                    liveListData = new Gson().fromJson(response.toString(),
                            LiveListData.class);
                    // When this condition holds the parsed list is kept in liveListData but not
                    // shown.
                    if (!("1246".equals(examId) ||
                            ("1244".equals(examId) && "cn.manufacturing_cost".equals("cn.pelvefen")))) {
                        showLiveList(liveListData);
                    }
                }
                break;
        }

    }

    /**
     * 处理检查用户权限返回
     */
    private void applyPurchaseState() {
        // An empty or missing state shows a message at most once per 2000 ms and changes nothing
        // else.
        if (examState == null || examState.isEmpty()) {
            if (System.currentTimeMillis() - lastToastTime > 2000) {
                showMessage("异常情况，详情请咨询您的私人学习顾问");
                lastToastTime = System.currentTimeMillis();
            }
            return;
        }
        // Maps the server state to stateCode, the overlay and the button label. Only "2" loads the
        // class page, using the ids stored by checkUserPower.
        switch (examState) {
            case "0":// 未购买课程
                // States "0" and "3" both lead to the store through stateCode 0.
                stateCode = 0;
                courseText.setText("你还未购买此课程哦~");
                noBuyCourseLayout.setVisibility(View.VISIBLE);
                gotoBuyCourseText.setText("去选课");
                break;
            case "1":// 未签署协议
                // For states "1", "3", "4", "5" and the default, the explanatory text is only
                // rewritten when more than 2000 ms have passed since the last update. For example,
                // a second reply 1500 ms later leaves the earlier text in place.
                stateCode = 3;
                noBuyCourseLayout.setVisibility(View.VISIBLE);
                gotoBuyCourseText.setText("立即签署");
                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    lastToastTime = System.currentTimeMillis();
                    courseText.setText("您还未签署相关协议，请签署后再来学习~");
                }
                break;
            case "3":// 课程失效
                stateCode = 0;
                gotoBuyCourseText.setText("去选课");
                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    lastToastTime = System.currentTimeMillis();
                    courseText.setText("课程失效，请购买后重新进入~");
                }
                noBuyCourseLayout.setVisibility(View.VISIBLE);
                break;
            case "2":// 正常学习课程
                noBuyCourseLayout.setVisibility(View.GONE);
                // The class page is loaded only here, so the statistics and shortcuts are
                // refreshed only for a studyable course.
                loadClassPage(courseId, categoryId);
                break;
            case "4":// 课程已过期
                noBuyCourseLayout.setVisibility(View.VISIBLE);
                // An expired course gets the restudy action. The restudy fields from the same
                // reply choose between the form and fast relearn.
                stateCode = 1;
                gotoBuyCourseText.setText("申请重学");
                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    lastToastTime = System.currentTimeMillis();
                    courseText.setText("课程已过期，申请重学通过后方可继续学习~");
                }
                break;
            case "5":// 课程已冻结
                noBuyCourseLayout.setVisibility(View.VISIBLE);
                // A frozen course gets the unfreeze action, which opens the course list filtered
                // by state "3".
                stateCode = 2;
                gotoBuyCourseText.setText("申请解冻");
                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    lastToastTime = System.currentTimeMillis();
                    courseText.setText("课程已冻结，解除冻结后方可继续学习~");
                }
                break;
            case "13":
                // State "13" changes no explanatory text and turns the button into the
                // balance-payment dialog.
                stateCode = 13;
                noBuyCourseLayout.setVisibility(View.VISIBLE);
                gotoBuyCourseText.setText("支付尾款");
                break;
            default:
                // An unknown state leaves stateCode and the overlay as they were and only updates
                // the text.
                if (System.currentTimeMillis() - lastToastTime > 2000) {
                    lastToastTime = System.currentTimeMillis();
                    courseText.setText("未知异常，详情请咨询您的私人学习顾问~");
                }
                break;
        }
    }

    @Override
    protected void onRequestComplete(int requestCode) {
        // Every request ends by dismissing the loading indicator, even when its case already did
        // so.
        dismissLoading();

    }

    @Override
    protected void onRequestError(int requestCode, int state, String errmsg) {
        // The base class handles the error first, and then loading is dismissed.
        super.onRequestError(requestCode, state, errmsg);
        dismissLoading();
    }


    /**
     * Builds a new adapter for each reply and registers the empty container as the empty view, so
     * that container shows when the list has no items.
     */
    private void showLiveList(LiveListData vipData) {
        vipListAdapter = new VipListAdapter(context, vipData.getVip_list());
        liveListView.setAdapter(vipListAdapter);
        liveListView.setEmptyView(liveEmptyContainer);
        liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps read the channel number, type, course id and course name from the adapter
                // item at the tapped position and start the live-entry flow with the hosting
                // activity.
                new LiveEnterAction((BaseActivity) getActivity(),vipListAdapter.getLiveItem(position).getChannelNumber(),vipListAdapter.getLiveItem(position).getType(),vipListAdapter.getLiveItem(position).getCourseId(),vipListAdapter.getLiveItem(position).getCourseName()).start();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // ensureCategory runs on every resume, so returning to the screen after choosing a
        // category elsewhere picks up App.selectedCategory.
        ensureCategory();
        // Also re-checks permission straight away for the course already shown, so a state changed
        // in another screen, such as after signing, is reflected without waiting for switchExam.
        if (currentCourse != null && currentCategory != null) {
            checkUserPower(currentCourse.getId(), currentCategory.getCategoryId());
        }
    }
}
