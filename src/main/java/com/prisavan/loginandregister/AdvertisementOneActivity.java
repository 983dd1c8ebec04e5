/*
 * Shows the launch ads passed in the intent as JSON in a looping pager with a dot indicator and a
 * skip button that counts down from five seconds, then opens the screen chosen by the "act" extra
 * and finishes. initView reads preferences and finds the pager and indicator, then parseIntent
 * picks the target and loads the ads, so those views and the editor must exist before it runs.
 * navigateToTarget is reached when no ads are shown, when the countdown ends while autoJump is
 * still true, from the skip button, from an ad tap and from onResume. hasJumped turns every call
 * after the first into a no-op. A separate main-thread task advances the pager every two seconds
 * while the window is attached.
 */
package com.prisavan.loginandregister;

import adapter.BannerPagerAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import helper.AdmConverter;

import util.JumpManager;
import util.PrefsHelper;
import util.ViewClickListener;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.activities.SelectExaminTwoActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.view.RootAdsViewPager;
import com.google.gson.Gson;

import java.util.Calendar;

/**
 * 启动广告页
 */
public class AdvertisementOneActivity extends BaseActivity {

    /**
     * Set from BaseActivity's baseContext in onCreate and passed along when ad events are
     * recorded.
     */
    private Context context;
    private TextView titleView, contentView;
    /**
     * Set by the pager's touch listener and read by autoScrollTask, which only advances the pager
     * while this is false.
     */
    private boolean isTouching = false;

    /**
     * 跳转目标
     */
    private Activity targetActivity;
    /**
     * Parsed from the "homeSelectCourse" extra only for the "main" target, and sent on as JSON by
     * navigateToTarget.
     */
    private HomeSelectCourse homeSelectCourse;
    /**
     * 消防控制默认
     */
    private View fireControlAd, defaultAd;
    private RootAdsViewPager viewPager;
    /**
     * 跳过按钮
     */
    private TextView jumpButton;
    /**
     * 默认进入广告倒计时时间
     */
    private int countdown = 5;
    /**
     * 是否自动跳过广告
     */
    private boolean autoJump = true;
    /*是否跳转过*/
    private boolean hasJumped = false;
    private BannerPagerAdapter adapter;
    private LinearLayout indicatorLayout;
    /**
     * Ad list decoded from the "banner" extra; stays null when that extra is absent, and holds a
     * single entry after the per-launch trim in parseIntent.
     */
    private ADMData adData = null;
    /**
     * Taken in parseIntent from the per-user default course, or else from the first course of the
     * cached category.
     */
    private String courseId = "";
    /*当前展示的开屏广告位置*/
    private int bootAdPosition;
    private PrefsHelper prefs;
    private PrefsHelper.PrefsEditor prefsEditor;
    /**
     * Read from "login_state"; when false, an ad tap goes straight to the target instead of
     * opening the ad.
     */
    private boolean loggedIn = false;
    /**
     * 开启广告跳过监听
     */
    private ViewClickListener jumpClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.id_jump:
                    // Logs the skip against the first ad in the list with event code "3" before
                    // leaving.
                    MainActivity.recordAdEvent(adData.getList().get(0).getId(),"3","",context,this.getClass().getSimpleName());
                    autoJump = false;
                    navigateToTarget();
                    break;
            }
        }
    };
    /**
     * 开启倒计时
     * */
    private Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // The button shows 5 down to 1, one step per second; when a message arrives
                    // while countdown is 1, no new message is posted, so the chain ends. Example:
                    // 5 at start, then 4, 3, 2 and 1 at seconds 1 to 4, and navigation at second
                    // 5.
                    if (countdown == 1) {
                        //倒计时结束
                        if (autoJump) {
                            navigateToTarget();
                        }
                    } else {
                        countdown--;
                        updateCountdown();
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for this plain Handler.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        context = baseContext;
        initView();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        // Preferences, the editor and the pager and indicator views are set up before parseIntent,
        // because it writes the rotation position and may hide the indicator and change the pager.
        prefs = new PrefsHelper(baseContext, null, 0);
        loggedIn = prefs.getBoolean("login_state", false);
        bootAdPosition = prefs.getInt("CurBootAdPosition", 0);
        prefsEditor = prefs.editor();
        adapter = new BannerPagerAdapter();
        indicatorLayout = findViewById(R.id.root_ad_pager_indicator);
        viewPager = findViewById(R.id.root_ad_pager);
        //解析参数
        parseIntent();
        // Ads show only when the App flag allows it and the list is non-empty. Otherwise the
        // screen leaves at once, and the rest of the setup below still runs on the finishing
        // activity.
        if (App.showBootAd) {
            if (adData != null && adData.getList().size() > 0) {
                App.bootAdShown = true;
                viewPager.setAdapter(adapter);
                adapter.setData(adData.getList());//添加适配器数据
                addIndicatorDots();  // 添加指示器

                //使广告轮询-设置中间的值为初始值
                if (adData != null && adData.getList().size() > 1) {
                    // Searches down from 1073741823 for the largest multiple of the ad count, so
                    // the first page maps to ad 0 under the modulo used in onPageSelected and the
                    // tap handler. Example: 2 ads give 1073741822, and 3 ads give 1073741823
                    // itself.
                    for (int i = 1073741823; i > adData.getList().size(); i--) {
                        if (i % adData.getList().size() == 0) {
                            viewPager.setCurrentItem(i);  // 设置为某个广告的初始位置
                            break;
                        }
                    }
                } else {//当只有一个广告的时候,不支持轮询
                    viewPager.setCurrentItem(0);
                }
            } else {
                //跳过广告
                navigateToTarget();
            }
        } else {
            //跳过广告
            navigateToTarget();
        }
        viewPager.setOnRootAdsPagerItemClickListener(new RootAdsViewPager.OnAdItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Pager positions are large, and the modulo maps them back to list indices; for
                // example, position 1073741824 with 3 ads is ad index 1.
                int index = position % adData.getList().size(); // 获取原始的广告索引
                autoJump = false;
                // Without login the ad is not opened; the tap only leaves for the target.
                if (!loggedIn) {
                    navigateToTarget();
                }else{
                    if (adData == null || adData.getList().size() <= 0) {
                        return;
                    }
                    //该view相应的广告
                    ADMData.ListBean bean = adData.getList().get(index);
                    if (bean != null) {
                        // Logs the tap with event code "2" before opening the ad.
                        MainActivity.recordAdEvent(bean.getId(),"2","",context,this.getClass().getSimpleName());
                        ViewPagerBanner banner = AdmConverter.toBanner(bean);
                        JumpParam jumpParam = new JumpParam(banner);
                        // 开启线程处理跳转
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                JumpManager.getInstance().jump(baseContext, jumpParam);
                            }
                        }).start();
                        if (TextUtils.equals(jumpParam.getPageId(), "16")) {
                            navigateToTarget();
                        }
                    }
                }
            }
        });

        //viewPger的触控监听
        viewPager.setOnRootAdsViewPagerTouchListener(new RootAdsViewPager.OnAdTouchListener() {
            @Override
            public void onTouch(boolean isTouching) {
                AdvertisementOneActivity.this.isTouching = isTouching;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                int realPosition;
                // Guards the modulo against an empty list.
                if (adData.getList().size() != 0) {
                    realPosition = position % adData.getList().size();
                } else {
                    realPosition = 0;
                }
                // 更新当前页面对应的指示器状态
                updateIndicator(realPosition);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        defaultAd = findViewById(R.id.default_ad);
        //消防控制时代码
        fireControlAd = findViewById(R.id.bkw_firecontrol_ad);
        jumpButton = findViewById(R.id.id_jump);
        // 跳过按钮的响应
        jumpButton.setOnClickListener(jumpClickListener);
        // 初始化控件
        titleView = findViewById(R.id.id_tv_title);
        contentView = findViewById(R.id.id_tv_content);

        // Starts the one-second countdown chain, which needs jumpButton to have been found above.
        updateCountdown();  // 初始化跳过倒计时

        // isSpecialApp also fills the title and year text, so titleView and contentView must be
        // found before this call.
        if (isSpecialApp()) {
            defaultAd.setVisibility(View.GONE);
            fireControlAd.setVisibility(View.VISIBLE);
        } else {
            fireControlAd.setVisibility(View.GONE);
            defaultAd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 是否展示带标题和年份文案的广告视图，是则同时填充文案
     */
    private boolean isSpecialApp() {
        // The switch value is a fixed literal, so the "cn.pelvefen" case always matches.
        // This method therefore always fills in the year title and returns true.
        switch ("cn.pelvefen") {
            case "cn.yutk_fire":
            case "com.cloudquestionbank_junioraccountant":
            case "com.cloudquestionbank_registaccountant":
            case "com.cloudquestionbank_teacher":
            case "com.cloudquestionbank_fund":
            case "com.cloudquestionbank_security":
            case "com.cloudquestionbank_abuilding":
            case "com.cloudquestionbank_erjian":
            case "com.cloudquestionbank_maccounting":
            case "com.cloudquestionbank_meconomist":
            case "com.cloudquestionbank_health":
            case "com.cloudquestionbank_bank":
            case "com.cloudquestionbank_bankrecruit":
            case "com.cloudquestionbank_institute":
            case "com.cloudquestionbank_futures":
            case "cn.talnono_account_sub":
            case "com.bkquestionbank_abuilding":
            case "cn.talnono_bank":
            case "com.bkquestionbank_bankrecruit":
            case "cn.talnono_builderstw":
            case "cn.talnono_fund":
            case "cn.talnono_futures":
            case "com.bkquestionbank_institute":
            case "cn.talnono_middle_accounts":
            case "cn.talnono_middle_economists":
            case "cn.talnono_cpa":
            case "cn.pelvefen":
            case "com.bkquestionbank_teacher":
            case "cn.talnono_fire_control":
            case "cn.talnono_Junior_accountant":
            case "com.tfking_bank":
            case "com.tfking_bankrecruit":
            case "com.tfking_erjian":
            case "com.tfking_fund":
            case "com.tfking_futures":
            case "com.tfking_health":
            case "com.tfking_institute":
            case "com.tfking_junioraccountant":
            case "com.tfking_maccounting":
            case "com.tfking_meconomist":
            case "com.tfking_securities":
            case "com.tfking_teacher":
            case "com.prisavan_registaccountanttfw":
                // The content text is the current calendar year followed by the
                // advertisement_content string.
                String mYhear = Calendar.getInstance().get(Calendar.YEAR) +
                        getResources().getString(R.string.advertisement_content);
                titleView.setText(getResources().getString(R.string.advertisement_title));
                contentView.setText(mYhear);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //点击过广告后回到本页时直接跳转
        if (!autoJump) {
            navigateToTarget();
        }
    }

    /**
     * 解析传进来的参数
     */
    private void parseIntent() {
        //实例化跳转页
        Intent intent = getIntent();
        if (intent != null) {
            String act = intent.getStringExtra("act");
            switch (act) {
                case "login":
                    targetActivity = new ChooseLoginModeActivity();
                    break;
                case "selectExamin":
                    targetActivity = new SelectExaminActivity();
                    if ("com.bkquestionbank".equals("cn.pelvefen")) {
                        targetActivity = new SelectExaminTwoActivity();
                    }
                    break;
                case "selectSubject":
                    targetActivity = new SelectSubjectActivity();
                    break;
                case "main":
                    //首页
                    targetActivity = new MainActivity();
                    // The course is decoded only when the extra is present and non-empty, and
                    // navigateToTarget forwards it unchanged.
                    if (intent.getStringExtra("homeSelectCourse") != null && !intent.getStringExtra("homeSelectCourse").isEmpty()) {
                        homeSelectCourse = new Gson().fromJson(intent.getStringExtra("homeSelectCourse"), HomeSelectCourse.class);
                    }
                    break;
                default:
                    break;
            }
        }
        //添加数据
        if (intent != null) {
            // Gson returns null for a missing "banner" extra, which takes the skip branch below.
            adData = new Gson().fromJson(intent.getStringExtra("banner"), ADMData.class);
            if (adData != null && adData.getList().size() != 0) {
                //视图区分处理
                if (MainActivity.isBkClassroomBuild() && adData.getList() != null && adData.getList().size() > 0) {
                    if (bootAdPosition > adData.getList().size() - 1) {
                        bootAdPosition = 0;
                    }
                    //赋值当前列表，只显示该位置广告，循环处理
                    ADMData.ListBean bean = adData.getList().get(bootAdPosition);
                    // The list is cut to the chosen ad in place, so the adapter and the modulo
                    // arithmetic see a single ad.
                    adData.getList().clear();
                    adData.getList().add(bean);
                    bootAdPosition = bootAdPosition + 1;
                    prefsEditor.putInt("CurBootAdPosition", bootAdPosition);
                    prefsEditor.apply();
                    //隐藏指示器
                    indicatorLayout.setVisibility(View.GONE);
                    if (adData.getList().size() == 1) {
                        viewPager.setNoScroll(true);
                    }
                }
            } else {
                //跳过广告
                navigateToTarget();
            }
        }
        // The course id prefers the per-user "default_course" JSON. When that is empty, it falls
        // back to the first course in the cached "App_category" list, and it stays empty if
        // neither has one.
        String category = new PrefsHelper(baseContext, "user_" + App.getAppUser(baseContext).getUid(), 0).getString("default_course","");
        String data = prefs.getString("App_category", null);
        HomeSelectCourse lisbean = null;
        if (!TextUtils.isEmpty(data)) {
            lisbean = new Gson().fromJson(data, HomeSelectCourse.class);
        }//获取默认课程id
        if(TextUtils.isEmpty(category)){
            if (lisbean != null && lisbean.getCourseList() != null &&lisbean.getCourseList().size()>0) {
                courseId = lisbean.getCourseList().get(0).getId();
            }
        }else{
            courseId = new Gson().fromJson(category, HomeSelectCourse.CourseListBean.class).getId();
        }
    }

    /**
     * 跳转到目标页
     */
    private void navigateToTarget() {
        //避免跳转多次
        if (hasJumped) {
            // Because of this guard, the countdown, skip, tap, onResume and no-ad paths can all
            // call this method and overlap, but only the first call starts the target.
            return;
        }
        // Only the class of the instance created in parseIntent is used; that instance itself is
        // never shown.
        Intent intent = new Intent(this, targetActivity.getClass());
        if (homeSelectCourse != null) {
            intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
        }
        hasJumped = true;
        startActivity(intent);
        // Finishing removes the ad screen from the back stack, so Back from the target does not
        // return here.
        finish();
    }

    /**
     * 更新倒计时
     */
    private void updateCountdown() {
        jumpButton.setText("跳过" + countdown + "s");//显示当前倒计时


        //设置一秒钟执行一次
        if (countdownHandler != null) {
            // Each call posts one message and the handler calls this again, so the ticks form a
            // chain rather than a repeating timer.
            countdownHandler.sendEmptyMessageDelayed(1001, 1000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed, so the user leaves only by skipping, tapping an ad or waiting for the
        // countdown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //屏蔽返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdownHandler != null) {
            // Removing the pending tick and nulling the handler stop the chain, since
            // updateCountdown checks for null before posting.
            countdownHandler.removeMessages(1001);
            countdownHandler = null;
        }
    }

    /**
     * 构建轮播（自动滚动）
     */

    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 2000 ms while more than one ad exists; with a single ad it runs
            // once and does not repost.
            if (!isTouching) {
                if (adData.getList().size() > 1) {
                    int currentItem = viewPager.getCurrentItem();
                    // Moves one page to the right with animation; the modulo in onPageSelected
                    // keeps the indicator on the matching dot.
                    viewPager.setCurrentItem(currentItem + 1, true);

                    mainHandler.postDelayed(this, 2000);  // 每隔2000ms切换一次图片
                }

            }
        }
    };
    /**
     * Declared after autoScrollTask but only read when the task runs, by which time field
     * initialization has finished.
     */
    private android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());

    /**
     * 更新指示器状态
     */
    private void updateIndicator(int position) {
        // With a single ad no dots exist, so the loop does nothing.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            View dot = indicatorLayout.getChildAt(i);
            if (i == position) {
                dot.setBackground(getResources().getDrawable(R.drawable.shape_rootads_point_selected));
            } else {
                dot.setBackground(getResources().getDrawable(R.drawable.shape_rootads_point_normal));
            }
        }
    }

    /**
     * 添加广告指示器  --根据广告图片的数量动态添加指示器
     */
    private void addIndicatorDots() {

        // Dots are added only for more than one ad, one per ad, matching the modulo indices passed
        // to updateIndicator.
        if (adData != null && adData.getList().size() > 1) {
            for (int i = 0; i < adData.getList().size(); i++) {
                // 创建指示点 View
                View dot = new View(AdvertisementOneActivity.this);
                dot.setBackground(getResources().getDrawable(R.drawable.shape_rootads_point_normal));  // 默认样式
                // 设置每个点之间的间距
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
                params.setMargins(10, 0, 10, 0);  // 调整间距
                dot.setLayoutParams(params);
                indicatorLayout.addView(dot);
            }
        }
    }

    /**
     * 手动控制视图的生命周期【Activity】
     */
    @Override
    public void onAttachedToWindow() {
        // Starts auto-scroll once the window is attached; onDetachedFromWindow removes any pending
        // run so the task does not fire after the window is gone.
        super.onAttachedToWindow();
        // 开始滚动任务。在View被添加到窗口时触发，用来启动后台任务或刷新操作。
        if (mainHandler != null && autoScrollTask != null) {
            mainHandler.post(autoScrollTask);
        }
    }

    /**
     * 手动控制视图的生命周期【Activity】
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 停止滚动任务。在View被移除时触发，例如用来取消后台任务，避免内存泄漏。
        if (mainHandler != null && autoScrollTask != null) {
            mainHandler.removeCallbacks(autoScrollTask);
        }
    }
}
