/*
 * Keeps process-wide app state in one Application subclass: mostly public static flags and
 * selections that pages read and write directly, plus a few instance fields reached through
 * getInstance. onCreate must run first: it sets the instance, builds the shared Volley queue and
 * image loader, and starts tracking every created activity in a list that the finish, backTo and
 * isActivity* helpers walk. The signed-in account is kept as Gson JSON under one key of a private
 * preferences file, which also holds the generated device uuid.
 */
package com.prisavan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.Account;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.TestPaperNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 应用全局状态：账户、所选考试与科目、服务器地址及已打开的页面。
 */
public class App extends Application {

    /**
     * Set in onCreate and null before it; clearUser and clearAppData skip their preference and
     * field work while it is null, and getUuid reads preferences through it.
     */
    private static App instance;

    /** 服务器地址（选择登录方式页面可切换） */
    public static String baseUrl = "http://api.server.example:8091";
    /** 渠道 */
    public static String market = "official";

    /**
     * Both shared objects are rebuilt on every onCreate; the old queue is stopped first, so a
     * reference kept from before then no longer delivers.
     */
    public static RequestQueue requestQueue;
    public static ImageLoader imageLoader;

    // 启动时从 getClientInfo 取得的配置
    public static String clientIp = "";
    public static boolean uploadLogEnabled;
    public static boolean useApiGateway;
    public static String uploadLogUrl = "";
    public static String debugInfo = "";

    // 登录状态
    public static boolean isTryLogin;
    public static boolean showTryLogin;
    public static boolean tryEnabled = true;
    public static boolean aliEnabled = true;
    public static boolean isOfflineMode;
    public static boolean loggedIn;
    public static boolean needLogin;

    // 会员
    public static boolean isMember;
    public static String memberCourseId = "";
    public static boolean isVipMember;
    public static String vipCourseId = "";

    // 首页与页面跳转
    public static int currentTab;
    public static int pendingTab = -1;
    public static int pendingCourseId = -1;
    public static int targetModule;
    public static BuyedCategory.ListBean pendingClassExam;
    public static HomeSelectCourse.CourseListBean pendingClassCourse;
    public static String defaultCourseTitle;
    public static BuyedCategory.ListBean selectedCategory;
    public static HomeSelectCourse currentExam;
    public static boolean jumpPending;
    public static int categoryType;
    public static int pageCode;
    public static boolean courseChanged;
    public static boolean courseLoaded;
    public static boolean courseDataLoaded;
    public static boolean courseSwitched;
    public static boolean needRefresh;
    public static boolean needReload;
    public static boolean pullRefreshed;
    public static boolean indexRefreshed;
    public static boolean closeAccountPage;
    public static boolean exitApp;
    public static boolean extraTaskEnabled;

    // 广告
    public static boolean adChanged;
    public static boolean resetAdFlags;
    public static boolean needLoadAdm = true;
    public static boolean loadMiddleAdFromNet = true;
    public static boolean refreshMiddleAd;
    public static boolean needRefreshAd;
    public static boolean bootAdShown;
    public static boolean showBootAd = true;
    public static boolean showModalBanner = true;
    public static boolean showAd = true;
    public static boolean hideAd;
    public static boolean adsEnabled = true;
    public static boolean isAdEnabled = true;
    public static boolean bannerEnabled = true;
    public static boolean showCustomerEntry;

    // 做题
    /** 试题 id -> 是否答对 */
    public static Map<String, Boolean> answerRecords = new HashMap<>();
    public static int rightCount;

    /** 首页所选考试（含科目列表） */
    public HomeSelectCourse homeSelectCourse;
    /** 当前科目 */
    public HomeSelectCourse.CourseListBean currentCourse;
    /** 班级页所选的已购考试 */
    public BuyedCategory.ListBean currentCategory;
    public ADMData admData;
    public TestPaperNew testPaper;
    public TestPaperNew currentPaper;
    public Activity wxPayActivity;
    public int uploadLogIntervalSeconds;
    public int recordPeriod = 30;
    public int progressInterval = 30;
    public boolean needGioBinding;

    /**
     * Holds activities in creation order: an entry is added when an activity is created and
     * removed only when it is destroyed, so the last element is the newest page, which
     * isActivityOnTop treats as the top.
     */
    private static final List<Activity> activities = new ArrayList<>();
    private static final Set<String> doneActivities = new HashSet<>();
    private MainActivity mainActivity;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The static queue outlives an Application object in the same process, so it can still be
        // set from an earlier onCreate.
        if (requestQueue != null) {
            // a new start: nothing of an earlier run's requests is delivered any more
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }
        requestQueue = Volley.newRequestQueue(this);
        // With no sizeOf override LruCache counts entries, so up to 40 bitmaps are kept by URL and
        // the least recently used one is evicted when a 41st arrives.
        final LruCache<String, Bitmap> cache = new LruCache<>(40);
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
        // pictures go to their views at the next turn of the main looper, not 100 ms later (Volley's default
        // batching), which Robolectric's paused clock would hold back until a test moves it
        imageLoader.setBatchedResponseDelay(0);
        // Application.onCreate runs before any activity of the process is created, so every page
        // passes through these callbacks and lands in activities.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, android.os.Bundle state) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, android.os.Bundle state) { }
        });
    }

    private static SharedPreferences prefs(Context context) {
        // Account JSON and the generated uuid share this one private file.
        return context.getSharedPreferences("app_account", Context.MODE_PRIVATE);
    }

    /** 保存的账户，未登录时为空账户 */
    public static Account getAccount(Context context) {
        // No stored key gives null and so a fresh empty Account; a stored JSON null, which Gson
        // turns into null, ends the same way, so callers never get null.
        String json = prefs(context).getString("app_account", null);
        Account account = json == null ? null : new Gson().fromJson(json, Account.class);
        return account == null ? new Account() : account;
    }

    /**
     * getUser, getUserInfo and getAppUser all return getAccount's result.
     */
    public static Account getUser(Context context) {
        return getAccount(context);
    }

    public static Account getUserInfo(Context context) {
        return getAccount(context);
    }

    public static Account getAppUser(Context context) {
        return getAccount(context);
    }

    public static void setAccount(Context context, Account account) {
        // Stores the whole account as Gson JSON; apply() updates the in-memory preferences at
        // once, so a getAccount right after sees the new value while the disk write finishes
        // later.
        prefs(context).edit().putString("app_account", new Gson().toJson(account)).apply();
    }

    public static void saveAccount(Context context, Account account) {
        setAccount(context, account);
    }

    public static void clearUser() {
        if (instance != null) {
            // clear() removes every key in the file, the uuid included, so the next getUuid
            // generates a new device id.
            prefs(instance).edit().clear().apply();
        }
        // These static flags reset even when no instance exists yet.
        isTryLogin = false;
        isMember = false;
        memberCourseId = "";
    }

    public static void clearUserInfo() {
        clearUser();
    }

    public static void clearAppData() {
        clearUser();
        if (instance != null) {
            instance.homeSelectCourse = null;
            instance.currentCourse = null;
            instance.admData = null;
        }
    }

    public static void finishActivity(Class<?> cls) {
        // Walks a copy so the loop does not depend on the live list staying unchanged while pages
        // finish; matching is by exact class, so subclasses are left open.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    public static void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    public static void clearActivityStack() {
        finishAllActivities();
    }

    /** 关闭 cls 之上的所有页面 */
    public static void backTo(Class<?> cls) {
        // Walks from the newest page down and stops at the first exact match, which stays open.
        // Example: with [MainActivity, A, B], backTo(MainActivity.class) finishes B, then A; if
        // cls is not in the list, every page is finished.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass() == cls) {
                break;
            }
            activity.finish();
        }
    }

    public static void exit() {
        finishAllActivities();
    }

    public static void exitApp() {
        finishAllActivities();
    }

    public static boolean isActivityOnTop(Class<?> cls) {
        // False for an empty list; otherwise compares the exact class of the newest created page,
        // which is not necessarily the resumed one.
        return !activities.isEmpty() && activities.get(activities.size() - 1).getClass() == cls;
    }

    public static boolean isActivityAlive(Activity activity) {
        // Requires the activity to be tracked, that is created and not yet destroyed, and not
        // already finishing.
        return activity != null && activities.contains(activity) && !activity.isFinishing();
    }

    /** cls 的页面是否还开着 */
    public static boolean isActivityAlive(Class<?> cls) {
        for (Activity activity : activities) {
            // True as soon as any tracked instance of exactly cls is not finishing.
            if (activity.getClass() == cls && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public static void markActivityDone(Class<?> cls) {
        doneActivities.add(cls.getName());
    }

    /** 设备标识 */
    public static String getUuid() {
        // Generated once and stored; the same value returns until the preferences file is cleared.
        SharedPreferences sp = prefs(instance);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getUuid(Context context) {
        return getUuid();
    }

    public static String getPhoneUuid(Context context) {
        // Prefers the system ANDROID_ID and falls back to the stored random uuid when it is null.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId != null ? androidId : getUuid();
    }

    public void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    public void startMainTasks() {
    }

    public void stopMainTasks() {
    }

    public void startExtraTask() {
    }

    public void releaseResources() {
        // Drops the stored MainActivity reference set by setMainActivity.
        mainActivity = null;
    }
}
