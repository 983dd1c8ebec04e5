/*
 * Runs the app's main screen. It takes the chosen exam and its courses from the launching Intent,
 * from a cached JSON copy or from the server. It builds the bottom tab bar from either a fixed
 * list for templates 1, 3 and 4 or a server-supplied list, and puts one new Fragment into the
 * content frame for each tab type. Control normally goes from onCreate to loadInterestCourses or
 * loadCourseTabs, then to applyCourse, which calls switchTab (setupMainBar) and switchFragment;
 * fetched lists come back through handleMessage. Much state is static and shared with App and
 * other screens: homeSelectCourse, defaultCourse, the bar adapter, screen metrics, the per-page ad
 * flags and App.pendingTab, which redirects tab switches. Static helpers fetch and show ad dialogs
 * and report ad events, and an offline launch skips all network work and shows only the home and
 * mine bar items.
 */
package com.prisavan.activities;

import adapter.MainBarAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import config.ConfigManager;
import dialog.AdDialog;
import settings.AppSettings;
import util.HttpRequestHelper;
import util.JumpManager;
import util.ListUtils;
import util.LogUtil;
import util.NetworkUtils;
import util.PrefsHelper;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.MainBarList;
import com.prisavan.fragments.ClassFragment;
import com.prisavan.fragments.FeaturedCourseFragment;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.fragments.HomeLiveModuleFragment;
import com.prisavan.fragments.HomeVideoModuleFragment;
import com.prisavan.fragments.LiveFragmentNew;
import com.prisavan.fragments.MyClassFragment;
import com.prisavan.fragments.MyFragment;
import com.prisavan.fragments.MyQuestionsFragment;
import com.prisavan.fragments.PublicClassFragment;
import com.prisavan.fragments.QuestionBankCourseFragment;
import com.prisavan.fragments.bktk_module.HomeFragmentTwo;
import com.prisavan.fragments.bktk_module.MyBKTKFragment;
import com.prisavan.fragments.bktk_module.QuestionBankFragment;
import com.prisavan.fragments.module.ModuleHomeFragment1;
import com.prisavan.fragments.module2.FindFragment;
import com.prisavan.fragments.module2.StudyFragment;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.view.CustomToast;
import com.prisavan.view.MyScrollView;
import com.gensee.vod.VodSite;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.bugly.beta.Beta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用主界面，承载底部标签栏与各业务Fragment的切换。
 * <p>
 * 主要能力：底部导航切换（homeFragment / classFragment / myFragment等），
 * 广告弹窗展示，红点维护，GrowingIO 绑定信息上报，
 * 以及离线模式下的功能入口。
 * </p>
 *
 * @see BaseActivity
 * @see HomeFragment
 * @see MyFragment
 * @see ClassFragment
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Purchase page used by the default template in switchFragment; template 1 keeps its own
     * instance in featuredCourseOneFragment, template 3 keeps none.
     */
    private FeaturedCourseFragment featuredCourseFragment;
    private FeaturedCourseFragment featuredCourseOneFragment;
    /**
     * Mine page for the default template; bkktMyFragment and mineFragment hold the instances made
     * by the other template branches of switchFragment.
     */
    private MyFragment myFragment;
    /**
     * Static and set only when switchFragment builds the default-template home page;
     * showNotificationDialog calls into it, so it must be non-null there.
     */
    public static HomeFragment homeFragment;
    private MyFragment bkktMyFragment;
    /**
     * Rebuilt on every switch to tab type 2 and exposed statically so other screens reach the live
     * instance.
     */
    public static ClassFragment classFragment;
    /**
     * Rebuilt on every switch to tab type 5, which also serves the 9528 request.
     */
    public static MyClassFragment myClassFragment;
    /**
     * Replaced on every setupMainBar call; loadClassTabbarWithType pushes the red-dot flag into
     * whichever adapter is current when its answer arrives.
     */
    public static MainBarAdapter mainBarAdapter;//底部菜单栏的适配器
    /**
     * Course whose JSON the home page receives; first read from the per-user "default_course"
     * preference in onCreate, then reset by applyCourse to the chosen or saved course.
     */
    public static HomeSelectCourse.CourseListBean defaultCourse;
    private MyFragment mineFragment;

    private FrameLayout contentFrame;
    private RecyclerView mainBarRecycler;
    /**
     * Read from the Intent in onCreate and onNewIntent; used to pick the course after an exam
     * switch and passed to applyCourse from handleMessage.
     */
    private String courseId;//考试科目id
    private String categoryId;//考试id
    /**
     * Course list of the current homeSelectCourse, captured in applyCourse to turn a course id
     * into a list index.
     */
    private List<HomeSelectCourse.CourseListBean> courseList;

    /**
     * Preference file named "user_" plus the uid, so each account keeps its own default course and
     * its own cached exam list.
     */
    private PrefsHelper userPrefs;

    /**
     * Read from the "tag" extra, with 2 when the extra is absent.
     */
    public int launchTag;


    /**
     * Exam data for the whole app: course list, tab list, template id and category id.
     * getTemplateId replaces a null value with an empty instance whose template id is 0.
     */
    public static HomeSelectCourse homeSelectCourse;

    /**
     * Static views set by bindViews; each new instance overwrites them, and onNewIntent makes the
     * menu visible again.
     */
    public static LinearLayout menuLayout;
    public static LinearLayout offlineLayout;

    /**
     * Copied from the "offlineTag" extra; when true switchFragment also marks the home or mine bar
     * item as selected.
     */
    public boolean isOffline = false;

    public static int lastFlag;


    // 添加mainBarList
    public List<MainBarList> tabBarList = new ArrayList<>();
    public static int screenWidth;     //屏幕宽度
    public static int screenHeight;    //屏幕高度
    public static int screenWidthDp;   //屏幕宽度dp
    public static int screenHeightDp;  //屏幕高度dp
    public static int densityDpi;      //屏幕密度
    /**
     * Pixels per dp; the dp sizes above are the pixel sizes divided by it and truncated, e.g. 1080
     * px at 2.75 gives 392 dp.
     */
    public static float density;
    /**
     * 各页面的广告是否还可弹出，弹出一次后置为false
     */
    public static Map<String, Boolean> tabVisibility = new HashMap<String, Boolean>() {
        {
            // Keys are the page titles passed as the tag argument of loadAds; each starts true so
            // the first ad request for that page goes through.
            put("首页", true);
            put("考点练习", true);
            put("历年真题", true);
            put("模拟测试", true);
            put("每日一练", true);
            put("考前押题", true);
            put("高频题库", true);
            put("章节课", true);
            put("精选", true);
            put("我的", true);
            put("推广中心", true);
        }
    };
    public static boolean isRunning = true;

    public static boolean isEnabled = true;
    /**
     * Set true in onResume and false in onDestroy.
     */
    public static boolean isResumed = false;
    /**
     * Set true once onCreate has started.
     */
    public static boolean isInitialized = false;

    /**
     * Bar item, icon and title last selected by bindTabBar, kept so the next call can clear them
     * first; null until the first call.
     */
    ImageView selectedBarIcon;
    TextView selectedTitleView;
    LinearLayout selectedBarLayout;

    private int lastSavedState = Integer.MIN_VALUE;
    /**
     * Time in ms of the last back press that showed the exit hint; starting at 0 makes the first
     * press always show it.
     */
    private long lastBackPressTime = 0;
    /**
     * The two fixed bar items used in offline mode; bindViews routes their clicks to onClick.
     */
    private LinearLayout myBarLayout, homeBarLayout;
    /**
     * 标记是否有红点
     */
    private boolean hasRedDot = false;
    /**
     * 获取科目时失败_重试最大2次
     */
    private int tryAgain = 0;

    /**
     * Tab type codes; the same integers appear as MainBarList type values, as App.currentTab
     * values and as the cases of switchFragment.
     */
    private final static int TAB_HOME = 1; // 首页
    private final static int TAB_MY = 6; // 我的


    /**
     * Default preference file, created only on the online path of onCreate.
     */
    public PrefsHelper prefs;


    public ModuleHomeFragment1 moduleHomeFragment;//新模板_首页

    public LiveFragmentNew liveFragment;//直播

    /**
     * Tab requested while the course list is being fetched; -1 means none. handleMessage applies
     * it once and resets it.
     */
    private int pendingCourseAction = -1;

    /**
     * Sets the screen up from the launch Intent: measures the display, restores the saved default
     * course, then either shows the offline layout with the mine page or starts App's main tasks
     * and builds tabs from the Intent's exam data, reloading that data when it is incomplete.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tags analytics events with the logged-in user's id before any page is shown.
        GrowingIO.getInstance().setUserId(App.getUser(context).getUid());
        setContentView(R.layout.com_main_layout);

        // 初始化屏幕参数
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Fills the metrics with the default display's pixel size and density; the values are
        // copied into the static fields so other screens can read them.
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        densityDpi = displayMetrics.densityDpi;
        density = displayMetrics.density;
        screenWidthDp = (int) (screenWidth / density);
        screenHeightDp = (int) (screenHeight / density);

        // The file name includes the uid, so switching accounts does not reuse another user's
        // default course.
        userPrefs = new PrefsHelper(context, "user_" + App.getUser(context).getUid(), Context.MODE_PRIVATE);
        String json = userPrefs.getString("default_course", "");
        // Restores the course saved under "default_course"; the result can be null when nothing
        // was saved.
        defaultCourse = new Gson().fromJson(json, HomeSelectCourse.CourseListBean.class);
        // 读取Intent传递过来的课程数据
        Intent categoryIntent = getIntent();
        // Read with 2 as its default.
        launchTag = categoryIntent.getIntExtra("tag", 2);
        isInitialized = true;
        // The offline flag goes both to this field and to App.isOfflineMode, so other screens see
        // the same mode.
        isOffline = App.isOfflineMode = categoryIntent.getBooleanExtra("offlineTag", false);
        // Tab type to open first; the default 1 is TAB_HOME, which applyCourse turns into the
        // first bar entry.
        int showtag = categoryIntent.getIntExtra("showtag", 1);
        // Offline launch: bindViews must run before offlineLayout is touched because it assigns
        // that static view, and App's cached exam data is used with no network call.
        if (isOffline) {// 离线时直接显示离线页面
            // 初始化控件
            bindViews();
            offlineLayout.setVisibility(View.VISIBLE);
            homeSelectCourse = App.getInstance().homeSelectCourse;
            // Opens the mine page directly; in offline mode switchFragment also highlights the
            // mine bar item.
            switchFragment(TAB_MY);
        } else {
            prefs = new PrefsHelper(context, null, Context.MODE_PRIVATE);

            // 解析考试及科目数据
            homeSelectCourse = new Gson().fromJson(categoryIntent.getStringExtra("homeSelectCourse"), HomeSelectCourse.class);
            // Views are bound before any tab code runs because setupMainBar needs mainBarRecycler.
            bindViews();
            App.getInstance().startMainTasks();
            // The extra task is started only when App enables it.
            if (App.extraTaskEnabled) {
                App.getInstance().startExtraTask();
            }
            // Registers this activity with App so App-level code can reach the main screen.
            App.getInstance().setMainActivity(this);
            // Missing data, an empty course list or an empty tab list all force a fresh load
            // through loadInterestCourses; otherwise the tabs are built right away from the Intent
            // data.
            if (homeSelectCourse == null || ListUtils.isEmpty(homeSelectCourse.getCourseList())
                    || homeSelectCourse.isEmptyBarList()) {
                // 当homeSelectCourse为空，或未获取到课程列表时，需要重新获取课程等数据
                loadInterestCourses(showtag);
            } else
                loadCourseTabs(showtag);
            // 需要时发送GIO绑定信息
            if (App.getInstance().needGioBinding) {
                // Sends the analytics binding only when App asks for it.
                sendGioBinding();
            }
        }
        // These extras are set when the user switched exams; they are read after the tab set-up
        // has already started.
        categoryId = categoryIntent.getStringExtra("categoryId");
        courseId = categoryIntent.getStringExtra("courseId");

        // The loop has no break, so if two courses share the id the later one becomes
        // defaultCourse.
        if (!TextUtils.isEmpty(categoryId)) {
            /**
             * 切换考试时，遍历科目列表，与更换的科目进行匹配，从而选中要更换的科目
             */
            if (homeSelectCourse.getCourseList() != null) {
                if (!defaultCourse.getId().equals(courseId)) {
                    for (HomeSelectCourse.CourseListBean courseBean : homeSelectCourse.getCourseList()) {
                        if (courseId.equals(courseBean.getId()))
                            defaultCourse = courseBean;
                    }
                }
            }
        }
        // Configuration is loaded last, after tab set-up has been started.
        ConfigManager.getInstance().init(context);
    }

    /**
     * Handles a new launch of this existing activity: shows the menu, replaces the exam data and
     * ids from the new Intent, then reloads courses through loadInterestCourses for the requested
     * tab.
     */
    @Instrumented
    @Override
    protected void onNewIntent(Intent intent) {
        // Analytics hook for the new Intent.
        VdsAgent.onNewIntent(this, intent);
        int tag = intent.getIntExtra("showtag", 1);
        menuLayout.setVisibility(View.VISIBLE);

        // loadInterestCourses may replace this parsed value with cached or fetched data.
        homeSelectCourse = new Gson().fromJson(intent.getStringExtra("homeSelectCourse"), HomeSelectCourse.class);

        this.categoryId = intent.getStringExtra("categoryId");
        this.courseId = intent.getStringExtra("courseId");
        // A pending 9528 is carried into the tab argument; applyCourse and switchFragment both
        // route 9528 to the all-classes page, type 5.
        if (App.pendingTab == 9528) {
            tag = 9528;
        }
        loadInterestCourses(tag);

    }


    /**
     * Clears isResumed and stops and releases the App-level work started in onCreate, then removes
     * the update download listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isResumed = false;
        App.getInstance().stopMainTasks();
        App.getInstance().releaseResources();
        Beta.unregisterDownloadListener();// 注销下载监听
    }

    /**
     * 获取用户选择的考试及科目
     *
     * @param tag 要显示的底部tab
     */
    public void loadInterestCourses(int tag) {
        // types lists the exam ids shown at the top of home; with a single id and no comma the
        // method uses the cached exam list or fetches a new one, and returns without the request
        // below.
        String types = "1183";//首页顶部考试
        if (!types.contains(",")) {
            // The cache is read from the default preference file under "App_category".
            String json = new PrefsHelper(context, null, Context.MODE_PRIVATE).getString("App_category", null);
            if (TextUtils.isEmpty(json)) {//无缓存时走接口
                // Remembers the requested tab; handleMessage applies it when a course list arrives
                // on handler under what 1824.
                pendingCourseAction = tag;
                SelectSubjectActivity.fetchExamCourses(context, handler, types);
            } else {//缓存中获取到首页顶部展示的考试
                // Cached data is applied at once, with no request.
                homeSelectCourse = new Gson().fromJson(json, HomeSelectCourse.class);
                loadCourseTabs(tag);
            }
            return;
        }

        // 请求数据：选择的考试及科目id
        HashMap<String, String> catAndCourId = new HashMap<>();
        catAndCourId.put("sessionid", App.getUser(context).getSessionid());
        catAndCourId.put("uid", App.getUser(context).getUid());
        catAndCourId.put("market", App.market);

        // The loader is dismissed first thing in both callbacks.
        showLoading(false);
        // 请求接口
        String interestCourseUrl = App.baseUrl + "/exam/findUserInterestCourse";
        HttpRequestHelper.request(context, requestTag, interestCourseUrl, "【首页】第四步_获取首页顶部选择的考试及科目", catAndCourId, s -> {
            dismissLoading();

            try {
                JSONObject result = new JSONObject(s);

                // Only errcode 0 is handled; any other code leaves the current data and tabs
                // unchanged.
                if (result.optInt("errcode") == 0) {
                    //先判断是否是会员
                    JSONArray array = result.optJSONArray("courseList");
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String id = object.optString("id");
                            if (App.getInstance().currentCourse != null && !TextUtils.isEmpty(App.getInstance().currentCourse.getId()) && id.equals(App.getInstance().currentCourse.getId())) {
                                if (object.has("isMember")) {
                                    if (object.optString("isMember").equals("1")) {
                                        App.isMember = true;
                                        App.memberCourseId = id;
                                    } else {
                                        App.isMember = false;
                                        App.memberCourseId = "";
                                    }
                                }
                            }
                        }
                    }

                    // The interestExam object replaces homeSelectCourse.
                    JSONObject object = result.optJSONObject("interestExam");
                    homeSelectCourse = new Gson().fromJson(object.toString(), HomeSelectCourse.class);
                    // 是否显示单元类型
                    homeSelectCourse.setIsShowUnit(result.optInt("isShowUnit"));
                    // tabBarList is replaced only when the server sends a non-empty appTabbarList;
                    // otherwise the tab list from the parsed interestExam stays in place.
                    JSONArray jArray = result.optJSONArray("appTabbarList");
                    if (jArray != null && jArray.length() > 0) {
                        tabBarList.clear();
                        //将json数据转成实体类
                        for (int j = 0; j < jArray.length(); j++) {
                            MainBarList mainBar = new Gson().fromJson(jArray.opt(j).toString(), MainBarList.class);
                            tabBarList.add(mainBar);
                        }
                        homeSelectCourse.setAppTabbarList(tabBarList);
                    }


                    // curCategoryId holds the allowed exam ids: with one id every exam passes, and
                    // with a comma list the parsed categoryId must be one of them, e.g. a list
                    // "1,2" with exam 2 passes and exam 3 fails.
                    String curCategoryId = "1183";
                    boolean isChecked = false;
                    if (curCategoryId.contains(",")) {
                        String examId = String.valueOf(homeSelectCourse.getCategoryId());
                        for (String s2 : curCategoryId.split(",")) {
                            if (s2.equals(examId)) {
                                isChecked = true;
                                break;
                            }
                        }
                    } else
                        isChecked = true;
                    //判断categoryId是否在配置中
                    if (!isChecked && curCategoryId.contains(",")) {
                        Intent intent = new Intent(context, SelectExaminActivity.class);
                        if ("com.bkquestionbank".equals("cn.pelvefen")) {
                            intent = new Intent(context, SelectExaminTwoActivity.class);
                        }
                        startActivity(intent);
                        return;
                    }
                    // The tab rebuild is posted through handler instead of running inside the
                    // response callback.
                    handler.post(() -> reloadTabs(tag));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, e -> {
            // Network failure only hides the loader and shows a toast; the tabs stay as they were.
            dismissLoading();
            showToast(R.string.network_error);
        });
    }

    /**
     * Runnable target for the posted rebuild; same as calling loadCourseTabs with the tab.
     */
    private void reloadTabs(int tag) {
        loadCourseTabs(tag);
    }

    /**
     * 获取该考试是否有班级
     *
     * @param categoryId 顶部选择的考试ID
     */
    public void loadClassTabbar(final String categoryId) {
        // 请求数据
        HashMap<String, String> map = new HashMap<>();
        // Sends only market and categoryId, unlike loadClassTabbarWithType, which also sends type,
        // uid and session id to the same endpoint.
        map.put("market", App.market);
        map.put("categoryId", categoryId);

        showLoading(false);

        // 请求接口
        String cacheTabbarUrl = App.baseUrl + "/exam/findClassTabbar";
        HttpRequestHelper.request(context, requestTag, cacheTabbarUrl, "【首页】获取该考试是否有班级", map, s2 -> {
            dismissLoading();
            try {
                JSONObject object = new JSONObject(s2);
                if (object.optInt("errcode") == 0) {
                    //--------------------判断是否有班级------------------
                    if (object.has("isShow")) {
                        // isShow "1" means the exam has classes: a course waiting in
                        // App.pendingClassCourse is saved as the selected course and then cleared;
                        // with no waiting course App.pendingTab is reset to -1.
                        if (object.optString("isShow").equals("1")) {
                            List<HomeSelectCourse.CourseListBean> listBeans = new ArrayList<>();
                            if (App.pendingClassCourse != null) {
                                listBeans.add(App.pendingClassCourse);
                                SelectSubjectActivity.saveSelectedCourses(context, listBeans, categoryId, 0, -2);
                                App.pendingClassCourse = null;
                            } else {
                                App.pendingTab = -1;
                            }

                        } else {
                            // No classes: a confirm dialog offers a customer-service chat or plain
                            // dismissal.
                            showConfirmDialog(null, "暂无班级学习功能模块，如有疑问请联系客服", "联系客服", new ConfirmDialog.ButtonClickListener() {
                                @Override
                                public void onButtonClick(int position, View v) {
                                    // The chat opens only with a network connection; the uid is
                                    // used as both the SDK token and the customer id, with
                                    // nickname and username as the contact details.
                                    if (NetworkUtils.isConnected(MainActivity.this)) {
                                        String uid = App.getUser(context).getUid();
                                        // 客服聊天窗口，传递用户信息
                                        Map<String, String> info = new HashMap<String, String>();
                                        info.put("sdk_token", uid);// 用户id
                                        info.put("nick_name", App.getUser(context).getNickname());// 用户昵称
                                        info.put("cellphone", App.getUser(context).getUsername());// 电话
                                        info.put("description", "用户");// 描述
                                        UdeskConfig.Builder udeskConfigBuilder = new UdeskConfig.Builder();
                                        udeskConfigBuilder.setdefaultUserInfo(info);
                                        UdeskSDKManager.getInstance().entryChat(context, udeskConfigBuilder.build(), uid);
                                    } else {
                                        dismissLoading();
                                        showToast(R.string.network_error);
                                    }
                                }
                            }, "我知道了", new ConfirmDialog.ButtonClickListener() {
                                @Override
                                public void onButtonClick(int position, View v) {
                                    dismissLoading();
                                }
                            });
                            // The pending tab is cleared as soon as the dialog is shown, not when
                            // a button is pressed, so onResume will not repeat the check.
                            App.pendingTab = -1;
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, e -> onClassTabbarError(e));
    }

    /**
     * Hides the loader and shows the network error toast.
     */
    private void onClassTabbarError(VolleyError e) {
        dismissLoading();
        showToast(R.string.network_error);
    }

    /**
     * 获取班级tab是否显示红点
     *
     * @param categoryId 考试id
     * @param type       类型
     */
    public void loadClassTabbarWithType(String categoryId, final String type) {
        // 请求数据
        HashMap<String, String> map = new HashMap<>();
        // Same endpoint as loadClassTabbar, but it sends a type and the user's uid and session id,
        // and it uses only the redDot field of the answer.
        map.put("market", App.market);
        map.put("categoryId", categoryId);
        map.put("type", type);
        map.put("uid", App.getUser(context).getUid());
        map.put("sessionid", App.getUser(context).getSessionid());

        showLoading(false);
        // 请求接口
        String cacheTabbarUrl = App.baseUrl + "/exam/findClassTabbar";
        HttpRequestHelper.request(context, requestTag, cacheTabbarUrl, "【首页】获取该考试是否有班级", map, s -> {
            dismissLoading();
            try {
                JSONObject result = new JSONObject(s);
                if (result.optInt("errcode") == 0) {
                    // A missing redDot or any value other than "1" clears the flag, so an old dot
                    // is removed.
                    if (result.has("redDot")) {//是否显示红点 redDot  1显示
                        if ("1".equals(result.optString("redDot"))) {
                            hasRedDot = true;
                        } else {
                            hasRedDot = false;
                        }
                    } else {
                        hasRedDot = false;
                    }
                    // The flag is kept in hasRedDot even when no adapter exists yet.
                    if (mainBarAdapter != null) {
                        mainBarAdapter.setShowRedDot(hasRedDot);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, e -> onRedDotError(e));
    }

    /**
     * Hides the loader and shows the network error toast.
     */
    private void onRedDotError(VolleyError e) {
        dismissLoading();
        showToast(R.string.network_error);
    }

    /**
     * Builds the bottom bar from tabBarList with tabId marked as selected and wires its clicks to
     * tab switches. switchTab calls it, including from switchFragment when a pending tab is set.
     */
    public void setupMainBar(final int tabId, boolean isClass, boolean isMyTab) {
        // A null or empty list leaves the bar as it was and shows an error toast.
        if (tabBarList == null || tabBarList.size() <= 0) {
            showToast(R.string.unknown_error);
            return;
        }
        // 设置底部菜单栏
        GridLayoutManager mgr = new GridLayoutManager(this, tabBarList.size());
        mainBarRecycler.setLayoutManager(mgr);

        // 设置缓存池
        RecyclerView.RecycledViewPool viewPool = mainBarRecycler.getRecycledViewPool();
        // Allows up to 10 recycled views of view type 0.
        viewPool.setMaxRecycledViews(0, 10);
        mainBarRecycler.setRecycledViewPool(viewPool);

        // A new adapter replaces the old one on every call, and the static field is updated so
        // other screens reach the current one.
        mainBarAdapter = new MainBarAdapter(tabId, context, tabBarList, getTemplateId(), isClass, isMyTab);
        mainBarRecycler.setAdapter(mainBarAdapter);
        // 刷新班级tab的红点
        loadClassTabbarWithType(String.valueOf(homeSelectCourse.getCategoryId()), "8");
        // 设置监听事件：选择底部菜单
        mainBarAdapter.setOnMainBarClickListener(new MainBarAdapter.OnMainBarClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A click on the tab already recorded in App.currentTab is ignored; otherwise the
                // bar selection changes first and then the page, both using the entry's type
                // string parsed as an int, so type must be numeric.
                if (App.currentTab != Integer.valueOf(tabBarList.get(position).getType())) {
                    // 先切换tab栏后切换Fragment
                    mainBarAdapter.setSelectedTab(Integer.valueOf(tabBarList.get(position).getType()));
                    switchFragment(Integer.valueOf(tabBarList.get(position).getType()));
                }
            }

            @Override
            public void onScrollToTop(View view) {
                // Scroll-to-top finds the page in the content frame and its home_scrollview, and
                // scrolls only when that view exists on the current page.
                MyScrollView home_scrollview = (MyScrollView) getSupportFragmentManager().findFragmentById(R.id.main_content_fl)
                        .getView().findViewById(R.id.home_scrollview);
                if (home_scrollview != null) {
                    home_scrollview.fullScroll(View.FOCUS_UP);
                }
            }
        });
    }

    /**
     * 切换底部tab栏选中
     */
    public void switchTab(int tabId) {
        // Rebuilds the whole bar with tabId selected and false for both the class and mine flags.
        setupMainBar(tabId, false, false);
    }


    public MainBarAdapter getMainBarAdapter() {
        return mainBarAdapter;
    }

    // 应用已选课程，处理底部Tab
    private void applyCourse(int tabId, String VerifyCourse) {

        // Common tab set-up path. With no exam data or an empty course list it opens exam
        // selection and stops.
        if (homeSelectCourse == null || ListUtils.isEmpty(homeSelectCourse.getCourseList())) {
            LogUtil.e("VolleyHttpUtil", "-----------homeSelectCourse is null or homeSelectCourse.getCourseList() is null");
            // 重新选择课程
            Intent intent = new Intent(context, SelectExaminActivity.class);
            startActivity(intent);
            return;
        }

        /**
         * 根据模板设置底部tab
         */
        int templateId = getTemplateId();
        // Templates 1, 3 and 4 use fixed local tab lists; any other template, including 0 for
        // missing data, takes the server's list, which can be null.
        switch (templateId) {
            case 1:
                // Template 1 has study (type TAB_HOME), featured (4) and mine (TAB_MY).
                tabBarList.clear();
                tabBarList.add(new MainBarList(R.drawable.main_homebar_selector1, "学习", TAB_HOME));
                tabBarList.add(new MainBarList(R.drawable.main_icon_study_selector1, "精选", 4));
                tabBarList.add(new MainBarList(R.drawable.main_mybar_selector1, "我的", TAB_MY));
                break;
            case 3:
                tabBarList.clear();
                tabBarList.add(new MainBarList(R.drawable.main_icon_find_selector, "发现", TAB_HOME));
                tabBarList.add(new MainBarList(R.drawable.main_icon_study_selector, "学习", 15));
                tabBarList.add(new MainBarList(R.drawable.main_icon_hot_sale_selector, "热卖", 4));
                tabBarList.add(new MainBarList(R.drawable.main_icon_my_selector, "我的", TAB_MY));
                break;
            case 4:
                tabBarList.clear();
                tabBarList.add(new MainBarList(R.drawable.main_homebar_selector3, "首页", TAB_HOME));
                tabBarList.add(new MainBarList(R.drawable.main_icon_tiku_selector, "题库", 19));
                tabBarList.add(new MainBarList(R.drawable.main_mybar_selector3, "我的", TAB_MY));
                break;
            default://使用接口返回的tab
                tabBarList = homeSelectCourse.getAppTabbarList();
                break;

        }
        // 设置首页底部tab栏
        if (tabBarList == null) {
            // A null list triggers up to two reloads through loadInterestCourses(1): tryAgain goes
            // 0 to 1, then 1 to 2, and on the third null only an error toast is shown. tryAgain is
            // never reset here.
            if (tryAgain >= 2) {
                showToast(R.string.unknown_error);
                return;
            } else {
                loadInterestCourses(1);
                tryAgain++;
                return;
            }
        }
        if (tabBarList.size() > 0) {//根据获得科目来显示底部条目
            // TAB_HOME means "open the first tab", so it becomes the first entry's type; with the
            // template 4 list the first entry's type is TAB_HOME, so it stays 1.
            if (tabId == TAB_HOME) {//初始化
                tabId = Integer.parseInt(tabBarList.get(0).getType());
            } else {//调整tabId
                // Any other tabId must match some entry's type; flag turns true only when the loop
                // reaches the last index without a match, and then the first type is used. E.g.
                // tabId 8 against types 1, 19, 6 falls back to 1.
                boolean flag = false;

                for (int i = 0; i < tabBarList.size(); i++) {
                    if (tabId == Integer.parseInt(tabBarList.get(i).getType())) {
                        break;
                    }
                    if (i == tabBarList.size() - 1) {//循环完了没有找到
                        flag = true;
                    }
                }

                if (flag) {
                    tabId = Integer.parseInt(tabBarList.get(0).getType());
                }
            }
            // The bar is built before the page is chosen, so its selection reflects the tabId
            // after the fallback above.
            switchTab(tabId);
        } else {
            showToast(R.string.unknown_error);
        }
        // Exam data is stored in App before the page switch, because switchFragment reads the
        // category id from App's copy for types 11 to 13.
        App.getInstance().homeSelectCourse = homeSelectCourse;
        courseList = homeSelectCourse.getCourseList();
        int categoryFlag = 0;
        // 根据切换考试时获取的科目id定位到所在列表
        if ("0".equals(VerifyCourse) || TextUtils.isEmpty(VerifyCourse)) {
            categoryFlag = 0;
        } else {
            for (int i = 0; i < courseList.size(); i++) {
                if (VerifyCourse.equals(courseList.get(i).getId())) {
                    categoryFlag = i;
                    break;
                }
            }
        }
        // The chosen course becomes both this screen's default and App's current course.
        defaultCourse = App.getInstance().currentCourse = courseList.get(categoryFlag);
        /**
         * 从首选项文件中更新用户首选的默认科目
         */
        PrefsHelper prefsHelper = new PrefsHelper(context, "user_" + App.getUser(context).getUid(), Context.MODE_PRIVATE);
        // A saved default course overrides the index choice only when its id is still in the
        // current course list, and never for tabId 9528; the saved object itself becomes current,
        // not the list entry.
        String json = prefsHelper.getString("default_course", null);
        if (!TextUtils.isEmpty(json) && tabId != 9528) {
            HomeSelectCourse.CourseListBean course = new Gson().fromJson(json, HomeSelectCourse.CourseListBean.class);
            for (HomeSelectCourse.CourseListBean _course : homeSelectCourse.getCourseList()) {
                if (_course.getId().equals(course.getId())) {
                    App.getInstance().currentCourse = course;
                    defaultCourse = course;
                    break;
                }
            }
        }
        // Maps the resolved tab type to a page: 9528 opens the all-classes page 5, and unlisted
        // types such as 1 or 3 go to the home page. switchFragment may still override the type
        // with App.pendingTab.
        switch (tabId) {
            case 2://班级
                switchFragment(2);
                break;
            case 4://热卖
                switchFragment(4);
                break;
            case 5://全部班级
                switchFragment(5);
                break;
            case 6://我的
                switchFragment(TAB_MY);
                break;
            case 7://直播
                switchFragment(7);
                break;
            case 8://题库
                switchFragment(8);
                break;
            case 9:
                switchFragment(9);
                break;
            case 10:
                switchFragment(10);
                break;
            case 11://网课 新模板
                switchFragment(11);
                break;
            case 12://题库 新模板
                switchFragment(12);
                break;
            case 13://直播 新模板
                switchFragment(13);
                break;
            case 15://学习
                switchFragment(15);
                break;
            case 19://题库
                switchFragment(19);
                break;
            case 9528:
                switchFragment(5);
                break;
            default:
                switchFragment(TAB_HOME);
                break;

        }

        // Any stored jump runs only after the tabs and page are in place.
        checkPendingJump();
    }

    // 登录状态下处理待执行的跳转
    private void checkPendingJump() {
        // Runs a stored jump at most once: it needs the pending flag, a saved login state and a
        // login that is not a trial. The flag is cleared before jumping so a repeat call does not
        // jump again.
        if (AppSettings.getInstance().isJumpPending(this) && new PrefsHelper(context, null, Context.MODE_PRIVATE).getBoolean("login_state", false)
                && !App.isTryLogin) {
            JumpParam param = AppSettings.getInstance().getJumpParam(context);
            if (param != null) {
                AppSettings.getInstance().setJumpPending(context, false);
                JumpManager.getInstance().jump(context, param);
            }
        }
    }

    // 加载tab
    private void loadCourseTabs(int tabId) {
        // Uses "0" as the course id, so the first course is chosen before the saved default course
        // is checked.
        applyCourse(tabId, "0");
    }

    /**
     * Receives a course list under what 1824: stores it as JSON under "App_category" in the
     * per-user file, then applies it with the pending tab and the Intent's courseId, or opens the
     * first tab when nothing was pending. A null obj is ignored, and other messages go to the base
     * class.
     */
    @Override
    protected void handleMessage(final Message msg) {
        switch (msg.what) {
            case 1824:// 课程列表

                if (msg.obj != null) {
                    homeSelectCourse = (HomeSelectCourse) msg.obj;

                    PrefsHelper.PrefsEditor editor = userPrefs.edit();
                    editor.putString("App_category", new Gson().toJson(homeSelectCourse));
                    editor.apply();
                    if (pendingCourseAction != -1) {
                        // courseId picks the course in applyCourse; the pending tab is cleared
                        // afterwards so a later list does not reuse it.
                        applyCourse(pendingCourseAction, courseId);
                        pendingCourseAction = -1;
                    } else
                        loadCourseTabs(1);
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }


    /**
     * 判断是否需要显示广告
     */
    public static boolean shouldShowAd(String title) {
        // Returns a page's flag and then clears it, so an ad shows at most once per page until
        // App.resetAdFlags re-arms every page, e.g. "首页" gives true once, then false. Titles not
        // in the map always give false.
        if (tabVisibility.containsKey(title)) {
            // The reset runs before the lookup, so the call that sees the reset gets a re-armed
            // flag.
            if (App.resetAdFlags) {
                for (String key : tabVisibility.keySet()) {
                    tabVisibility.put(key, true);
                }
                App.resetAdFlags = false;
            }
            // The loop has the effect of a direct get; replacing the value of an existing key does
            // not change the map's structure, so iterating keySet while calling put raises no
            // ConcurrentModificationException.
            for (String key : tabVisibility.keySet()) {
                if (key.equals(title)) {
                    boolean shouldShow = tabVisibility.get(key);
                    tabVisibility.put(key, false);
                    return shouldShow;
                }
            }
        }
        return false;
    }


    /**
     * 获取广告列表并弹出广告
     *
     * @param type 广告类型
     */
    public static void loadAds(final String type, String categoryId, String courseId,
                               String ContentVersionInfo, final String pageType,
                               final Context context, String tag) {
        // Builds the ad request. When App.adChanged is set the request goes out with isChange "1"
        // and skips the once-per-page check; otherwise shouldShowAd(tag) must allow it. tag is
        // used both as the page key and as the request tag.
        HashMap<String, String> map = new HashMap<>(16);
        map.put("type", type);
        map.put("market", App.market);
        map.put("categoryid", categoryId);
        map.put("courseid", courseId);
        map.put("uid", App.getUser(context).getUid());
        map.put("version", ContentVersionInfo);
        map.put("pageType", pageType);
        // The change flag is used only once and is cleared when the request is built.
        if (App.adChanged) {
            map.put("isChange", "1");
            App.adChanged = false;
        } else {
            if (!shouldShowAd(tag))
                return;
            map.put("isChange", "0");
        }
        // On errcode 0 the whole response is parsed into ADMData, and a dialog appears only for a
        // non-empty list.
        HttpRequestHelper.request(context, tag, App.baseUrl + "/userInfo/getAdList", "【首页】获取广告列表", map, s6 -> {

            try {
                JSONObject result = new JSONObject(s6);
                if (result.optInt("errcode") == 0) {
                    //展示广告
                    ADMData list = new Gson().fromJson(s6, ADMData.class);
                    if (list != null && list.getList().size() > 0) {
                        showAdDialog(list.getList(), context);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, e -> onAdListError(context, e));
    }

    /**
     * Shows a short network error toast through CustomToast and reports it to analytics.
     */
    private static void onAdListError(Context context, VolleyError e) {

        Toast toast = CustomToast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
    }

    /**
     * 添加广告记录
     */
    public static void recordAdEvent(String id, String event, String pageType, final Context context, String tag) {
        // Reports one event for one ad with the user, market and page type. A success changes
        // nothing on screen; a network failure shows a toast.
        HashMap<String, String> map = new HashMap<>(16);
        map.put("market", App.market);
        map.put("uid", App.getUser(context).getUid());
        map.put("id", id);// 广告id
        map.put("event", event); // 操作
        map.put("pageType", pageType);
        HttpRequestHelper.request(context, tag, App.baseUrl + "/userInfo/addAdRecord", "添加广告记录", map,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        try {
                            new JSONObject((String) response).optInt("errcode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, e -> onAdRecordError(context, e));
    }

    /**
     * Shows a short network error toast and reports it to analytics.
     */
    private static void onAdRecordError(Context context, VolleyError e) {

        Toast toast = CustomToast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
    }


    /**
     * Handles a tab that another screen requested through App.pendingTab: 9527 checks whether the
     * pending exam has classes, 9528 is left alone, and any other value switches to that tab and
     * clears it.
     */
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        if (App.pendingTab != -1) {
            if (App.pendingTab == 9527) {
                if (App.pendingClassExam != null && App.pendingClassExam.getCategoryId() != null)
                    loadClassTabbar(App.pendingClassExam.getCategoryId());
            } else {
                // 9528 stays pending so the next onNewIntent and switchFragment send it to the
                // all-classes page.
                if (App.pendingTab == 9528) {
                    return;
                }
                switchFragment(App.pendingTab);
                App.pendingTab = -1;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Looks up the shared layout views. The static menuLayout and offlineLayout are overwritten by
     * each new instance, and only the two offline bar items get click listeners.
     */
    private void bindViews() {
        menuLayout = (LinearLayout) findViewById(R.id.main_menu);
        mainBarRecycler = (RecyclerView) findViewById(R.id.mainbar_rv);
        contentFrame = (FrameLayout) findViewById(R.id.main_content_fl);
        offlineLayout = (LinearLayout) findViewById(R.id.offline_ll);
        // “首页”tab
        homeBarLayout = (LinearLayout) findViewById(R.id.main_homebar_ll);
        // “我的”tab
        myBarLayout = (LinearLayout) findViewById(R.id.main_mybar_ll);

        homeBarLayout.setOnClickListener(this);
        myBarLayout.setOnClickListener(this);
    }


    /**
     * Replaces the content frame with a new page for the tab type, records it in App.currentTab
     * and commits. A set App.pendingTab overrides the argument, with 9528 mapped to 5, and
     * afterwards the bar is rebuilt for it and the pending value cleared.
     */
    public void switchFragment(int tabId) {

        if (App.pendingTab != -1) {
            tabId = App.pendingTab;
        }
        if (App.pendingTab == 9528) {
            tabId = 5;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (tabId) {
            case 1://首页
                App.currentTab = TAB_HOME;
                // The home page gets the default course as JSON in the default template and in
                // template 1; templates 3 and 4 get no arguments.
                Bundle data = new Bundle();
                data.putString("courseListBean", new Gson().toJson(defaultCourse));
                if (getTemplateId() == 1) {
                    moduleHomeFragment = new ModuleHomeFragment1();
                    moduleHomeFragment.setArguments(data);
                    ft.replace(R.id.main_content_fl, moduleHomeFragment);
                } else if (getTemplateId() == 3) {
                    FindFragment findFragment = new FindFragment();
                    ft.replace(R.id.main_content_fl, findFragment);
                } else if (getTemplateId() == 4) {
                    HomeFragmentTwo homeFragmentTwo = new HomeFragmentTwo();
                    ft.replace(R.id.main_content_fl, homeFragmentTwo);
                } else {
                    homeFragment = new HomeFragment();
                    homeFragment.setArguments(data);
                    ft.replace(R.id.main_content_fl, homeFragment);
                }

                // In offline mode the fixed home bar item is marked as selected.
                if (isOffline)
                    bindTabBar(R.id.main_homebar_ll, R.id.main_homebar_iv, R.id.main_homebar_tv);
                break;
            case 2://班级
                App.currentTab = 2;
                classFragment = new ClassFragment();
                Bundle classBundle = new Bundle();
                // Passes the launch Intent's isClass extra, or 0 when it is absent.
                classBundle.putInt("isClass", getIntent().getIntExtra("isClass", 0));
                classFragment.setArguments(classBundle);
                ft.replace(R.id.main_content_fl, classFragment);
                break;
            case 3://免费领取
                // Type 3 opens a separate screen with the exam's categoryId and leaves
                // App.currentTab and the frame unchanged; the transaction then commits with no
                // change.
                Intent intent = new Intent(MainActivity.this, FreeCollarActivity.class);
                intent.putExtra("categoryId", homeSelectCourse.getCategoryId());
                startActivity(intent);
                break;
            case 4://购买
                App.currentTab = 4;
                Bundle bundleHome = new Bundle();
                // A course id waiting in App.pendingCourseId is handed over once and then reset to
                // -1.
                if (App.pendingCourseId != -1) {
                    // 带课程ID参数
                    bundleHome.putInt("courseId", App.pendingCourseId);
                    // 还原课程ID
                    App.pendingCourseId = -1;
                }
                String TabTitle = "购买";
                // 取tab上文字
                if (tabBarList != null && tabBarList.size() > 0) {
                    for (int i = 0; i < tabBarList.size(); i++) {
                        if (String.valueOf(4).equals(tabBarList.get(i).getType())) {
                            TabTitle = tabBarList.get(i).getTitle();
                            break;
                        }
                    }
                }
                bundleHome.putString("title", TabTitle);
                // All three branches make a FeaturedCourseFragment with the same bundle; they
                // differ only in which field, if any, keeps the instance.
                if (getTemplateId() == 1) {
                    featuredCourseOneFragment = new FeaturedCourseFragment();
                    featuredCourseOneFragment.setArguments(bundleHome);
                    ft.replace(R.id.main_content_fl, featuredCourseOneFragment);
                } else if (getTemplateId() == 3) {
                    FeaturedCourseFragment featuredCourseTowFragment = new FeaturedCourseFragment();
                    featuredCourseTowFragment.setArguments(bundleHome);
                    ft.replace(R.id.main_content_fl, featuredCourseTowFragment);
                } else {
                    featuredCourseFragment = new FeaturedCourseFragment();
                    featuredCourseFragment.setArguments(bundleHome);
                    ft.replace(R.id.main_content_fl, featuredCourseFragment);
                }

                break;
            case 5:// 全部班级
                App.currentTab = 5;
                myClassFragment = new MyClassFragment();
                ft.replace(R.id.main_content_fl, myClassFragment);
                break;
            case 6://我的
                App.currentTab = TAB_MY;
                // Templates 1 and 3 and the default use MyFragment, kept in different fields;
                // template 4 uses MyBKTKFragment.
                if (getTemplateId() == 1) {
                    mineFragment = new MyFragment();
                    ft.replace(R.id.main_content_fl, mineFragment);
                } else if (getTemplateId() == 3) {
                    MyFragment mTowMineFragment = new MyFragment();
                    ft.replace(R.id.main_content_fl, mTowMineFragment);
                } else if (getTemplateId() == 4) {
                    MyBKTKFragment myBKTKFragment = new MyBKTKFragment();
                    ft.replace(R.id.main_content_fl, myBKTKFragment);
                } else if (isBkClassroomBuild()) {
                    bkktMyFragment = new MyFragment();
                    ft.replace(R.id.main_content_fl, bkktMyFragment);
                } else {
                    myFragment = new MyFragment();
                    ft.replace(R.id.main_content_fl, myFragment);

                }
                // In offline mode the fixed mine bar item is marked as selected.
                if (isOffline)
                    bindTabBar(R.id.main_mybar_ll, R.id.main_mybar_iv, R.id.main_mybar_tv);
                break;
            case 7://直播
                App.currentTab = 7;
                LiveFragmentNew liveFragmentNew = new LiveFragmentNew();
                ft.replace(R.id.main_content_fl, liveFragmentNew);
                break;
            case 8://题库
                App.currentTab = 8;
                MyQuestionsFragment myQuestionsFragment = MyQuestionsFragment.newInstance(false);
                ft.replace(R.id.main_content_fl, myQuestionsFragment);
                break;
            case 9:
                App.currentTab = 9;
                PublicClassFragment publicClassFragment = new PublicClassFragment();
                ft.replace(R.id.main_content_fl, publicClassFragment);
                break;
            case 10://热卖

                // Same as type 4, with the same title lookup on type "4", but it records 10 as the
                // current tab.
                App.currentTab = 10;
                Bundle bundleStore = new Bundle();
                if (App.pendingCourseId != -1) {
                    //带课程ID参数
                    bundleStore.putInt("courseId", App.pendingCourseId);
                    //还原课程ID
                    App.pendingCourseId = -1;
                }
                String TabTitleS = "购买";
                //取tab上文字
                if (tabBarList != null && tabBarList.size() > 0) {
                    for (int i = 0; i < tabBarList.size(); i++) {
                        if (String.valueOf(4).equals(tabBarList.get(i).getType())) {
                            TabTitleS = tabBarList.get(i).getTitle();
                            break;
                        }
                    }
                }
                bundleStore.putString("title", TabTitleS);
                if (getTemplateId() == 1) {
                    featuredCourseOneFragment = new FeaturedCourseFragment();
                    featuredCourseOneFragment.setArguments(bundleStore);
                    ft.replace(R.id.main_content_fl, featuredCourseOneFragment);
                } else if (getTemplateId() == 3) {
                    FeaturedCourseFragment featuredCourseTowFragment = new FeaturedCourseFragment();
                    featuredCourseTowFragment.setArguments(bundleStore);
                    ft.replace(R.id.main_content_fl, featuredCourseTowFragment);
                } else {
                    featuredCourseFragment = new FeaturedCourseFragment();
                    featuredCourseFragment.setArguments(bundleStore);
                    ft.replace(R.id.main_content_fl, featuredCourseFragment);
                }
                break;
            case 11://网课 新模板
                App.currentTab = 11;
                Bundle bundleC = new Bundle();
                // Unlike types 4 and 10, types 11 and 12 pass App.pendingCourseId as it is, -1
                // included, and do not reset it.
                bundleC.putInt("courseId", App.pendingCourseId);
                // The category comes from App's copy of the exam data that applyCourse publishes.
                bundleC.putString("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
                HomeVideoModuleFragment homeVideoModuleFragment = new HomeVideoModuleFragment();
                homeVideoModuleFragment.setArguments(bundleC);
                ft.replace(R.id.main_content_fl, homeVideoModuleFragment);
                break;
            case 12://题库 新模板
                App.currentTab = 12;
                Bundle bundleT = new Bundle();
                bundleT.putInt("courseId", App.pendingCourseId);
                bundleT.putString("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
                QuestionBankCourseFragment questionBankCourseFragment = new QuestionBankCourseFragment();
                questionBankCourseFragment.setArguments(bundleT);
                ft.replace(R.id.main_content_fl, questionBankCourseFragment);
                break;
            case 13://直播 新模板
                App.currentTab = 13;
                Bundle bundleL = new Bundle();
                bundleL.putString("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
                HomeLiveModuleFragment homeLiveModuleFragment = new HomeLiveModuleFragment();
                homeLiveModuleFragment.setArguments(bundleL);
                ft.replace(R.id.main_content_fl, homeLiveModuleFragment);
                break;
            case 15://学习
                App.currentTab = 15;
                StudyFragment studyFragment = new StudyFragment();
                ft.replace(R.id.main_content_fl, studyFragment);
                break;
            case 19://新题库
                App.currentTab = 19;
                QuestionBankFragment questionBankFragment = new QuestionBankFragment();
                ft.replace(R.id.main_content_fl, questionBankFragment);
                break;
            default:
                break;
        }
        // Committed for every type, including types 3 and unknown ones, which add no change.
        ft.commit();

        // A pending tab rebuilds the bar with that tab selected; it is cleared only after the
        // rebuild, so later switches use their own argument.
        if (App.pendingTab != -1) {
            switchTab(App.pendingTab);
            App.pendingTab = -1;
        }
    }

    /**
     * 指定tab设为选中状态
     */
    public void bindTabBar(int barId, int iconId, int titleId) {
        // Moves the selected state: clears the previous bar item, icon and title, then looks up
        // the given ids and selects them. The ids must exist in this layout.
        if (selectedBarLayout != null) selectedBarLayout.setSelected(false);
        if (selectedBarIcon != null) selectedBarIcon.setSelected(false);
        if (selectedTitleView != null) selectedTitleView.setSelected(false);

        selectedBarLayout = (LinearLayout) findViewById(barId);
        selectedBarIcon = (ImageView) findViewById(iconId);
        selectedTitleView = (TextView) findViewById(titleId);

        selectedBarLayout.setSelected(true);
        selectedBarIcon.setSelected(true);
        selectedTitleView.setSelected(true);
    }


    @Instrumented
    @Override
    public void onClick(View v) {
        // Handles clicks on the two offline bar items; both go through switchFragment, which also
        // highlights them in offline mode.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.main_homebar_ll:
                switchFragment(TAB_HOME);
                break;
            case R.id.main_mybar_ll:
                switchFragment(TAB_MY);
                break;

            default:
                break;
        }
    }

    /**
     * 两次返回退出确认
     */
    @Override
    public void onBackPressed() {
        // A press more than 2000 ms after the last hint shows the hint again and restarts the
        // window; a press within 2000 ms exits. E.g. presses at 10.0 s and 11.5 s exit, while 10.0
        // s and 12.5 s show the hint twice.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            CustomToast toast = CustomToast.makeToast(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // Exit order: settings record the exit, the activity finishes, the video SDK is
            // released and App shuts down.
            AppSettings.getInstance().onAppExit(context);//退出应用
            super.onBackPressed();
            VodSite.release();
            App.exitApp();
            finish();
        }
    }


    /**
     * Delegates to the base class only.
     */
    @Override
    public void refreshOnStart() {
        super.refreshOnStart();
    }

    /**
     * 公共广告弹窗方法
     */
    public static void showAdDialog(List<ADMData.ListBean> data, final Context context) {
        // Shows the ads only for a non-empty list and a non-null context, and only while App
        // reports MainActivity on top, so ads that arrive after the user has left this screen are
        // dropped.
        if (data != null && data.size() > 0 && context != null && App.isActivityOnTop(MainActivity.class)) {
            AdDialog adDialog = new AdDialog(context, data);
            adDialog.show();
            VdsAgent.showDialog(adDialog);
        }
    }


    /**
     * 显示打开通知提示
     */
    public void showNotificationDialog() {
        // Builds a full-width, centered prompt that back and outside taps cannot dismiss, with a
        // close button and a settings button. Before showing it, the stored notification state is
        // compared with the system state and changes are uploaded through homeFragment.
        final Dialog d = new Dialog(context, R.style.dialog_style);
        Window window = d.getWindow();
        if (window != null) {
            // The no-title feature is requested before setContentView runs below, as Android
            // requires.
            window.setGravity(Gravity.CENTER);
            //去掉标题
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //去掉背景色和padding部分
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = WindowManager.LayoutParams.MATCH_PARENT;
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(p);
        }
        // Only the two buttons can dismiss the prompt.
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        View dv = LayoutInflater.from(context).inflate(R.layout.layout_notification_msg, null);

        // Closing tells AppSettings that the prompt was dismissed.
        dv.findViewById(R.id.close_iv).setOnClickListener(v -> {
            d.dismiss();
            AppSettings.getInstance().onNotificationPromptClosed(context);
        });

        View goNotification = dv.findViewById(R.id.btn_go);
        // Marked as selected for its styling.
        goNotification.setSelected(true);
        goNotification.setOnClickListener(v -> {
            d.dismiss();
            //跳转到通知设置
            Intent localIntent = new Intent();
            //直接跳转到应用通知设置
            if (Build.VERSION.SDK_INT >= 26) {
                localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            } else if (Build.VERSION.SDK_INT >= 21) {
                localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                localIntent.putExtra("app_package", getPackageName());
                localIntent.putExtra("app_uid", getApplicationInfo().uid);
            } else {
                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
            }
            // NEW_TASK flag so the settings screen opens as its own task.
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(localIntent);
        });

        // isOpen is the last state saved under "isOpenNoticeAuthority". With notifications on and
        // a stored "0", "1" is uploaded; with them off and a stored "1", "0" is uploaded. When
        // nothing is stored, nothing is uploaded.
        String isOpen = new PrefsHelper(context, null, Context.MODE_PRIVATE).getString("isOpenNoticeAuthority", "");
        if (isNotificationEnabled(this) && !TextUtils.isEmpty(isOpen)) {//打开
            if ("0".equals(isOpen)) {
                //需要更新该状态
                homeFragment.uploadNoticeAuthority("1");
            }
        } else {//关闭
            if ("1".equals(isOpen)) {//需要更新该状态
                homeFragment.uploadNoticeAuthority("0");
            }
        }
        d.setContentView(dv);
        d.show();
        VdsAgent.showDialog(d);
    }

    /**
     * 判断通知权限是否打开
     *
     * @param context
     * @return
     */
    public boolean isNotificationEnabled(Context context) {
        // Any exception from the compat check is printed and the result is treated as disabled.
        boolean isOpened = false;
        try {
            isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpened;
    }

    public int getTemplateId() {
        // Creates an empty HomeSelectCourse with template 0 when none is loaded, so callers get
        // the default branches: the server tab list and HomeFragment.
        if (null == homeSelectCourse) {
            homeSelectCourse = new HomeSelectCourse();
            homeSelectCourse.setTemplateId(0);
        }
        return homeSelectCourse.getTemplateId();
    }

    /**
     * 是否课堂版本
     */
    public static boolean isBkClassroomBuild() {
        return "com.bkclassroom".equals("cn.pelvefen");
    }

    // 当前包名是否属于第一组版本
    public static boolean isGroupOneBuild() {
        // The string being switched on is one of the case labels, so this returns true.
        switch ("cn.pelvefen") {
            case "com.bkquestionbank_abuilding":
            case "cn.talnono_cpa":
            case "cn.talnono_builderstw":
            case "cn.talnono_fund":
            case "com.bkquestionbank_teacher":
            case "cn.talnono_futures":
            case "com.bkquestionbank_institute":
            case "cn.talnono_bank":
            case "com.bkquestionbank_bankrecruit":
            case "cn.pelvefen":
            case "cn.talnono_middle_accounts":
            case "cn.talnono_middle_economists":
            case "cn.talnono_account_sub":
            case "cn.talnono_Junior_accountant":
            case "cn.talnono_fire_control":
            case "cn.manufacturing_cost":
            case "com.prisavan_health":
                return true;
        }
        return false;
    }

    // 当前包名是否属于cloudquestionbank系列版本
    public static boolean isCloudBuild() {
        // None of the case labels equals the string being switched on, so this returns false.
        switch ("cn.pelvefen") {
            case "com.cloudquestionbank_junioraccountant":
            case "com.cloudquestionbank_erjian":
            case "com.cloudquestionbank_fund":
            case "com.cloudquestionbank_health":
            case "com.cloudquestionbank_teacher":
            case "com.cloudquestionbank_meconomist":
            case "com.cloudquestionbank_futures":
            case "com.cloudquestionbank_institute":
            case "com.cloudquestionbank_abuilding":
            case "com.cloudquestionbank_bank":
            case "com.cloudquestionbank_bankrecruit":
            case "com.cloudquestionbank_security":
            case "com.cloudquestionbank_maccounting":
            case "com.cloudquestionbank_registaccountant":
            case "cn.yutk_fire":
                return true;
        }
        return false;
    }

    // 当前包名是否属于tfking系列版本
    public static boolean isTfkingBuild() {
        // None of the case labels equals the string being switched on, so this returns false.
        switch ("cn.pelvefen") {
            case "com.prisavan_registaccountanttfw":
            case "com.prisavan_abuildingtfw":
            case "com.cqwgquestionbank_firetfw":
            case "com.tfking_junioraccountant":
            case "com.tfking_teacher":
            case "com.tfking_fund":
            case "com.tfking_securities":
            case "com.tfking_erjian":
            case "com.tfking_meconomist":
            case "com.tfking_futures":
            case "com.tfking_maccounting":
            case "com.tfking_health":
            case "com.tfking_bank":
            case "com.tfking_bankrecruit":
            case "com.tfking_institute":
                return true;
        }
        return false;
    }

    public static boolean isLegacyBuild() {
        return false;
    }

    /**
     * Sends device id, uid, package name, market, "1" for a trial login or "0" otherwise, and
     * platform "2" for analytics binding. Success does nothing, and failure goes to the inherited
     * handleRequestError.
     */
    private void sendGioBinding() {
        // 接口请求数据
        HashMap<String, String> params = new HashMap<>(8);
        params.put("phone_uuid", App.getPhoneUuid(context));
        params.put("userid", App.getUser(context).getUid());
        params.put("package_name", "cn.pelvefen");
        params.put("market", App.market);
        params.put("is_visitor", App.isTryLogin ? "1" : "0");
        params.put("platform", "2");

        //接口_绑定
        String url = App.baseUrl + "/index/addGIOMsg";
        HttpRequestHelper.request(context, requestTag, url, "添加gio绑定信息", params, s -> onGioResponse(s),
                e -> onGioError(e));
    }

    private void onGioError(VolleyError e) {
        handleRequestError();
    }

    private static void onGioResponse(String s) {
    }
}
