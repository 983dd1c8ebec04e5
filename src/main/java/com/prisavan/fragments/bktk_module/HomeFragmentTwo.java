/*
 * Runs the home screen for the currently selected course. onCreateView reads the course and
 * category from the App singleton and calls loadHomeData, whose response parseHomeData turns into
 * top banners, cached middle ads, study statistics and the check-in cards. Banner rendering is
 * deferred to message 10001 on handler, and handleMessage runs the carousel with message 10000
 * every carouselInterval ms. Tapping a study card posts the daily-exam request, whose
 * ExamPaperListener opens QuestionAct with request code 3, and onActivityResult reloads on return.
 * firstLoad is shared by the pull-to-refresh path, the offline path, the success path and the
 * error path, and App.refreshMiddleAd with App admData carries middle ads between loads.
 */
package com.prisavan.fragments.bktk_module;

import adapter.BannerAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import settings.AppSettings;

import util.DisplayUtils;
import util.DensityUtil2;
import util.HttpRequestHelper;
import util.JumpManager;
import util.ListUtils;
import util.NetworkUtils;
import util.PrefsHelper;

import dialog.CustomDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.AppConstants;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.FeaturedCourseActivity;
import com.prisavan.activities.HeadmasterActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.module2.LearningReportBKQuetionActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.TeacherInfo;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.question.QuestionAct;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;
import com.prisavan.view.CustomToast;
import com.prisavan.view.HomePageViewImageView;
import com.prisavan.view.ViewPagerIndicatorADM;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragmentTwo extends BaseFragmentNew implements View.OnClickListener {
    private LinearLayout assessmentLayout, registerQuestionsLayout, materialsLayout, vipFeaturedLayout;

    private RelativeLayout bannerLayout, networkErrorLayout;
    private LinearLayout indexContainer;
    private MyViewPager topBannerPager;
    private ImageView customerServiceIv;
    private TextView startRewritingTv, totalNumTv;
    private TextView accuracyTv, studyNumberTv, checkInTv, courseNameTv, studyStatusTv;
    private VpSwipeRefreshLayout swipeRefresh;
    private LinearLayout layoutOne,layoutTwo,layoutThree;
    private View rootView;
    private BannerAdapter bannerAdapter;
    /**
     * Raw pager position of the last selected page, not reduced modulo the banner count, so
     * onPageSelected can disable the dot it enabled before.
     */
    private int bannerIndex;
    private boolean firstLoad = true;
    /**
     * courseId and categoryId are copied from App once in onCreateView and then sent with every
     * home-data and daily-exam request.
     */
    private String courseId = "";
    private String categoryId = "";
    private String topAdType, middleAdType;
    /**
     * paperId, isStudy and miniOriginId are overwritten by each parsed home response and read
     * later by click handlers and the exam callback.
     */
    private String paperId, isStudy, miniOriginId;
    private TeacherInfo teacherInfo;
    private String totalNum, accuracy;
    private HomeFragmentTwo.ExamPaperListener examPaperListener;
    private MainActivity mainActivity;
    private PrefsHelper userPrefs;//用户配置
    /**AM页开始*/
    private FrameLayout admLayout;
    private MyViewPager admPager;
    private ViewPagerIndicatorADM admIndicator;
    /**
     * When this list is non-empty, a top banner is kept only if topAdType is "0". When it is
     * empty, every top banner with an image is kept.
     */
    private List<ViewPagerBanner> bannerItems = new ArrayList<>();
    /**
     * Plays the same role for middle ads that bannerItems plays for top banners, with middleAdType
     * as the deciding value.
     */
    private ArrayList<ADMData.ListBean> admItems = new ArrayList<>();//中部AM广告数据
    /**
     * Rebuilt from adList on every successful parse. onBannerClick and the page listener index
     * into it.
     */
    private ArrayList<ViewPagerBanner> topBanners = new ArrayList<>();//顶部广告数据
    private ArrayList<ADMData.ListBean> middleAdItems = new ArrayList<>();//中部广告数据

    /**AM页结束*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_fragment_two_layout, null, false);
        // The cast requires the host activity to be MainActivity. mainActivity is later used for
        // the notification prompt and for sizing the login dialog.
        mainActivity = (MainActivity) getActivity();
        // Must run before the setText call and loadHomeData below, because both touch views that
        // initViews looks up.
        initViews();
        // categoryId comes from homeSelectCourse, while courseId comes from a different App field,
        // currentCourse.
        categoryId = String.valueOf(App.getInstance().homeSelectCourse.getCategoryId());
        courseId = App.getInstance().currentCourse.getId();
        courseNameTv.setText(App.getInstance().homeSelectCourse.getExamTitle());
        // The request is asynchronous, so the preference setup below runs before any response
        // arrives.
        loadHomeData(true);
        //初始化用户配置
        String prefname = "user_" + App.getUser(mainActivity).getUid();
        userPrefs = new PrefsHelper(context, prefname, Context.MODE_PRIVATE);
        PrefsHelper.PrefsEditor editor = userPrefs.edit();
        editor.apply();

        //判断试用登录
        if (!App.isTryLogin && TextUtils.isEmpty(App.getUser(mainActivity).getUsername())) {
            App.isTryLogin = true;
            editor.putBoolean("isTryLogin", App.isTryLogin);
            editor.apply();
        }
        return rootView;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // The three status cards are shown, hidden and given click listeners in updateTodayStatus,
        // not here.
        layoutOne = rootView.findViewById(R.id.id_ll_one);
        layoutTwo = rootView.findViewById(R.id.id_ll_two);
        layoutThree = rootView.findViewById(R.id.id_ll_three);
        assessmentLayout = rootView.findViewById(R.id.assessment_ll);
        registerQuestionsLayout = rootView.findViewById(R.id.register_questions_ll);
        materialsLayout = rootView.findViewById(R.id.materials_ll);
        vipFeaturedLayout = rootView.findViewById(R.id.vip_featured_ll);
        networkErrorLayout = rootView.findViewById(R.id.rl_network);
        totalNumTv = rootView.findViewById(R.id.tv_number);
        accuracyTv = rootView.findViewById(R.id.tv_accuracy);
        bannerLayout = rootView.findViewById(R.id.top_bannner_rl);
        indexContainer = rootView.findViewById(R.id.top_index_container);
        topBannerPager = rootView.findViewById(R.id.vp_banner_top);
        startRewritingTv = rootView.findViewById(R.id.start_rewriting_tv);
        admLayout = rootView.findViewById(R.id.homepage_fl_adm);
        admPager = rootView.findViewById(R.id.homepage_vp_adm);
        admIndicator = rootView.findViewById(R.id.viewPagerIndicator_adm);
        customerServiceIv = rootView.findViewById(R.id.home_customer_service);
        swipeRefresh = rootView.findViewById(R.id.swipe_container);
        studyNumberTv = rootView.findViewById(R.id.study_number_tv);
        studyStatusTv = rootView.findViewById(R.id.study_number_tv_two);
        checkInTv = rootView.findViewById(R.id.study_number_tv_three);
        courseNameTv = rootView.findViewById(R.id.course_name_tv);
        /********监听开始*******/
        customerServiceIv.setOnClickListener(this);
        vipFeaturedLayout.setOnClickListener(this);
        rootView.findViewById(R.id.id_tl_to_study).setOnClickListener(this);
        rootView.findViewById(R.id.id_tl_to_study_two).setOnClickListener(this);
        rootView.findViewById(R.id.id_tl_to_study_three).setOnClickListener(this);
        materialsLayout.setOnClickListener(this);
        startRewritingTv.setOnClickListener(this);
        assessmentLayout.setOnClickListener(this);
        registerQuestionsLayout.setOnClickListener(this);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        /********监听结束*******/
        // 下拉刷新监听
        swipeRefresh.setOnRefreshListener(this::onPullRefresh);

        // Created once and reused each time message 10001 renders the top banners.
        bannerAdapter = new BannerAdapter(context);
        //广告点击事件
        bannerAdapter.setOnItemClickListener((position, homePageViewImageView) -> onBannerClick(position,homePageViewImageView));
    }

    //广告点击事件
    private void onBannerClick(int position, HomePageViewImageView homePageViewImageView) {
        // position is used directly as an index into topBanners, and a null entry is skipped
        // without any jump.
        ViewPagerBanner viewPagerBanner = topBanners.get(position);

        if (viewPagerBanner != null) {//点击广告
            JumpManager.getInstance().jump(context, new JumpParam(viewPagerBanner));//跳转页面
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the one ExamPaperListener uses to start QuestionAct, so finishing a
        // practice session reloads the home data with the loading animation. resultCode is not
        // checked.
        if (requestCode==3){
            loadHomeData(true);
        }
    }

    @Override
    public void onResume() {
        // The dialog is shown only when the host exists, notifications are off, the prompt mode is
        // 2 and prompt 1 is enabled.
        if (mainActivity != null && !mainActivity.isNotificationEnabled(context)) {
            if (AppSettings.getInstance().getPromptMode(context) == 2 && AppSettings.getInstance().isPromptEnabled(context, 1)) {
                mainActivity.showNotificationDialog();
            }
        }

        super.onResume();
    }

    /**
     * 下拉刷新
     */
    private void onPullRefresh() {

        // Waits 1000 ms before loadOnFirstShow, which also stops the spinner.
        swipeRefresh.postDelayed(this::loadOnFirstShow, 1000);

    }

    /**
     * 第一次加载
     */
    private void loadOnFirstShow() {
        // Reloads only when MainActivity.defaultCourse is non-empty and firstLoad is set. Clearing
        // firstLoad makes later pulls only stop the spinner until parseHomeData, onHomeError or
        // the offline branch of loadHomeData re-arms it. The reload passes false because the swipe
        // spinner already shows progress.
        if (!ListUtils.isEmpty(MainActivity.defaultCourse) && firstLoad) {
            App.pullRefreshed = true;
            firstLoad = false;
            loadHomeData(false);
        }
        swipeRefresh.setRefreshing(false);
    }
    /**
     * 展示中部广告
     */
    public void showAdm(ArrayList<ADMData.ListBean> admItems) {
        // The admItems parameter shadows the field of the same name. A null list and an empty list
        // both hide the middle section.
        if (admItems != null) {
            if (admItems.size() > 0) {
                // getChildFragmentManager throws when the fragment isn't attached, so the method
                // returns early in that case.
                if (!isAdded()) return;//判断 fragment 生命周期的重要变量
                admLayout.setVisibility(View.VISIBLE);
                admIndicator.bind(getChildFragmentManager(), admPager);
                //设置Fragment
                admIndicator.setData(admItems, R.layout.fragment_am, this);
                admIndicator.refresh();
                admIndicator.setVisibility(View.GONE);
                // The indicator is made visible only for two or more items. For example, one item
                // gives setVisible(false) and three give setVisible(true).
                if (admItems.size() == 1) {
                    admIndicator.setVisible(false);
                } else {
                    admIndicator.setVisible(true);
                }
            } else {
                admLayout.setVisibility(View.GONE);
                admIndicator.setVisible(false);
            }
        } else {
            admLayout.setVisibility(View.GONE);
            admIndicator.setVisible(false);
        }
    }
    /**
     * 弹出添加老师微信对话框
     */
    private void showWxAttentionDialog() {
        // Reads teacherInfo without a null check, so callers must make sure it is set. The
        // materials_ll click does this.
        View inflate = View.inflate(context, R.layout.home_two_dialog_wx_attention, null);
        CustomDialog dialog = new CustomDialog(context, 0, 0, inflate, R.style.MyDialogStyle);
        NetworkImageView wxCodeImageView = dialog.findViewById(R.id.wx_code);
        wxCodeImageView.setImageUrl(teacherInfo.getQrcode(), App.imageLoader);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.copy_wx_dialog_animation);
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }

        // Both buttons are wired after show(), and each closes this particular dialog instance.
        dialog.findViewById(R.id.btn_go).setOnClickListener((v) -> onWxGoClick(dialog,v));

        dialog.findViewById(R.id.dialog_close).setOnClickListener((v) -> onWxCloseClick(dialog,v));

    }

    private void onWxGoClick(CustomDialog dialog,View v) {
        dialog.dismiss();
        // Dismisses first, then hands teacherInfo.getWeixinhao() to
        // HeadmasterActivity.copyWeChatAndOpen.
        HeadmasterActivity.copyWeChatAndOpen(context, teacherInfo.getWeixinhao());
    }

    private static void onWxCloseClick(CustomDialog dialog,View v) {
        dialog.dismiss();
    }
    @Override
    public void onClick(View v) {
        // The id_ll_one, id_ll_two and id_ll_three cases only fire after updateTodayStatus has set
        // those listeners.
        switch (v.getId()) {
            case R.id.home_customer_service:
                JumpManager.getInstance().openCustomerService(context);
                break;
            case R.id.id_ll_one:
            case R.id.id_ll_two:
            case R.id.id_tl_to_study:
            case R.id.id_tl_to_study_two:
                // paperId comes from optString, so it is "" rather than null when the response
                // lacks it. In that case a toast says the question bank is being updated and no
                // request is sent.
                if (!ListUtils.isEmpty(paperId)) {
                    requestDayExam();
                } else {
                    CustomToast customToast = CustomToast.create(context, "题库正在更新中...", Toast.LENGTH_SHORT);
                    customToast.show();
                }
                break;
            case R.id.id_ll_three:
            case R.id.id_tl_to_study_three:
                // isFastClick guards the mini-program launch against repeated taps.
                if (DisplayUtils.isFastClick(0) == false) {
                    if (BaseActivity.wxApi != null) {
                        if (BaseActivity.wxApi.isWXAppInstalled()) {
                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                            // Falls back to AppConstants.MINI_PROGRAM_ID when the server sent no
                            // id. The fallback is written back into the field, so it stays until
                            // the next parse overwrites it.
                            if (miniOriginId == null || miniOriginId.isEmpty()) {
                                miniOriginId = AppConstants.MINI_PROGRAM_ID;
                            }
                            req.userName = miniOriginId;
                            // The category is appended as a query, so categoryId "12" adds
                            // "categoryId=12" to MINI_PROGRAM_PATH.
                            req.path = AppConstants.MINI_PROGRAM_PATH + "categoryId=" + categoryId;
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                            BaseActivity.wxApi.sendReq(req);
                        } else {
                            CustomToast customToast = CustomToast.create(context, "您的设备未安装微信，\n建议安装微信后操作", Toast.LENGTH_LONG);
                            customToast.show();
                        }
                    } else {
                        CustomToast.makeText(context, R.string.unknown_error, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.materials_ll:
                if (teacherInfo != null) {
                    showWxAttentionDialog();
                }
                break;

            case R.id.start_rewriting_tv:
                // The Objects.requireNonNull cast again requires the host to be MainActivity, and
                // tab 19 is stored in App.currentTab before switching.
                App.currentTab = 19;
                ((MainActivity) Objects.requireNonNull(context)).switchFragment(19);
                break;

            case R.id.assessment_ll:
                context.startActivity(new Intent(context, LearningReportBKQuetionActivity.class));
                break;

            case R.id.register_questions_ll:
                JumpManager.getInstance().openCustomerService(context);
                break;

            case R.id.vip_featured_ll:
                context.startActivity(new Intent(context, FeaturedCourseActivity.class));
                break;

            case R.id.no_network_refresh:
                // Retries only when a current course exists, but it still uses the courseId
                // captured in onCreateView.
                if (App.getInstance().currentCourse != null) {
                    loadHomeData(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 请求每日一练试卷
     */
    private void requestDayExam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("courseid", courseId);
        params.put("paperid", paperId);
        // Type "133" matches the learnType extra that ExamPaperListener puts on the QuestionAct
        // intent.
        params.put("type", "133");
        // A new listener is made for each request, and no error listener is passed, so a failed
        // request produces no callback here.
        examPaperListener = new HomeFragmentTwo.ExamPaperListener();
        HttpRequestHelper.post(context, requestTag,
                App.baseUrl + "/dayExam/getDayExamPaper",
                "【每日一练】获取每日一练试卷", params,
                examPaperListener, null);
    }

    /**
     * 类说明：每日一练试卷请求回调
     */
    class ExamPaperListener implements Response.Listener {

        @Override
        public void onResponse(Object result) {
            try {
                JSONObject jsonObject = new JSONObject(result.toString());
                int errcode = jsonObject.optInt("errcode");
                String errmsg = jsonObject.optString("errmsg");

                if (errcode == 0) {
                    // The parsed paper is stored on the App singleton before navigation, replacing
                    // any previous currentPaper.
                    App.getInstance().currentPaper = TestPaperNew.parse(jsonObject);
                    //跳转答题页面
                    TestPaperNew testPaperNew = App.getInstance().currentPaper;
                    // A paper with no questions, or a null parse result, ends silently with no
                    // message.
                    if (testPaperNew != null && testPaperNew.getQuestionList().size() > 0) {
                        Intent intent = new Intent();
                        // Analysis mode "1" needs both the home response's isStudy and the paper
                        // state to be "1". For example, isStudy "1" with state "0" gives practice
                        // mode "3".
                        if ("1".equals(isStudy) && "1".equals(testPaperNew.getState())) {
                            //已学习，直接进入分析模式
                            intent.putExtra("isAnalysisMode", "1");
                        } else {
                            //未学习，进入练习模式
                            intent.putExtra("isAnalysisMode", "3");
                        }
                        intent.putExtra("learnType", "133");
                        intent.putExtra("typetitle", "每日一练");
                        intent.putExtra("unitid", paperId);
                        intent.putExtra("courseId", courseId);
                        intent.setClass(context, QuestionAct.class);
                        // Started from the fragment with code 3, so the result returns to this
                        // fragment's onActivityResult.
                        startActivityForResult(intent, 3);
                    }
                } else if (errcode == 10004) {
                    // The only difference from the 10003 branch is the courseId passed to
                    // SignAnAgreementActivity: the current course here, and the fixed "1475"
                    // there.
                    showConfirmDialog(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署",
                            (index, v) -> context.startActivity(new Intent(context,
                                    SignAnAgreementActivity.class).putExtra("courseId",
                                    courseId).putExtra("from", false)),
                            "返 回", (index, v) -> hideLoading());
                } else if (errcode == 10003) {
                    getResources();
                    showConfirmDialog(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署",
                            (index, v) -> context.startActivity(new Intent(context,
                                    SignAnAgreementActivity.class).putExtra("courseId", "1475").putExtra("from", false)),
                            "返 回", (index, v) -> hideLoading());
                } else if (errcode == 20004) {
                    showLoginDialog();
                } else {
                    showToast(errmsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取首页数据
     */
    public void loadHomeData(boolean needLoadingAnim) {
        // When offline, no request is sent. firstLoad is re-armed so a later pull-to-refresh can
        // try again.
        if (!NetworkUtils.isConnected(context)) {
            BaseActivity.showNoNetwork(context);
            firstLoad = true;
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        params.put("market", App.market);
        params.put("courseId", courseId);
        params.put("categoryId", categoryId);

        // onCreateView, onActivityResult and the retry button pass true. The pull-to-refresh path
        // passes false.
        if (needLoadingAnim) {
            showLoading(false);
        }
        // parseHomeData receives the response string and onHomeError the Volley failure. Both end
        // by re-arming firstLoad.
        HttpRequestHelper.post(context, requestTag, App.baseUrl +
                        "/index/getBKWIndexData",
                "【首页】获取晨曦学堂首页数据", params,
                this::parseHomeData, this::onHomeError);
    }

    /**
     * 解析首页数据
     */
    private void parseHomeData(String result) {
        //清空顶部广告列表
        topBanners.clear();
        //清空中部广告列表
        middleAdItems.clear();
        // A finished load, successful or not, re-arms firstLoad, so the next pull-to-refresh can
        // reload. loadOnFirstShow clears the flag, which allows at most one pull reload at a time.
        firstLoad = true;
        // Content is shown and loading hidden before parsing, so a malformed response still leaves
        // the content layout visible.
        toggleContentLayout(true);
        hideLoading();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optString yields "" for a missing key, so these fields are never null after a parse.
            topAdType=jsonObject.optString("topAdType");
            middleAdType=jsonObject.optString("middleAdType");
            totalNum = jsonObject.optString("totalNum");
            accuracy = jsonObject.optString("accuracy");
            paperId = jsonObject.optString("paperId");
            isStudy = jsonObject.optString("isStudy");
            int signCount = jsonObject.optInt("signCount",0);
            int totalSign = jsonObject.optInt("totalSign",0);
            miniOriginId = jsonObject.optString("miniOriginId");//小程序原始 ID
            // teacherInfo comes from a nested JSON string. If the field is absent, optString gives
            // "" and Gson returns null. The materials card opens showWxAttentionDialog only when
            // it is set.
            teacherInfo = new Gson().fromJson(jsonObject.optString("teacherInfo"), TeacherInfo.class);
            //顶部广告处理
            JSONArray adList = jsonObject.optJSONArray("adList");
            // Each item is parsed with Gson and is kept only if its imgUrl is non-empty and its
            // position is "topBanner". For example, three items where one lacks imgUrl and one is
            // "middleBanner" leave one top banner.
            if (adList != null && adList.length() > 0) {
                for (int i = 0; i < adList.length(); i++) {
                    JSONObject itemObj = adList.optJSONObject(i);
                    ViewPagerBanner banner = new Gson().fromJson(itemObj.toString(), ViewPagerBanner.class);
                    if (!TextUtils.isEmpty(itemObj.optString("imgUrl"))) {//判断图片

                        if ("topBanner".equals(banner.getPosition())) {//判断顶部广告
                            if (bannerItems.size() > 0) {
                                if ("0".equals(topAdType)) {
                                    topBanners.add(banner);
                                }
                            } else {
                                topBanners.add(banner);
                            }
                        }
                    }
                }
            }

            /**ADM页开始*/
            if (App.refreshMiddleAd) {//中部广告刷新
                App.refreshMiddleAd = false;
                App.getInstance().admData = null;
                //清空中部广告（ADM）
                middleAdItems.clear();
                JSONArray middleAdList = jsonObject.optJSONArray("middleAdList");
                //中部广告处理
                if (middleAdList != null && middleAdList.length() > 0) {
                    for (int i = 0; i < middleAdList.length(); i++) {
                        JSONObject itemObj = middleAdList.optJSONObject(i);
                        ADMData.ListBean data = new Gson().fromJson(itemObj.toString(), ADMData.ListBean.class);
                        if (!TextUtils.isEmpty(itemObj.optString("imgUrl"))) {//判断图片
                            if ("middleBanner".equals(data.getPosition())) {//判断中部广告（AM）
                                if (admItems.size() > 0) {
                                    if ("0".equals(middleAdType)) {
                                        middleAdItems.add(data);
                                    }
                                } else {
                                    middleAdItems.add(data);
                                }
                            }
                        }
                    }
                }
                // An empty rebuild leaves App admData null, which hides the middle section below.
                if (middleAdItems.size() > 0) {
                    App.getInstance().admData = new ADMData();
                    App.getInstance().admData.setList(middleAdItems);
                }
            }
            /**ADM页结束**/

            /**中部广告处理开始*/
            if (App.getInstance().admData != null) {
                if (App.getInstance().admData.getList().size() > 0) {
                    admLayout.setVisibility(View.VISIBLE);
                    // A new ArrayList is built from the cached list, so from here middleAdItems is
                    // a separate list object from the one getList returned.
                    middleAdItems = new ArrayList<>(App.getInstance().admData.getList());
                    showAdm(middleAdItems);
                } else {
                    admLayout.setVisibility(View.GONE);
                }
            } else {
                admLayout.setVisibility(View.GONE);
            }
            /**中部广告处理结束*/
            //修改今日状态
            if (totalSign > 0) {
                updateTodayStatus(true);
            } else {
                updateTodayStatus(false);
            }
            totalNumTv.setText(totalNum);
            // Strips the percent sign, so "85%" is shown as "85".
            accuracyTv.setText(accuracy.replaceAll("%", ""));
            // Any non-zero signCount, the default 0 aside, counts as checked in today.
            if (signCount != 0) {
                checkInTv.setText("今日已打卡");
            } else {
                checkInTv.setText("今日未打卡");
            }
            // Banner views are built later in handleMessage, after topBanners has been filled
            // above.
            handler.sendEmptyMessage(10001);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onHomeError(VolleyError e) {
        firstLoad = true;
        showErrorView(1);
    }

    //修改今日状态
    private void updateTodayStatus(boolean isCheckIn) {
        if (isCheckIn) {
            layoutOne.setVisibility(View.GONE);
            layoutThree.setVisibility(View.VISIBLE);
            layoutTwo.setVisibility(View.VISIBLE);
            layoutTwo.setOnClickListener(this);
            layoutThree.setOnClickListener(this);
            //设置状态
            if (isStudy != null) {
                if ("1".equals(isStudy)) {
                    studyStatusTv.setText("今日已完成");
                } else {
                    studyStatusTv.setText("今日未完成");
                }
            }
        } else {
            layoutOne.setVisibility(View.VISIBLE);
            layoutThree.setVisibility(View.GONE);
            layoutTwo.setVisibility(View.GONE);
            layoutOne.setOnClickListener(this);
            //设置状态
            if (isStudy != null) {
                if ("1".equals(isStudy)) {
                    studyNumberTv.setText("今日已完成");
                } else {
                    studyNumberTv.setText("今日未完成");
                }
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 10001: {
                //顶部广告处理
                if (topBanners.size() > 0) {
                    bannerLayout.setVisibility(View.VISIBLE);
                    bannerAdapter.setData(topBanners);
                    // The adapter is set again on every render, so the pager rebinds to the
                    // current topBanners.
                    topBannerPager.setAdapter(bannerAdapter);
                    bannerAdapter.notifyDataSetChanged();
                    topBannerPager.setPageMargin(DensityUtil2.dp2px(context, 16));
                    // With at least two banners, the pager starts at size * 1000 so there are many
                    // pages to swipe back through. For example, 3 banners start at item 3000, and
                    // 3000 % 3 = 0 matches the first dot. The first advance is queued after
                    // carouselInterval.
                    if (topBanners.size() >= 2) {
                        topBannerPager.addOnPageChangeListener(pageChangeListener);
                        initIndicators(topBanners.size());
                        topBannerPager.setCurrentItem(topBanners.size() * 1000);
                        handler.sendEmptyMessageDelayed(10000, carouselInterval);
                    } else {
                        // With one banner there are no dots, no page listener and no auto-advance.
                        topBannerPager.setCurrentItem(topBanners.size());
                    }
                } else {
                    bannerLayout.setVisibility(View.GONE);
                }
            }
            break;
            case 10000: {
                // The page change triggers onPageSelected, which queues the next 10000 and keeps
                // the loop running.
                topBannerPager.setCurrentItem(topBannerPager.getCurrentItem() + 1);
            }
            break;
            default:
                break;
        }
    }

    private void initIndicators(int size) {
        // Dots are rebuilt from scratch for each render. Only the first starts enabled, and each
        // later dot gets a 3 dp left margin.
        indexContainer.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                params.leftMargin = DensityUtil2.dp2px(context, 3);
            }
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(R.drawable.homefragment_bottom_indicator);
            imageView.setEnabled(false);
            if (i == 0) {
                imageView.setEnabled(true);
            }
            indexContainer.addView(imageView);
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Raw positions are reduced modulo the banner count to find the dots. For example,
            // with 3 banners, moving from 3000 to 3001 disables dot 0 and enables dot 1. This
            // listener is only added when there are at least two banners, so the divisor is never
            // zero.
            indexContainer.getChildAt(bannerIndex % topBanners.size()).setEnabled(false);
            indexContainer.getChildAt(position % topBanners.size()).setEnabled(true);
            bannerIndex = position;
            //先移除消息队列中的消息，看是否有沒发送的消息，如果有就移除，下行代码要放在移除代码后面
            if (handler.hasMessages(10000)) {
                handler.removeMessages(10000);
            }
            handler.sendEmptyMessageDelayed(10000, carouselInterval);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Dragging cancels the pending advance. Every other scroll state queues another
            // advance after carouselInterval.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                // 如果用户手动滑动了ViewPager，我们就停止自动轮播
                if (handler.hasMessages(10000)) {
                    // 把之前的消息移除
                    handler.removeMessages(10000);
                }
            } else {
                //如果不是用户手动滑动的ViewPager我们就让自动轮播开始工作
                handler.sendEmptyMessageDelayed(10000, carouselInterval);
            }
        }
    };

    /**
     * Delay in milliseconds between automatic banner advances and after each page selection.
     */
    private int carouselInterval = 5000;

    /**
     * 显示内容或网络错误布局
     */
    private void toggleContentLayout(boolean showContent) {
        // R.id.layout is looked up again on every call rather than cached in initViews.
        View layout = rootView.findViewById(R.id.layout);
        if (showContent) {
            layout.setVisibility(View.VISIBLE);
            networkErrorLayout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }
    //跳转登录
    public void showLoginDialog() {
        // Outside touches and the back key can't close this dialog, so only the two buttons
        // dismiss it.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View contentView = LayoutInflater.from(context).inflate(R.layout.com_brush_login_popw, null);

        //对内容进行布局操作
        Window win = dialog.getWindow();
        win.setGravity(Gravity.CENTER);
        // requestWindowFeature must come before setContentView, which is called further down.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
        // 去除矩形背景颜色
        win.getDecorView().setBackgroundColor(0);
        // 修改内部padding
        win.getDecorView().setPadding(0, 0, 0, 0);
        // 获取属性值
        WindowManager.LayoutParams lp = win.getAttributes();
        // 获取屏幕的宽高
        Display d = mainActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        // 设置属性值
        lp.height = d.getHeight(); // 高度设置为屏幕的
        lp.width = d.getWidth(); // 宽度设置为屏幕的
        win.setAttributes(lp);
        //对布局中的控件进行操作
        contentView.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login screen is started before the dialog is dismissed.
                Intent intent = new Intent(context, ChooseLoginModeActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        dialog.show();
    }
}
