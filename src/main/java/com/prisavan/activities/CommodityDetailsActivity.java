/*
 * Shows one purchasable course product and lets the user buy it, claim it free, share it or
 * contact support, with a live countdown for timed sales. onCreate checks login, binds views and
 * then starts two course-list requests: the direct one decides membership and always goes on to
 * request the product details. The details response (code 2056) starts a coupon lookup and queues
 * a handler message, and that message renders the page in updateView2. Other postRequest replies
 * arrive in handleResponse by request code, and UI work from them goes through handleMessage. The
 * countdown lives in four long fields that countdownTask advances once a second on the shared
 * handler, and both onDestroy and each new details response cancel it. Most page buttons share one
 * click listener, which chooses between opening the course, order confirmation with a coupon,
 * direct order creation, free-claim paths and WeChat sharing.
 */
package com.prisavan.activities;

import adapter.ImageUtils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dialog.CustomDialog;

import util.DateUtils;
import util.DisplayUtils;
import util.HttpRequestHelper;
import util.ListUtils;
import util.LiveListLoader;
import util.LogUtil;
import util.LoginGuard;
import util.NetworkUtils;
import util.PrefsHelper;
import util.TabLayoutHelper;
import util.ViewClickListener;

import cn.udesk.UdeskSDKManager;
import cn.udesk.activity.UdeskWebViewUrlAcivity;
import cn.udesk.config.UdeskConfig;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.AppConstants;
import com.prisavan.R;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.CommodityDetails;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LiveList;
import com.prisavan.bean.SelectServices;
import com.prisavan.fragments.CourseIntroductionFragment;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.fragments.LiveModuleListFragment;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.loginandregister.SplashActivity;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.view.CustomToast;
import com.prisavan.view.HoldTabScrollView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能介绍: 商品详情
 */
public class CommodityDetailsActivity extends BaseActivity {

    /**
     * isFreeCollarPage comes only from the "IsFreeCollarPage" extra and swaps the bottom bar for
     * the free-claim pair of buttons. isLiveModuleBuy starts from the intent and is also turned on
     * when the product's member type is "4". It changes the bottom bar, the order endpoint and
     * where an owned course opens.
     */
    private boolean isFreeCollarPage, isLiveModuleBuy;
    /**
     * Product id from the "id" extra. getDetailsData2 only logs while it is empty, so without it
     * the page is never filled.
     */
    private String commodityId;

    /* 主标题 */
    private TextView titleTv;
    /* 赚钱金额 */
    private TextView moneyTv;
    /* 免费领标识 */
    private TextView freeTv;
    /* 标题 */
    private TextView commodityTitleTv;
    /* 标题提示 */
    private TextView commodityTipTv;
    /* 显示多少人开通 */
    private TextView peopleTv;
    /* 封面 */
    private CircleNetworkImage coverImage;
    /* 秒杀相关 */
    private LinearLayout seckillLayout;
    /**
     * Shows the activity icon when the details carry one; the text label is hidden in that case.
     */
    private CircleNetworkImage seckillImage;
    /**
     * The day, hour, minute and second views are written only by updateCountdownViews, always with
     * at least two digits. seckillPriceTv holds the struck-through cost price next to the enlarged
     * activity price.
     */
    private TextView seckillNumberTv, seckillTipTv, seckillDayTv, seckillHoursTv, seckillMinTv, seckillSecTv,
            seckillPriceTv;
    /* 班主任相关 */
    private LinearLayout headmasterLayout;
    /**
     * Filled from getBanzhurenLabelTitle when the headmaster row is shown.
     */
    private TextView headmasterContentTv;
    /* 按钮 */
    private TextView btnGo, buyDirectlyTv, getForFreeTv;
    /**
     * otherBuyLayout is the default bottom bar and liveBuyLayout replaces it for live-module
     * purchases. Free-get mode hides both.
     */
    private LinearLayout otherBuyLayout, liveBuyLayout;
    private TextView liveBuyTv;


    /**
     * Read from App user info in initData and, when missing, from preferences in checkLoginState.
     * getDetailsData2 sends these copies, while the other requests read App user info again.
     */
    private String uid, sessionId;
    /**
     * Its scroll position decides which of the two containers holds the tab bar.
     */
    private HoldTabScrollView contentScrollView;
    /**
     * Moved between freeCollarBottomLayout and freeCollarTopLayout while scrolling, so it must be
     * detached from one before it is added to the other.
     */
    private TabLayout detailTabLayout;
    private LinearLayout freeCollarBottomLayout, freeCollarTopLayout;
    /**
     * Latest parsed details, null until the first 2056 response. The click listener ignores clicks
     * while it is null.
     */
    private CommodityDetails commodityDetails;

    /**
     * Number of hours before the sale start at which the hidden countdown row appears. It stays -1
     * until a product in an active sale state sets it, and a value of 0 or below never reveals the
     * row.
     */
    private Double preheatHours = -1.0;
    /* 课程、科目相关参数 */
    private String courseId, categoryId, courseTitle, liveId;
    /*页面刷新*/
    private SwipeRefreshLayout swipeRefresh;
    /*详情切换*/
    private CourseIntroductionFragment courseIntroFragment;
    /**
     * Set only when the live list loader delivers its result.
     */
    private LiveModuleListFragment liveModuleFragment;
    /**
     * Fragments indexed by tab position. Index 0 is the introduction added by updateView2 and
     * later entries come from addLiveModuleFragment. reloadData clears the list before refetching.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Position of the last selected tab, written by the tab listener.
     */
    private int tabIndex = 0;
    // 是否会员、是否有可用优惠券
    private boolean isMember, hasCoupon;
    /*抢先购价格指示框显示*/
    private RelativeLayout graspVipLayout;
    /**
     * The icon text opens the VIP centre and the close icon hides the whole prompt box.
     */
    private TextView graspVipIconTv, graspVipCourseNameTv;
    private ImageView graspCloseIcon;
    /**
     * Shows goodsPrice, or "￥0" for a zero or negative price, while visible on the regular page.
     */
    private TextView panicBuyingPriceTv;
    /**
     * Its text is "立即续费" or "开通会员" depending on isBuyMember, and several later checks in
     * updateView2 can hide it.
     */
    private TextView joinVipBtn;
    /**
     * Scroll threshold captured from the bottom tab container when the window gains focus. Until
     * then it is 0, so any scroll position pins the tab bar to the top container.
     */
    private int scrollTop;
    /**
     * cumulativePrice is the commission shown on moneyTv and passed to the invitation screen.
     * price is the activity price and goodsPrice the current selling price; both are parsed as 0
     * when empty. getActivityPriceText overwrites goodsPrice with price while a sale is running.
     */
    private Double cumulativePrice = 0.0, price, goodsPrice;
    /**
     * Parsed from the 337009 reply; null until it arrives, so readers guard it with
     * ListUtils.isEmpty.
     */
    private AppGZHInfo gzhInfo;
    /**
     * Bitmap that onRequestPermissionsResult writes to the gallery when the permission request
     * with permissionRequestCode is granted.
     */
    private Bitmap thumbBitmap;
    /**
     * Matched in onRequestPermissionsResult; other codes go to the base class.
     */
    private int permissionRequestCode = 0x666;
    /**
     * Set by the 30803 reply before the handler message that uses the title in the mini program
     * path.
     */
    private String qrCodeUrl, miniProgramTitle;
    /**
     * From the "couponId" extra, forwarded unchanged to the order confirmation screen.
     */
    private String couponId;
    /**
     * 0 by default, switched to 1 by getActivityPriceText when a running sale is found, and passed
     * as "useFlag" to order confirmation.
     */
    private int useFlag = 0;

    /**
     * Created in initData, before checkLoginState reads the stored uid and session id from it.
     */
    private PrefsHelper prefs;

    /*免费领好友助力参数*/
    private List<CommodityDetails.freeGetHelpListBean> helpList;
    /**
     * Adapter for the horizontal helper row in the share dialog; a new one is made each time the
     * dialog opens.
     */
    private ImageUtils helpAdapter;
    /**
     * The share link. While it is null or empty, showHelpDialog calls requestJoinFreeGet, whose
     * reply fills these four fields.
     */
    private String freeGetShareUrl;
    private String freeGetShareTitle;
    private String freeGetShareSubTitle;
    private String freeGetShareIcon;

    //分享图标
    private Bitmap shareBitmap;
    /**
     * Replaced by the "isShowUnit" value of the 1824 reply; "0" until then.
     */
    private String isShowUnit = "0";

    /**
     * initData must come first because the login check reads the ids and preferences it sets. If
     * that check fails, onCreate returns before initViews, so no views are bound and no data
     * request is sent. initViews runs before loadIntentData because the response handlers touch
     * swipeRefresh and the other views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_commodity_details);

        initData(getIntent());

        // 校验登录状态（uid+sessionid）
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sessionId)) {
            // checkLoginState tries the stored values. A false result means the login prompt is
            // showing and the page is left unbound.
            if (!checkLoginState()) {
                return;
            }
        } else {
            // Here both ids are known. Only push entries refresh the session, because the other
            // branch already refreshes it inside checkLoginState.
            if (!TextUtils.isEmpty(sessionId) && fromPush) {
                refreshSession(sessionId);
            }
        }
        initViews();
        loadIntentData();
        setupBackButton();
    }

    /**
     * fromPush is true only when the "GIOPUSH" extra equals "1"; a missing extra or any other
     * value gives false.
     */
    private void initData(Intent intent) {
        prefs = new PrefsHelper(context, null, 0);
        isFreeCollarPage = intent.getBooleanExtra("IsFreeCollarPage", false);
        commodityId = intent.getStringExtra("id");
        fromPush = "1".equals(intent.getStringExtra("GIOPUSH"));
        isLiveModuleBuy = intent.getBooleanExtra("IsLiveModuleBuy", false);

        // Either value may be empty for a logged-out user, which onCreate checks right after.
        uid = App.getUserInfo(context).getUid();
        sessionId = App.getUserInfo(context).getSessionid();
    }

    /**
     * 推送进入时，返回按钮跳转启动页
     */
    private void setupBackButton() {
        // Only for push entries, the back view opens the splash screen and finishes this activity;
        // for other entries the view is not touched here.
        if (fromPush) {
            View backView = findViewById(R.id.gobcak_iv);
            if (backView != null) {
                backView.setOnClickListener(v -> {
                    Intent intent = new Intent(context, SplashActivity.class);
                    context.startActivity(intent);
                    finish();
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. Then, for a push entry, the splash screen is
        // started and this activity is finished.
        super.onBackPressed();
        if (fromPush) {
            Intent intent = new Intent(context, SplashActivity.class);
            context.startActivity(intent);
            finish();
        }
    }

    /**
     * 校验登录状态：未登录时提示登录并返回false，否则刷新会话并返回true
     * @return true 登录状态有效
     */
    private boolean checkLoginState() {
        // 获取保存的登录状态
        uid = prefs.getString("uid", null);
        // uid is always replaced by the stored value, but sessionId only when it is still empty,
        // so a session id already taken from App user info is kept.
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = prefs.getString("sessionid", null);
        }

        // If either value is still missing, the method returns false at once without waiting for
        // the dialog. The dialog's button later opens the login chooser, clears both login flags
        // and drops the cached user info.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sessionId)) {
            // 丢失登录状态，提示重新登录
            showAlert("您还未登录，请先登录..", (dialog, which) -> {
                // 跳转登录界面
                startActivity(new Intent(CommodityDetailsActivity.this, ChooseLoginModeActivity.class));
                // 销毁、清除登录状态
                PrefsHelper.PrefsEditor editor = prefs.edit();
                editor.putBoolean("login_state", false);
                editor.putBoolean("weixinlogin", false);
                editor.apply();
                // 清空用户信息
                App.clearUserInfo();
            });
            return false;
        } else {
            // 刷新会话信息
            refreshSession(sessionId);
            // The refresh request runs in the background, so true does not wait for it to succeed.
            return true;
        }
    }

    /**
     * Posts the session id to the refresh endpoint. A successful reply is only logged. A network
     * failure shows the same re-login prompt as checkLoginState, which clears the login flags when
     * its button is pressed.
     */
    private void refreshSession(String sessionId) {
        LogUtil.info("App", "刷新会话有效期");
        Map<String, String> request_params = new HashMap<String, String>();
        request_params.put("sessionid", sessionId);
        request_params.put("from", "androidapp");
        HttpRequestHelper.post(context, tag,
                App.baseUrl + "/userInfo/refreshSession", "【登录_注册】刷新会话有效期", request_params,
                response -> parseRefreshSession(response),
                volleyError -> {
                    showAlert("刷新会话信息失败，请重新登录~", (dialog, which) -> {
                        // 跳转登录界面
                        startActivity(new Intent(CommodityDetailsActivity.this, ChooseLoginModeActivity.class));
                        // 销毁、清除登录状态
                        PrefsHelper.PrefsEditor editor = prefs.edit();
                        editor.putBoolean("login_state", false);
                        editor.putBoolean("weixinlogin", false);
                        editor.apply();
                        // 清空用户信息
                        App.clearUserInfo();
                    });
                    LogUtil.warn("App", volleyError.getMessage());
                });
    }

    /**
     * Only errcode 0 is logged. Other codes and a malformed body are ignored apart from a printed
     * stack trace, so a refused refresh reported in the body does not log the user out.
     */
    private static void parseRefreshSession(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("errcode") == 0) {
                LogUtil.info("App", "刷新会话有效期成功");
            }
        } catch (JSONException me) {
            me.printStackTrace();
        }
    }

    /**
     * Reads the ids again from the current intent on every call, including the call from
     * onRestart. Both course-list requests start together, but only requestCourseList leads on to
     * the details request.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent == null) return;

        couponId = intent.getStringExtra("couponId");
        commodityId = getIntent().getStringExtra("id");
        liveId = getIntent().getStringExtra("liveid");
        categoryId = getIntent().getStringExtra("categoryId");
        courseId = getIntent().getStringExtra("courseId");
        // A missing or empty categoryId falls back to the category of the course selected on the
        // home screen.
        if (categoryId == null || categoryId.isEmpty()){
            categoryId = String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()) ;
        }
        requestCourseListWithFrom();
        requestCourseList();
    }

    @Override
    protected void onRestart() {
        // Refetches everything when the activity comes back to the foreground, for example after
        // returning from the payment screen, so purchase state and buttons follow the latest
        // server data.
        super.onRestart();
        loadIntentData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so countdownTask does not run against views of a destroyed
        // activity.
        if (countdownTask != null) {
            handler.removeCallbacks(countdownTask);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // View positions are only known after layout, so the threshold is read when the window
        // gains focus. Any exception is swallowed and scrollTop keeps its previous value.
        if (hasFocus) {
            try {
                if (freeCollarBottomLayout != null) {
                    scrollTop = freeCollarBottomLayout.getTop();
                }
            } catch (Exception e){
            }
        }
    }

    /**
     * Binds the views, builds the tab bar and attaches the click handlers, and must run before any
     * response handler, since those use these fields. A second "目录" tab is added here only when
     * the intent already marks a live-module purchase.
     */
    private void initViews() {
        findViewById(R.id.commodity_details_continers).setVisibility(View.VISIBLE);
        /*
         * 页面刷新
         */
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(R.color.theme_bar_title);
        // Pull-to-refresh goes through reloadData. The spinner is stopped by handleResponse,
        // onRefreshStopped or onErrorHandled.
        swipeRefresh.setOnRefreshListener(this::reloadData);

        titleTv = findViewById(R.id.id_title);
        moneyTv = findViewById(R.id.money_tv);
        freeTv = findViewById(R.id.free_tv);

        commodityTitleTv = findViewById(R.id.commodity_title);
        commodityTipTv = findViewById(R.id.commodity_tip);
        peopleTv = findViewById(R.id.commodity_people);

        seckillNumberTv = findViewById(R.id.seckill_number_tv);
        seckillLayout = findViewById(R.id.seckill_ll);
        seckillImage = findViewById(R.id.seckill_cni);
        seckillTipTv = findViewById(R.id.seckill_tip_tv);
        seckillDayTv = findViewById(R.id.seckill_day_tv);
        seckillHoursTv = findViewById(R.id.seckill_hours_tv);
        seckillMinTv = findViewById(R.id.seckill_min_tv);
        seckillSecTv = findViewById(R.id.seckill_sec_tv);
        seckillPriceTv = findViewById(R.id.seckill_price_tv);

        headmasterLayout = findViewById(R.id.headmaster_ll);
        headmasterContentTv = findViewById(R.id.headmaster_content_tv);

        coverImage = findViewById(R.id.cover_cni);

        btnGo = findViewById(R.id.btn_go);
        buyDirectlyTv = findViewById(R.id.buy_directly);
        getForFreeTv = findViewById(R.id.get_for_free);

        otherBuyLayout = findViewById(R.id.other_buy_lv);
        liveBuyLayout = findViewById(R.id.live_buy_lv);
        liveBuyTv = findViewById(R.id.text_live_buy);

        detailTabLayout = findViewById(R.id.tb_detail);
        contentScrollView = findViewById(R.id.fragment_content_sv);
        freeCollarBottomLayout = findViewById(R.id.free_collar_course_bottom_rl);
        freeCollarTopLayout = findViewById(R.id.free_collar_course_top_rl);
        // Tab标签
        detailTabLayout.addTab(detailTabLayout.newTab().setText("详情"));
        // The first tab is selected before initScrollAndTabs attaches the selection listener, so
        // this selection replaces no fragment.
        detailTabLayout.getTabAt(0).select();
        TabLayoutHelper.setIndicatorWidth(detailTabLayout,38);
        if (isLiveModuleBuy) {
            otherBuyLayout.setVisibility(View.GONE);
            liveBuyLayout.setVisibility(View.VISIBLE);
            detailTabLayout.addTab(detailTabLayout.newTab().setText("目录"));
        }
        /*抢先购价格指示框显示*/
        graspVipLayout = findViewById(R.id.grasp_vip_rl);
        graspVipCourseNameTv = findViewById(R.id.grasp_vip_coursename);
        graspVipIconTv = findViewById(R.id.grasp_vip_icon_tv);
        graspCloseIcon = findViewById(R.id.grasp_close_icon);
        // courseTitle may still be null here if the course list has not matched a member course
        // yet.
        graspVipIconTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CommodityDetailsActivity.this, VipCentreActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("courseTitle", courseTitle);
                startActivity(intent);
            }
        });
        graspCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                graspVipLayout.setVisibility(View.GONE);
            }
        });
        panicBuyingPriceTv = findViewById(R.id.panic_buying_price_tv);
        joinVipBtn = findViewById(R.id.joinvip_btn_go);

        // Most page buttons share clickListener, which tells them apart by view id.
        joinVipBtn.setOnClickListener(clickListener);

        getForFreeTv.setOnClickListener(clickListener);
        btnGo.setOnClickListener(clickListener);
        buyDirectlyTv.setOnClickListener(clickListener);
        freeTv.setOnClickListener(clickListener);
        moneyTv.setOnClickListener(clickListener);
        headmasterLayout.setOnClickListener(clickListener);
        findViewById(R.id.live_buy_zixun).setOnClickListener(clickListener);
        liveBuyTv.setOnClickListener(clickListener);

        findViewById(R.id.id_shape_help).setOnClickListener(clickListener);//分享助力
        findViewById(R.id.id_tv_vip_free).setOnClickListener(clickListener);//vip免费领取
        findViewById(R.id.id_rl_all_price_buy).setOnClickListener(clickListener);
        initScrollAndTabs();
    }

    private void initScrollAndTabs() {
        /* 滚动监听 */
        contentScrollView.setOnObservableScrollViewScrollChanged(new HoldTabScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int scrollY, int oldl, int oldt) {
                // Once scrolled to or past scrollTop, the tab bar moves into the top container,
                // which is then shown; above it, the tab bar goes back into the bottom container
                // and the top one is hidden. Removing the other container's children first
                // detaches the tab bar, because a view that still has a parent cannot be added
                // elsewhere. The getParent checks stop repeated scroll events from adding it
                // again.
                if (scrollY >= scrollTop) {
                    if (freeCollarBottomLayout.getChildCount() != 0) {
                        freeCollarBottomLayout.removeAllViews();
                    }
                    if (detailTabLayout.getParent() != freeCollarTopLayout) {
                        freeCollarTopLayout.addView(detailTabLayout);
                        freeCollarTopLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (freeCollarTopLayout.getChildCount() != 0) {
                        freeCollarTopLayout.removeAllViews();
                    }
                    if (detailTabLayout.getParent() != freeCollarBottomLayout) {
                        freeCollarBottomLayout.addView(detailTabLayout);
                        freeCollarTopLayout.setVisibility(View.GONE);
                    }
                }
            }

        });

        /* 切换监听 */
        detailTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Shows the fragment at the selected tab's position. A tab whose fragment is not
                // in the list yet shows nothing new.
                tabIndex = tab.getPosition();
                if (tabIndex < fragments.size()) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.commodity_details_fl, fragments.get(tab.getPosition()))
                            .commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     *   重新加载数据
     */
    private void reloadData() {
        // Clearing the list first keeps the new introduction fragment at index 0 when updateView2
        // adds it. Otherwise this matches loadIntentData without reading the intent again.
        fragments.clear();
        requestCourseListWithFrom();
        requestCourseList();
    }

    /**
     * Unlike requestCourseListWithFrom, this posts through HttpRequestHelper directly, so the
     * reply bypasses handleResponse. Success goes to parseCourseList and failure to onVolleyError,
     * and both end in the details request.
     */
    private void requestCourseList() {
        HashMap<String, String> request_params = new HashMap<>();
        request_params.put("sessionid", App.getUserInfo(context).getSessionid());
        request_params.put("examId", categoryId);
        request_params.put("uid", App.getUserInfo(context).getUid());
        HttpRequestHelper.post(context, context.getClass().getSimpleName(),
                App.baseUrl + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表",
                request_params,
                response -> parseCourseList(response),
                volleyVolleyError -> onVolleyError(volleyVolleyError));
    }

    /**
     * The first entry whose id equals courseId and whose "isMember" is "1" sets isMember, takes
     * shortTitle (or title when shortTitle is empty) and ends the loop. A matching entry with any
     * other value clears the flag. If nothing matches, isMember and courseTitle keep their earlier
     * values.
     */
    private void parseCourseList(String response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            int error = jsonObject.optInt("errcode");
            if (error == 0) {
                JSONArray resultArray = jsonObject.optJSONArray("courseList");
                if (resultArray.length() > 0) {
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject jo = resultArray.getJSONObject(i);
                        // 找到当前课程，判断是否会员课程
                        if (jo.optString("id").equals(courseId) && jo.has("isMember")) {
                            if (jo.optString("isMember").equals("1")) {
                                isMember = true;
                                courseTitle = jo.getString("shortTitle");
                                if (TextUtils.isEmpty(courseTitle)) {
                                    courseTitle = jo.getString("title");
                                }
                                break;
                            } else {
                                isMember = false;
                            }
                        }
                    }
                }
            }
            // The details are requested whatever the errcode.
            getDetailsData2(true);

        } catch (JSONException e) {
            // A malformed body still loads the details, just without fresh membership data.
            getDetailsData2(true);
            e.printStackTrace();
        }
    }

    /**
     * A failed course-list request still loads the details; isMember keeps its previous value.
     */
    private void onVolleyError(VolleyError volleyError) {
        getDetailsData2(true);
    }

    /**
     * Requests the product details under code 2056, so the reply lands in handleResponse. With an
     * empty commodityId it only logs and nothing is requested.
     */
    private void getDetailsData2(boolean showProgress) {
        if (TextUtils.isEmpty(commodityId)) {
            LogUtil.error(tag, "------getDetailsData() commodityId is null------");
            return;
        }

        // 16 is only the initial map capacity.
        Map<String, String> params = new HashMap<>(16);
        params.put("id", commodityId);
        params.put("uid", uid);
        params.put("sessionid", sessionId);
        params.put("market", App.market);
        postRequest(App.baseUrl + "/fanli/getCommodityDetail", "【推荐有礼】获取会员制商品详情", params, 2056, showProgress, true);
    }

    /**
     * Same endpoint as requestCourseList plus from=androidapp, sent through postRequest under code
     * 1824 with no progress indicator. handleResponse reads only "isShowUnit" from this reply.
     */
    public void requestCourseListWithFrom() {
        HashMap<String, String> request_params = new HashMap<>();
        request_params.put("sessionid", App.getUserInfo(context).getSessionid());
        request_params.put("examId", categoryId);
        request_params.put("from", "androidapp");
        request_params.put("uid", App.getUserInfo(context).getUid());
        postRequest(App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", request_params, 1824, false, false);
    }

    /**
     * 获取公众号信息
     */
    public void requestGzhInfo() {
        // Called after each details render, so categoryId may already have been replaced by the
        // product's own category. The reply is parsed into gzhInfo under code 337009.
        HashMap<String, String> request_params = new HashMap<>();
        request_params.put("uid", App.getUserInfo(context).getUid());
        request_params.put("sessionid", App.getUserInfo(context).getSessionid());
        request_params.put("market", App.market);
        request_params.put("categoryId", categoryId);
        postRequest(App.baseUrl + "/userInfo/getAppGZHInfo", "【首页】获取公众号信息", request_params, 337009, false, false);
    }

    /**
     * 参加免费领裂变活动
     */
    public void requestJoinFreeGet() {
        // Needs commodityDetails to be loaded, since it sends its id. The 1578801 reply fills the
        // share fields and starts loading the share icon.
        HashMap<String, String> request_params = new HashMap<>();
        request_params.put("uid", App.getUserInfo(context).getUid());
        request_params.put("sessionid", App.getUserInfo(context).getSessionid());
        request_params.put("market", App.market);
        request_params.put("membersysId", commodityDetails.getId());
        postRequest(App.baseUrl + "/fanli/joinFreeGet", "免费领裂变活动_参加免费领裂变活动", request_params, 1578801, false, false);
    }

    @Override
    protected void handleResponse(JSONObject jsonObject, int request_code) {
        swipeRefresh.setRefreshing(false);
        switch (request_code) {
            case 2056:
                // The old product's countdown is cancelled before commodityDetails is replaced.
                // The coupon query then runs in parallel, while the view update is queued on the
                // handler instead of running inline.
                handler.removeCallbacks(countdownTask);
                commodityDetails = new Gson().fromJson(jsonObject.optString("commodityDetail"), CommodityDetails.class);
                //查询商品可用优惠券
                requestCoupons();
                //通知刷新界面
                handler.obtainMessage(2056).sendToTarget();
                break;
            case 2089:
                // hasCoupon is true only when "count" is present, non-empty and positive. For
                // example "3" gives true and "0" gives false; a non-numeric string reads as 0
                // through optInt, so it gives false too.
                if (jsonObject.has("count")) {
                    if (!jsonObject.optString("count").isEmpty()) {
                        if (jsonObject.optInt("count") > 0) {
                            hasCoupon = true;
                        } else {
                            hasCoupon = false;
                        }
                    } else {
                        hasCoupon = false;
                    }
                } else {
                    hasCoupon = false;
                }
                break;

            case 22:
                // Order created. A trial login gets the login tip and offline mode a toast.
                // Otherwise the payment screen opens with the order guid and request code 0, and
                // member type "4" adds the live-module flag.
                if (jsonObject.optInt("errcode") == 0) {
                    if (!App.isTryLogin) {
                        if (App.isOfflineMode) {
                            showToast("离线模式暂不支持");
                        } else {
                            orderGuid = jsonObject.optString("orderguid");
                            orderId = jsonObject.optString("orderid");
                            Intent intent = new Intent(this, SafePaymentActivity.class);
                            intent.putExtra("orderguid", orderGuid);
                            intent.putExtra("accountRecharge", false);
                            intent.putExtra("needSuccesssReturn", true);
                            intent.putExtra("memberSystemid", commodityDetails.getId());
                            if ("4".equals(commodityDetails.getMemberType())) {
                                intent.putExtra("isLiveModuleBuy", true);
                            }
                            startActivityForResult(intent, 0);
                        }
                    } else {
                        LoginGuard.showLoginTip(context);
                    }
                }
                break;
            case 30803:
                // Both values are stored before the message is sent, because handleMessage reads
                // them.
                qrCodeUrl = jsonObject.optString("qrCodeUrl");
                miniProgramTitle = jsonObject.optString("title");
                handler.sendEmptyMessage(30803);
                break;

            case 1824:
                // The only use of the 1824 reply in this class.
                isShowUnit = jsonObject.optString("isShowUnit");
                break;
            case 337009:
                // The whole reply object is deserialized into the public-account info.
                gzhInfo = new Gson().fromJson(jsonObject.toString(), AppGZHInfo.class);
                break;
            case 1578801:
                freeGetShareUrl = jsonObject.optString("freeGetShareUrl");
                freeGetShareTitle = jsonObject.optString("freeGetShareTitle");
                freeGetShareSubTitle = jsonObject.optString("freeGetShareSubTitle");
                freeGetShareIcon = jsonObject.optString("freeGetShareIcon");
                // Starts fetching the icon now so shareBitmap is likely ready by the time the user
                // shares.
                loadShareImage(freeGetShareIcon);
                break;
            default:
                // Any other request code goes to the base class.
                super.handleResponse(jsonObject, request_code);
                break;
        }
    }

    @Override
    protected void onRefreshStopped(int request_code) {
        // Besides the base handling, this stops the pull-to-refresh spinner, which handleResponse
        // would otherwise stop.
        super.onRefreshStopped(request_code);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onErrorHandled(int request_code) {
        // The spinner is also stopped after a failed request.
        super.onErrorHandled(request_code);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 2056:
                // 已过期则标记为过期
                if (DateUtils.formatNow("yyyy-MM-dd").compareTo(commodityDetails.getExpirationDate()) > 0) {
                    commodityDetails.setIsBuy("-1");
                }
                // Member type "4" turns on live-module behaviour for rendering, button actions and
                // order creation, even when the intent did not ask for it.
                if ("4".equals(commodityDetails.getMemberType())) {
                    isLiveModuleBuy = true;
                }
                updateView2(commodityDetails);
                // Requested after updateView2 so it uses the category id that rendering may have
                // taken from the product.
                requestGzhInfo();
                break;
            case 30803:
                String title = miniProgramTitle;
                String zfActivityId = commodityDetails.getZfActivityId();
                // For example, categoryId "12", zfActivityId "A" and title "T" give
                // "categoryId=12&zfActivityId=A&type=1&title=T", which is appended to
                // AppConstants.miniProgramPath.
                String mPath = "categoryId=" + categoryId + "&" + "zfActivityId=" + zfActivityId + "&type=1" + "&title=" + title;
                if (!mPath.isEmpty()) {
                    // wxApi comes from the base activity. When it is null, a network-error toast
                    // is shown instead of launching.
                    if (wxApi != null) {
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = AppConstants.miniProgramUserName; //小程序原始id
                        //设置路径
                        req.path = AppConstants.miniProgramPath + mPath;
                        // In the WeChat SDK, type 0 opens the release version of the mini program.
                        req.miniprogramType = 0;
                        //发请求到微信，请求唤起微信
                        wxApi.sendReq(req);
                    } else {
                        CustomToast mToast = CustomToast.make(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT);
                        mToast.show();
                    }
                }
                super.handleMessage(msg);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * 更新界面
     *
     * @param commodityDetails 数据
     */
    @SuppressLint("SetTextI18n")
    private void updateView2(CommodityDetails commodityDetails) {
        // Renders every price, label and button from the details and returns at once for null.
        // Later blocks override visibility set by earlier ones: membership first, then the
        // free-collar page, template id and free-get mode, so this order decides what the user
        // finally sees.
        if (commodityDetails == null) {
            LogUtil.error(tag, "------updateView(CommodityDetails commodityDetails) commodityDetails is null------");
            return;
        }
        // 价格，为空则为0
        price = TextUtils.isEmpty(commodityDetails.getPrice()) ? 0d : Double.valueOf(commodityDetails.getPrice());
        // 当前售价，为空则为0
        goodsPrice = TextUtils.isEmpty(commodityDetails.getGoodsPrice()) ? 0d : Double.valueOf(commodityDetails.getGoodsPrice());
        // 成本价格
        Double costPrice = TextUtils.isEmpty(commodityDetails.getCostPrice()) ? 0d : Double.valueOf(commodityDetails.getCostPrice());
        // 标题名称
        titleTv.setText(commodityDetails.getTitle());
        // 封面图片
        coverImage.setImageUrl(commodityDetails.getCoverUrl(), App.imageLoader);

        // The prices above treat an empty string as 0; a non-numeric string throws
        // NumberFormatException. The commission uses goodsPrice for an activity product in state
        // "2" and price otherwise. For example, price 100 with proportion "0.1" gives 10.0, shown
        // as "赚￥" plus formatPrice(10.0). An empty proportion keeps the earlier cumulativePrice,
        // which is 0.0 on the first load.
        if ("1".equals(commodityDetails.getIsJoinExtension())) {
            moneyTv.setVisibility(View.VISIBLE);
            // When DisplayUtils.shouldHide(0) is true, the label is hidden even though the product
            // joins promotion.
            if(DisplayUtils.shouldHide(0)){
                moneyTv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(commodityDetails.getCommissionProportion())) {
                // 计算可赚取金额
                if (commodityDetails.getIsActivity() == 1 && "2".equals(commodityDetails.getState())){
                    cumulativePrice = goodsPrice * Double.valueOf(commodityDetails.getCommissionProportion());
                } else {
                    cumulativePrice = price * Double.valueOf(commodityDetails.getCommissionProportion());
                }
            }
            moneyTv.setText("赚￥" + DateUtils.formatPrice(cumulativePrice));
        } else {
            moneyTv.setVisibility(View.GONE);
        }

        // 免费领标识
        if ("1".equals(commodityDetails.getIsShowFree())) {
            freeTv.setVisibility(View.VISIBLE);
            if (DisplayUtils.shouldHide(0)) {
                freeTv.setVisibility(View.GONE);
            }
        } else {
            freeTv.setVisibility(View.GONE);
        }
        // 标题
        commodityTitleTv.setText(commodityDetails.getLongTitle());
        // 副标题
        commodityTipTv.setText(commodityDetails.getDescription());
        // 人数
        if (!TextUtils.isEmpty(commodityDetails.getSalesVolume())) {
            // Counts of 10000 or more are shown in units of ten thousand. An exact multiple is
            // divided as is, so 20000 gives formatDecimal(2.0); any other count has 0.1 added
            // first, so 12345 gives formatDecimal(1.3345). A non-numeric volume throws
            // NumberFormatException.
            int peopleNum = Integer.parseInt(commodityDetails.getSalesVolume());
            if (peopleNum >= 10000) {
                if (peopleNum % 10000 == 0) {
                    peopleTv.setText(DateUtils.formatDecimal(Double.valueOf(peopleNum / 10000.0)) + "W人开通");
                } else {
                    peopleTv.setText(DateUtils.formatDecimal(Double.valueOf(peopleNum / 10000.0 + 0.1)) + "W人开通");
                }
            } else {
                peopleTv.setText(commodityDetails.getSalesVolume() + "人开通");
            }
        } else {
            peopleTv.setText("0人开通");
        }

        // 会员
        if (isMember) {
            // Member type 3 hides all VIP prompts. Other types show them only when contains is
            // "1", with courseTitle falling back to the app's current course when the course list
            // gave none. Types 1 and 2 or 4 choose different prompt wording, and any other type
            // leaves the previous text.
            panicBuyingPriceTv.setVisibility(View.VISIBLE);
            switch (Integer.parseInt(commodityDetails.getMemberType())) {
                case 3:
                    panicBuyingPriceTv.setVisibility(View.GONE);
                    graspVipLayout.setVisibility(View.GONE);
                    joinVipBtn.setVisibility(View.GONE);
                    break;
                default:
                    //判断是否包含当前商品，是则显示金额提示框
                    if (commodityDetails.getContains().equals("1")) {
                        joinVipBtn.setVisibility(View.VISIBLE);
                        graspVipLayout.setVisibility(View.VISIBLE);
                        if (courseTitle == null || courseTitle.isEmpty()) {
                            if (!TextUtils.isEmpty(App.getInstance().currentCourse.getShortTitle())) {
                                courseTitle = App.getInstance().currentCourse.getShortTitle();
                            } else {
                                courseTitle = App.getInstance().currentCourse.getTitle();
                            }
                        }
                        switch (Integer.parseInt(commodityDetails.getMemberType())) {
                            case 1:
                                graspVipCourseNameTv.setText(courseTitle + "会员免费做题");
                                break;
                            case 2:
                            case 4:
                                graspVipCourseNameTv.setText(courseTitle + "会员免费听课");
                                break;
                        }
                    } else {
                        panicBuyingPriceTv.setVisibility(View.GONE);
                        graspVipLayout.setVisibility(View.GONE);
                        joinVipBtn.setVisibility(View.GONE);
                    }
                    break;
            }
        } else {
            graspVipLayout.setVisibility(View.GONE);
            joinVipBtn.setVisibility(View.GONE);
            panicBuyingPriceTv.setVisibility(View.GONE);
        }

        // The free-collar page swaps the main buy button for the free-claim and direct-buy pair.
        // The VIP parts can still be hidden later by the template and free-get checks.
        if (isFreeCollarPage) {
            //隐藏购买
            btnGo.setVisibility(View.GONE);
            joinVipBtn.setVisibility(View.GONE);
            panicBuyingPriceTv.setVisibility(View.GONE);
            //显示免费领课
            getForFreeTv.setVisibility(View.VISIBLE);
            buyDirectlyTv.setVisibility(View.VISIBLE);
        } else {
            btnGo.setVisibility(View.VISIBLE);
            getForFreeTv.setVisibility(View.GONE);
            buyDirectlyTv.setVisibility(View.GONE);
        }
        // 购买按钮上文字
        if ("1".equals(commodityDetails.getIsBuyMember()) || "-1".equals(commodityDetails.getIsBuyMember())) {
            // "1" and "-1" get the renewal text and "2" the join text; any other value leaves the
            // button text unchanged.
            joinVipBtn.setText("立即续费");
        } else if ("2".equals(commodityDetails.getIsBuyMember())) {
            joinVipBtn.setText("开通会员");
        }

        // 购买按钮文字，以及特殊模式
        String btnGoText;
        String buyDirectlyText;
        // isActivity 1 marks a timed sale. When state is present and not "3", the label, stock,
        // dual price and countdown are prepared and the button text comes from
        // getActivityPriceText. Otherwise the product sells at goodsPrice with the countdown row
        // hidden.
        if (commodityDetails.getIsActivity() == 1) {
            /* 秒杀 */
            setBuyButtonStyle(true);

            if (!TextUtils.isEmpty(commodityDetails.getState())
                    && !"3".equals(commodityDetails.getState())) {
                TextView seckillTxtTv = findViewById(R.id.seckill_txt_tv);
                // An icon URL replaces the text label. Without one, the activity tag is shown, or
                // a default chosen by type: "1" gives "限时折扣" and anything else gives "秒杀".
                if (TextUtils.isEmpty(commodityDetails.getActivityIcon())) {
                    seckillTxtTv.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(commodityDetails.getActivityTag())) {
                        if ("1".equals(commodityDetails.getType())) {
                            seckillTxtTv.setText("限时折扣");
                        } else {
                            seckillTxtTv.setText("秒杀");
                        }
                    } else {
                        seckillTxtTv.setText(commodityDetails.getActivityTag());
                    }

                } else {
                    seckillTxtTv.setVisibility(View.GONE);
                    seckillImage.setImageUrl(commodityDetails.getActivityIcon(), App.imageLoader);
                }

                // 余量
                if ("1".equals(commodityDetails.getIsLimited())
                        && commodityDetails.getRest() > 0) {
                    // 限制数量
                    seckillNumberTv.setText(String.format(getString(R.string.seckill_number), commodityDetails.getRest()));
                } else {
                    // 不限制数量
                    seckillNumberTv.setText("");
                }

                // 价格按钮信息
                String priceStr = "￥" + DateUtils.formatPrice(costPrice)
                        + "    " + "￥" + DateUtils.formatPrice(price);
                // index points just past the last "￥", so the enlarged bold span covers the
                // activity amount. The strikethrough ends five characters earlier, before the four
                // spaces and that "￥". For example, with "￥199.00    ￥99.00", index is 12 and the
                // strikethrough covers "￥199.00" (positions 0 to 6). This depends on the separator
                // being exactly four spaces.
                int index = priceStr.lastIndexOf("￥") + 1;
                SpannableString spannableString = new SpannableString(priceStr);
                spannableString.setSpan(new RelativeSizeSpan(1.6f), index, priceStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), index, priceStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StrikethroughSpan(), 0, index - 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                seckillPriceTv.setText(spannableString);
                // 设置提前显示
                preheatHours = Double.valueOf(commodityDetails.getPreheatHour());

                // 购买按钮文字
                btnGoText = getActivityPriceText(commodityDetails);
                // The second call restarts the countdown again, but startCountdown removes any
                // pending tick first, so only one chain runs. It also reassigns goodsPrice =
                // price, which is the same value.
                buyDirectlyText = getActivityPriceText(commodityDetails);
            } else {
                // 非活动状态，按原价显示
                seckillLayout.setVisibility(View.GONE);
                findViewById(R.id.seckill_line).setVisibility(View.GONE);

                // 购买按钮文字
                btnGoText = "原价订购  ￥" + DateUtils.formatPrice(goodsPrice);
                buyDirectlyText = "原价订购  ￥" + DateUtils.formatPrice(goodsPrice);
            }
            // The live-module button keeps the activity style and always shows goodsPrice, which
            // getActivityPriceText may just have set to the activity price.
            liveBuyTv.setBackgroundResource(R.drawable.shape_commodity_details_btn_activity);
            liveBuyTv.setText("立即抢购  ￥" + DateUtils.formatPrice(goodsPrice));
        } else {
            /* 正常售卖 */
            setBuyButtonStyle(false);

            // Regular sale: the countdown row and its divider stay hidden.
            seckillLayout.setVisibility(View.GONE);
            findViewById(R.id.seckill_line).setVisibility(View.GONE);
            // 价格按钮信息
            if (goodsPrice <= 0) {
                // For a zero or negative price, the main button leaves out the amount while the
                // join-VIP button is visible. The direct-buy text is fixed at "￥0 直接购".
                btnGoText = joinVipBtn.getVisibility() != View.GONE ? "立即购买" : "立即购买 ￥" + DateUtils.formatPrice(goodsPrice);
                buyDirectlyText = "￥0 直接购";
            } else {
                btnGoText = "立即购买";
                buyDirectlyText = "￥" + DateUtils.formatPrice(goodsPrice) + "直接购";
            }

            liveBuyTv.setBackgroundResource(R.drawable.shape_commodity_details_joinvip_btn);
            liveBuyTv.setText("立即报名  ￥" + DateUtils.formatPrice(goodsPrice));
            // On the free-collar page the live-module button drops the price.
            if (isFreeCollarPage) {
                liveBuyTv.setText("立即报名");
            }
        }

        // 已购买
        if (isPurchased()) {
            // Ownership overrides the sale state: the texts become "立即学习", the free-claim button
            // disappears and the live-module button returns to the regular style.
            btnGoText = "立即学习";
            buyDirectlyText = btnGoText;
            getForFreeTv.setVisibility(View.GONE);
            liveBuyTv.setText(btnGoText);
            liveBuyTv.setBackgroundResource(R.drawable.shape_commodity_details_joinvip_btn);
        }

        // Only the buttons shown in the current mode get their text: direct-buy on the free-collar
        // page, otherwise the main button plus the price label when that label is visible.
        if (isFreeCollarPage) {
            buyDirectlyTv.setText(buyDirectlyText);
        } else {
            btnGo.setText(btnGoText);
            if (panicBuyingPriceTv.getVisibility() != View.GONE) {
                if(goodsPrice <= 0){
                    panicBuyingPriceTv.setText("￥0");
                } else {
                    panicBuyingPriceTv.setText("￥" + DateUtils.formatPrice(goodsPrice));
                }
            }
        }

        // 班主任
        if ("1".equals(commodityDetails.getIsShowBanzhuren())) {
            // "1" shows the headmaster row and "0" hides it; any other value leaves it as it was.
            headmasterLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.headmaster_line).setVisibility(View.VISIBLE);
            headmasterContentTv.setText(commodityDetails.getBanzhurenLabelTitle());
        } else if ("0".equals(commodityDetails.getIsShowBanzhuren())) {
            headmasterLayout.setVisibility(View.GONE);
            findViewById(R.id.headmaster_line).setVisibility(View.GONE);
        }

        // A new introduction fragment is built on each render, with the raw course detail string
        // passed as the "commodityDetails" argument.
        courseIntroFragment = new CourseIntroductionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("commodityDetails", commodityDetails.getCourseDetail());
        courseIntroFragment.setArguments(bundle);
        fragments.add(courseIntroFragment);

        // The live catalogue fragment is added asynchronously when the loader delivers. Until
        // then, selecting the second tab shows nothing new.
        if (isLiveModuleBuy && !TextUtils.isEmpty(liveId)) {
            new LiveListLoader(CommodityDetailsActivity.this, courseId, categoryId, liveId).load(this::addLiveModuleFragment);
        }
        // Fragment
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.commodity_details_fl, fragments.get(0))
                .commit();

        // The product's category replaces categoryId for later requests such as public-account
        // info, the QR code and the invitation screen. Course-list requests already sent used the
        // old value.
        if (!TextUtils.isEmpty(commodityDetails.getCategoryId())) {
            categoryId = commodityDetails.getCategoryId();
        }
        // The template id comes from MainActivity's static selection when it exists, and otherwise
        // from App. Any non-zero id hides the VIP prompts set above.
        int templateId = MainActivity.homeSelectCourse == null ?
                App.getInstance().homeSelectCourse.getTemplateId() : MainActivity.homeSelectCourse.getTemplateId();
        if (templateId != 0) {
            joinVipBtn.setVisibility(View.GONE);
            panicBuyingPriceTv.setVisibility(View.GONE);
            graspVipLayout.setVisibility(View.GONE);
        }
        //在支持免费领的APP中设置显示
        if (isFreeGetSupported() && commodityDetails.getIsOpenFreeGet().equals("1")) {
            // Free-get mode applies only when isFreeGetSupported is true and the product has
            // free-get open. It hides the regular buy bars and the VIP box, copies the share
            // fields from the details and fills the helper counts. The VIP free link stays only
            // when contains is "1".
            if (!commodityDetails.getContains().equals("1")) {
                findViewById(R.id.id_tv_vip_free).setVisibility(View.GONE);
            }
            graspVipLayout.setVisibility(View.GONE);
            otherBuyLayout.setVisibility(View.GONE);
            liveBuyLayout.setVisibility(View.GONE);
            freeGetShareUrl = commodityDetails.getFreeGetShareUrl();
            freeGetShareTitle = commodityDetails.getFreeGetShareTitle();
            freeGetShareSubTitle = commodityDetails.getFreeGetShareSubTitle();
            freeGetShareIcon = commodityDetails.getFreeGetShareIcon();

            LinearLayout id_help_study = findViewById(R.id.id_help_study);
            RelativeLayout id_help_begin_study = findViewById(R.id.id_help_begin_study);
            id_help_begin_study.setOnClickListener(clickListener);
            TextView id_tv_separate_price = findViewById(R.id.id_tv_separate_price);
            // Uses the raw Double text, so 99 shows as "￥99.0", unlike the labels formatted with
            // formatPrice.
            id_tv_separate_price.setText("￥" + goodsPrice);

            TextView id_tv_have_to_receive = findViewById(R.id.id_tv_have_to_receive);
            TextView id_tv_top = findViewById(R.id.id_tv_top);
            id_tv_top.setText("分享" + commodityDetails.getNeedHelpNum() + "人免费领取");
            id_tv_have_to_receive.setText("(已有" + (commodityDetails.getFreeGetHelpList() != null ? commodityDetails.getFreeGetHelpList().size() : 0) + "人领取)");
            // A bought product shows the start-study bar. Otherwise the bar appears only when
            // needed helpers minus actual helpers is exactly 0; needing 3 with 2 helpers leaves 1,
            // so the share panel is shown.
            if (commodityDetails.getIsBuy().equals("1")) {
                id_help_begin_study.setVisibility(View.VISIBLE);
                id_help_study.setVisibility(View.GONE);
            } else {
                int helpNum = commodityDetails.getFreeGetHelpList() == null ? 0 : commodityDetails.getFreeGetHelpList().size();
                int result = commodityDetails.getNeedHelpNum() - helpNum;
                if (result == 0) {
                    id_help_begin_study.setVisibility(View.VISIBLE);
                    id_help_study.setVisibility(View.GONE);
                } else {
                    id_help_begin_study.setVisibility(View.GONE);
                    id_help_study.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Appended after the introduction, so on a first load it lands at index 1, the second tab's
     * position. The 2 is passed to newInstance as is.
     */
    private void addLiveModuleFragment(LiveList liveBean) {
        liveModuleFragment = LiveModuleListFragment.newInstance(liveBean, 2);
        fragments.add(liveModuleFragment);
    }

    /**
     * 是否支持免费领
     *
     * @return true：支持
     */
    private boolean isFreeGetSupported() {
        // 按当前应用包名判断
        switch ("cn.pelvefen") {
            // The switch operand is a constant that equals one of the listed cases, so the method
            // returns true.
            case "com.prisavan_junioraccountant":
            case "com.tfking_junioraccountant":
            case "com.cloudquestionbank_junioraccountant":
            case "cn.talnono_Junior_accountant":
            case "com.prisavan_security":
            case "com.tfking_securities":
            case "com.cloudquestionbank_security":
            case "cn.pelvefen":
            case "com.prisavan_fund":
            case "com.tfking_fund":
            case "com.cloudquestionbank_fund":
            case "cn.talnono_fund":
                return true;
            default:
                return false;
        }
    }


    /**
     * Owned when isBuy is "1". Otherwise a membership counts, with isBuyMember "1", only when
     * contains is null, empty or "1". For example, isBuy "0", contains "0" and isBuyMember "1"
     * give false, and an expired product (isBuy "-1") falls through to the membership check.
     */
    private boolean isPurchased() {
        if (commodityDetails != null) {
            if (commodityDetails.getIsBuy().equals("1")) {
                return true;
            } else {
                if (commodityDetails.getContains() == null || commodityDetails.getContains().isEmpty()) {
                    return commodityDetails.getIsBuyMember().equals("1");
                } else if (commodityDetails.getContains().equals("1")) {
                    return commodityDetails.getIsBuyMember().equals("1");
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * 按钮样式
     *
     * @param isFlash 是否是活动
     */
    private void setBuyButtonStyle(boolean isFlash) {
        // An activity gets the activity background with white text; a regular sale gets the
        // regular background and colour.
        if (isFlash) {
            btnGo.setBackgroundResource(R.drawable.shape_commodity_details_btn_activity);
            btnGo.setTextColor(getResources().getColor(R.color.white));
        } else {
            btnGo.setBackgroundResource(R.drawable.shape_fc2_commodity_details_btn);
            btnGo.setTextColor(getResources().getColor(R.color.gfdc936));
        }
    }

    /**
     * 活动价格显示处理：根据活动开始/结束时间显示倒计时，并返回购买按钮文字
     *
     * @param commodityDetails 商品
     * @return 购买按钮文字
     */
    private String getActivityPriceText(CommodityDetails commodityDetails) {
        // Starts from the original-price text with the countdown row hidden. An empty start time
        // shows an error toast. A future start counts down to the start with the row kept hidden,
        // and countdownTask reveals it inside the preheat window. A running sale shows the row,
        // counts down to the end, and moves goodsPrice and useFlag to sale values. An ended sale
        // keeps the defaults.
        String startTime = commodityDetails.getStarttime();
        String endTime = commodityDetails.getEndtime();
        String buttonText = "原价订购  ￥" + DateUtils.formatPrice(goodsPrice);
        long difference = 0;                // 到开始/到结束时间

        seckillLayout.setVisibility(View.GONE); // 倒计时视图隐藏
        findViewById(R.id.seckill_line).setVisibility(View.GONE);   // 倒计时视图隐藏分割线
        if (TextUtils.isEmpty(startTime)) {
            // 活动开始时间为空
            CustomToast mToast = CustomToast.make(context, getString(R.string.unknown_error), Toast.LENGTH_SHORT);
            mToast.show();
            LogUtil.error(tag, "---------starttime is null （活动开始时间为空）.---------");
        } else if (!isBeforeNow(startTime)) {   // 活动开始时间晚于当前时间
            // 活动未开始
            seckillTipTv.setText("距活动开始时间:");
            // Also reached when startTime cannot be parsed, because isBeforeNow then returns
            // false.
            difference = DateUtils.getTimeDiff(DateUtils.getNowTime(), startTime);
        } else if (!isBeforeNow(endTime)) {     // 活动结束时间晚于当前时间
            // 活动中
            seckillLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.seckill_line).setVisibility(View.VISIBLE);
            // 活动文字状态
            seckillTipTv.setText("活动倒计时:");

            // 时间差
            difference = DateUtils.getTimeDiff(DateUtils.getNowTime(), endTime);
            // 立即抢购
            buttonText = "立即抢购";
            // Reads of goodsPrice later in updateView2 and in the coupon order data now see the
            // activity price.
            goodsPrice = price;
            useFlag = 1;
        } else {
            // 活动已结束
        }

        // A zero difference, meaning an empty start time, an ended sale or no time left, hides the
        // row and schedules no tick.
        if (difference == 0) {
            seckillLayout.setVisibility(View.GONE);
            findViewById(R.id.seckill_line).setVisibility(View.GONE);
        } else {
            startCountdown(difference);
        }
        return buttonText;
    }

    /**
     * 时间比较
     *
     * @param timestamp 时间
     * @return true:当前时间大于等于该时间
     * false:当前时间小于该时间
     */
    private boolean isBeforeNow(String timestamp) {
        // Both sides go through the same "yyyy-MM-dd HH:mm:ss" pattern, so the current time is cut
        // to whole seconds and an equal time counts as reached. Returns false when either string
        // fails to parse.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowTime;
        Date placeTime;
        try {
            nowTime = format.parse(DateUtils.getNowTime());
            placeTime = format.parse(timestamp);

            if (placeTime.getTime() < nowTime.getTime()) {
                return true;
            } else {
                return placeTime.getTime() == nowTime.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set in initData. When true, back navigation and the owned-course branch of the buy click
     * lead to the splash screen.
     */
    private boolean fromPush;

    /**
     * Clicks are ignored until the first details reply has set commodityDetails.
     */
    private ViewClickListener clickListener = new ViewClickListener() {

        @Override
        public void onViewClick(View v) {
            if (commodityDetails == null) {
                LogUtil.error(tag, "---------commodityDetails is null------");
                return;
            }

            switch (v.getId()) {
                // 咨询客服
                case R.id.live_buy_zixun:
                    openCustomerService();
                    break;
                // 购买按钮
                case R.id.btn_go:
                case R.id.buy_directly:
                case R.id.text_live_buy:
                    // Checks run in this order: trial login, then offline mode, then ownership
                    // (open the live list, the course screen, or the splash screen for push
                    // entries), then coupon availability (order confirmation), and otherwise the
                    // order is created directly.
                    if (!App.isTryLogin) {
                        if (App.isOfflineMode) {
                            showToast("离线模式暂不支持");
                        } else {
                            if (isPurchased()) {
                                if (!fromPush) {
                                    if (isLiveModuleBuy) {
                                        Intent intent = new Intent(context, HomeLiveModuleActivity.class);
                                        intent.putExtra("categoryId", commodityDetails.getCategoryId());
                                        context.startActivity(intent);
                                    } else {
                                        // The course screen receives the course id and name
                                        // wrapped in a list bean serialized to JSON.
                                        HomeSelectCourse.CourseListBean courseListBean = new HomeSelectCourse.CourseListBean();
                                        courseListBean.setId(commodityDetails.getCourseId());
                                        courseListBean.setTitle(commodityDetails.getCourseName());

                                        Intent in2 = new Intent(context, MyCourseActivityNew.class);
                                        in2.putExtra("examId", commodityDetails.getCategoryId());
                                        in2.putExtra("courseListBean", new Gson().toJson(courseListBean));
                                        context.startActivity(in2);
                                    }
                                } else {
                                    startActivity(new Intent(context, SplashActivity.class));
                                }
                            } else if (hasCoupon) {//有优惠券的情况
                                CommodityData commodityData = new CommodityData();
                                commodityData.setCourseid(commodityDetails.getCourseId());
                                commodityData.setPrice(DateUtils.formatPrice(goodsPrice));
                                commodityData.setCoursename(commodityDetails.getCourseName());
                                commodityData.setId(commodityDetails.getId());
                                commodityData.setValidity(commodityDetails.getExpirationDate());
                                commodityData.setTitle(commodityDetails.getLongTitle());
                                commodityData.setCover(commodityDetails.getCoverUrl());
                                commodityData.setCostprice(commodityDetails.getCostPrice());

                                SelectServices.ListBean services = new SelectServices.ListBean();
                                services.setMemberSystemid(commodityDetails.getId());
                                services.setCommissionProportion(commodityDetails.getCommissionProportion());// 佣金比例
                                services.setPrice(commodityDetails.getPrice());// 价格
                                services.setCostPrice(commodityDetails.getCostPrice());// 成本价格
                                services.setIsShowFree(commodityDetails.getIsShowFree());// 是否有领免费课程
                                services.setIsJoinExtension(commodityDetails.getIsJoinExtension());// 是否参与推广
                                services.setZfActivityId(commodityDetails.getZfActivityId());
                                services.setuDesk(commodityDetails.getuDesk());

                                // The product goes to confirmation as two JSON beans. "isUnit" is
                                // true only for isUnit "1", and useFlag is 1 once a running sale
                                // has been detected.
                                startActivity(new Intent(context, ConfirmationOrdersActivity.class)
                                        .putExtra("useFlag", useFlag)
                                        .putExtra("fromid", 5)
                                        .putExtra("commodityData", new Gson().toJson(commodityData))
                                        .putExtra("couponId", couponId)
                                        .putExtra("services", new Gson().toJson(services))
                                                .putExtra("isUnit", TextUtils.equals(commodityDetails.getIsUnit(), "1"))
                                );
                            } else {//无优惠券的情况
                                submitOrder();
                            }
                        }
                    } else {
                        LoginGuard.showLoginTip(context);
                    }
                    break;
                // 免费领
                case R.id.free_tv:
                case R.id.get_for_free:
                    // 优先考虑U-desk
                    if (!ListUtils.isEmpty(commodityDetails.getuDesk()) && !"".equals(commodityDetails.getuDesk())) {
                        Intent intent = new Intent(context, UdeskWebViewUrlAcivity.class);
                        intent.putExtra("welcome_url", commodityDetails.getuDesk());
                        context.startActivity(intent);
                    } else {
                        String zfActivityId = commodityDetails.getZfActivityId();
                        requestQrCode(zfActivityId);
                    }
                    break;
                // 推广赚钱
                case R.id.money_tv:
                    if (!App.isTryLogin) {
                        // The invitation screen gets the commission already computed by
                        // updateView2 along with the raw proportion.
                        startActivity(new Intent(context, InvitationFriend.class)
                                .putExtra("commdityid", commodityDetails.getId())
                                .putExtra("categoryId", categoryId) // 科目id
                                .putExtra("cumulativePrice", cumulativePrice)
                                .putExtra("zekou", commodityDetails.getCommissionProportion()));   // 佣金比例
                    } else {
                        LoginGuard.showLoginTip(context);
                    }
                    break;
                // 班主任
                case R.id.headmaster_ll:
                    // Index 0 builds the headmaster dialog.
                    showGuideDialog(0);
                    break;
                //跳转到学习界面
                case R.id.id_help_begin_study:
                    HomeSelectCourse.CourseListBean courseListBean = new HomeSelectCourse.CourseListBean();
                    courseListBean.setId(commodityDetails.getCourseId());
                    courseListBean.setTitle(commodityDetails.getCourseName());

                    Intent in2 = new Intent(context, MyCourseActivityNew.class);
                    in2.putExtra("examId", commodityDetails.getCategoryId());
                    in2.putExtra("courseListBean", new Gson().toJson(courseListBean));
                    context.startActivity(in2);
                    break;
                case R.id.id_shape_help:
                    showHelpDialog();
                    break;
                case R.id.id_tv_vip_free:
                    // An owned product opens the course screen. Otherwise the VIP centre opens in
                    // buy mode, or trial users get the login tip.
                    if (isPurchased()) {
                        HomeSelectCourse.CourseListBean courseListBean1 = new HomeSelectCourse.CourseListBean();
                        courseListBean1.setId(commodityDetails.getCourseId());
                        courseListBean1.setTitle(commodityDetails.getCourseName());
                        Intent in3 = new Intent(context, MyCourseActivityNew.class);
                        in3.putExtra("examId", commodityDetails.getCategoryId());
                        in3.putExtra("courseListBean", new Gson().toJson(courseListBean1));
                        context.startActivity(in3);
                    } else {
                        if (!App.isTryLogin) {
                            Intent intent2 = new Intent(CommodityDetailsActivity.this, VipCentreActivity.class);
                            intent2.putExtra("courseId", courseId);
                            intent2.putExtra("courseTitle", courseTitle);
                            intent2.putExtra("isBuy", true);
                            startActivity(intent2);
                        } else {
                            LoginGuard.showLoginTip(context);
                        }
                    }
                    break;
                case R.id.id_rl_all_price_buy:
                    // The same coupon-or-direct-order choice as the main buy buttons, but reached
                    // without the trial-login, offline and ownership checks.
                    if (hasCoupon) {//有优惠券的情况
                        CommodityData commodityData = new CommodityData();
                        commodityData.setCourseid(commodityDetails.getCourseId());
                        commodityData.setPrice(DateUtils.formatPrice(goodsPrice));
                        commodityData.setCoursename(commodityDetails.getCourseName());
                        commodityData.setId(commodityDetails.getId());
                        commodityData.setValidity(commodityDetails.getExpirationDate());
                        commodityData.setTitle(commodityDetails.getLongTitle());
                        commodityData.setCover(commodityDetails.getCoverUrl());
                        commodityData.setCostprice(commodityDetails.getCostPrice());

                        SelectServices.ListBean services = new SelectServices.ListBean();
                        services.setMemberSystemid(commodityDetails.getId());
                        services.setCommissionProportion(commodityDetails.getCommissionProportion());// 佣金比例
                        services.setPrice(commodityDetails.getPrice());// 价格
                        services.setCostPrice(commodityDetails.getCostPrice());// 成本价格
                        services.setIsShowFree(commodityDetails.getIsShowFree());// 是否有领免费课程
                        services.setIsJoinExtension(commodityDetails.getIsJoinExtension());// 是否参与推广
                        services.setZfActivityId(commodityDetails.getZfActivityId());
                        services.setuDesk(commodityDetails.getuDesk());

                        startActivity(new Intent(context, ConfirmationOrdersActivity.class)
                                .putExtra("useFlag", useFlag)
                                .putExtra("fromid", 5)
                                .putExtra("commodityData", new Gson().toJson(commodityData))
                                .putExtra("couponId", couponId)
                                .putExtra("services", new Gson().toJson(services))
                                .putExtra("isUnit", TextUtils.equals(commodityDetails.getIsUnit(), "1"))
                        );
                    } else {//无优惠券的情况
                        submitOrder();
                    }
                    break;
                case R.id.joinvip_btn_go:
                    if (!App.isTryLogin) {
                        Intent intent2 = new Intent(CommodityDetailsActivity.this, VipCentreActivity.class);
                        intent2.putExtra("courseId", courseId);
                        intent2.putExtra("courseTitle", courseTitle);
                        intent2.putExtra("isBuy", true);
                        startActivity(intent2);
                    } else {
                        LoginGuard.showLoginTip(context);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Index 0 builds the headmaster dialog from the details and index 1 the public-account dialog
     * from gzhInfo; other values show nothing.
     */
    private void showGuideDialog(int index) {
        switch (index) {
            // 班主任
            case 0:
                final CustomDialog dialogFrom8228 = new CustomDialog(context, 0, 0, View.inflate(context, R.layout.dialog_take_attention, null),
                        R.style.MyDialogStyle);
                dialogFrom8228.show();

                TextView mDialogTitleTv = dialogFrom8228.findViewById(R.id.dialog_title_tv);
                TextView mHeadmasterNameTv = dialogFrom8228.findViewById(R.id.headmaster_name_tv);
                NetworkImageView mQRCodeNiv = dialogFrom8228.findViewById(R.id.qr_code_niv);
                TextView mBtnGoTv = dialogFrom8228.findViewById(R.id.btn_go_tv);
                TextView mBottomTipTv = dialogFrom8228.findViewById(R.id.bottom_tip_tv);

                // 标题
                mDialogTitleTv.setText(commodityDetails.getBanzhurenDescribe());
                // 班主任微信名
                mHeadmasterNameTv.setVisibility(View.VISIBLE);
                mHeadmasterNameTv.setText(commodityDetails.getBanzhurenQrcodeTitle());
                // 班主任二维码
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mQRCodeNiv.getLayoutParams());
                // The QR code gets fixed top and bottom margins from dimension resources,
                // replacing its layout params.
                lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dimen_12_dip), 0,
                        getResources().getDimensionPixelSize(R.dimen.dimen_18_dip));
                mQRCodeNiv.setLayoutParams(lp);
                mQRCodeNiv.setImageUrl(commodityDetails.getBanzhurenQrcodeUrl(), App.imageLoader);
                // 复制并打开
                mBtnGoTv.setText("复制微信号并打开微信");
                // The dialog is dismissed before the WeChat id is copied and WeChat is opened.
                dialogFrom8228.findViewById(R.id.btn_go_ll).setOnClickListener(v -> {
                    dialogFrom8228.dismiss();
                    HeadmasterActivity.copyWeChatAndOpen(context, commodityDetails.getBanzhurenwx());
                });
                mBottomTipTv.setText("操作提示：点击按钮直接进入微信添加\n好友页面，直接粘贴即可");
                dialogFrom8228.findViewById(R.id.dialog_close).setOnClickListener(v -> dialogFrom8228.dismiss());
                break;

            case 1:
                final CustomDialog dialogFrom879 = new CustomDialog(context, 0, 0, View.inflate(context, R.layout.dialog_wx_attention_new, null),
                        R.style.MyDialogStyle);
                dialogFrom879.show();

                ImageView noDisplayImg = dialogFrom879.findViewById(R.id.no_display_img);
                NetworkImageView qrCode = dialogFrom879.findViewById(R.id.qr_code_niv);
                TextView gzhName = dialogFrom879.findViewById(R.id.id_title);

                // Fields are filled only after gzhInfo has loaded; a blank name falls back to a
                // fixed default.
                if (!ListUtils.isEmpty(gzhInfo)) {
                    if (!"".equals(gzhInfo.getQrCode()) && !ListUtils.isEmpty(gzhInfo.getQrCode())) {
                        qrCode.setImageUrl(gzhInfo.getQrCode(), App.imageLoader);
                    }
                    if (!"".equals(gzhInfo.getGzhName()) && !ListUtils.isEmpty(gzhInfo.getGzhName())) {
                        gzhName.setText(gzhInfo.getGzhName());
                    } else {
                        gzhName.setText("知行学堂");
                    }
                }

                LinearLayout mWxBreakPackageLL = dialogFrom879.findViewById(R.id.wx_breakPackage);
                mWxBreakPackageLL.setVisibility(View.VISIBLE);
                // Only toggles the selected state of the checkbox image.
                dialogFrom879.findViewById(R.id.no_display).setOnClickListener(v -> {
                    if (noDisplayImg.isSelected()) {
                        noDisplayImg.setSelected(false);
                    } else {
                        noDisplayImg.setSelected(true);
                    }
                });

                // The follow-up dialog's button copies the activity id and opens WeChat when the
                // id is non-empty, and otherwise just opens WeChat.
                dialogFrom879.findViewById(R.id.btn_go).setOnClickListener(v -> {
                    dialogFrom879.dismiss();
                    HomeFragment.showWxCopiedDialog(context, new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(int btnCode, View view) {
                            if (!"".equals(commodityDetails.getZfActivityId())) {
                                HomeFragment.copyGzhAndOpenWechat(context, commodityDetails.getZfActivityId());
                            } else {
                                HomeFragment.openWxApp(context);
                            }
                        }
                    });
                });
                dialogFrom879.findViewById(R.id.dialog_close).setOnClickListener(v -> {
                    dialogFrom879.dismiss();
                });
                break;
        }
    }

    // 倒计时
    private long mDays, mHours, mMinutes, mSeconds;

    /**
     * 开始倒计时
     *
     * @param mss 时间差
     */
    private void startCountdown(long mss) {
        // 相差时间戳
        mDays = mss / 1000 / 60 / 60 / 24;
        // The difference is treated as milliseconds and split into whole days, hours, minutes and
        // seconds. For example, 90061000 ms is 90061 s, which gives 1 day (86400 s), 1 hour (3600
        // s), 1 minute and 1 second.
        mHours = (mss / 1000 - mDays * 24 * 60 * 60) / (60 * 60);
        mMinutes = (mss / 1000 - mDays * 24 * 60 * 60 - mHours * 60 * 60) / 60;
        mSeconds = mss / 1000 - mDays * 24 * 60 * 60 - mHours * 60 * 60 - mMinutes * 60;

        // 转化字符串
        updateCountdownViews(mDays, mHours, mMinutes, mSeconds);
        // 倒计时
        if (handler != null) {
            // Removing first keeps a single tick chain when this runs again for the same or a new
            // product.
            handler.removeCallbacks(countdownTask);
            handler.postDelayed(countdownTask, 1000);
        }
    }

    private void updateCountdownViews(long days, long hours, long minutes, long seconds) {
        seckillDayTv.setText(formatTwoDigits(days));
        seckillHoursTv.setText(formatTwoDigits(hours));
        seckillMinTv.setText(formatTwoDigits(minutes));
        seckillSecTv.setText(formatTwoDigits(seconds));
    }

    /**
     * Values under 10 get a leading zero, so 7 becomes "07"; larger values are shown in full, so
     * 120 days shows "120".
     */
    private String formatTwoDigits(long value) {
        return value >= 10 ? (value + "") : ("0" + value);
    }

    /**
     * Subtracts one second with borrowing. For example, 1 day 0:00:00 becomes 0 days 23:59:59.
     * When days would go negative, every field is clamped to 0, which countdownTask treats as
     * finished.
     */
    private void tickCountdown() {
        mSeconds = mSeconds - 1;
        if (mSeconds < 0) {
            mMinutes = mMinutes - 1;
            mSeconds = 59;
            if (mMinutes < 0) {
                mMinutes = 59;
                mHours = mHours - 1;
                if (mHours < 0) {
                    mHours = 23;
                    mDays = mDays - 1;
                    if (mDays < 0) {
                        mDays = 0;
                        mHours = 0;
                        mMinutes = 0;
                        mSeconds = 0;
                    }
                }
            }
        }
    }

    /**
     * Runs once a second on the shared handler: it ticks, redraws and reschedules itself until
     * every field is 0.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            tickCountdown();
            updateCountdownViews(mDays, mHours, mMinutes, mSeconds);

            // This reveals the row once a preheat is set and the hours part drops below it. Only
            // the hours field is compared, so remaining days are not counted.
            if (preheatHours > 0 && seckillLayout.getVisibility() == View.GONE && mHours < preheatHours) {
                seckillLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.seckill_line).setVisibility(View.VISIBLE);
            }

            if (mSeconds == 0 && mMinutes == 0 && mHours == 0 && mDays == 0) {
                // A product that is not bought gets a new button text. For example, when the
                // countdown to the start ends, this call finds the sale running and starts a new
                // countdown to its end. Only the main button's text is updated.
                if (!"1".equals(commodityDetails.getIsBuy())) {
                    // 倒计时结束，刷新按钮文字
                    btnGo.setText(getActivityPriceText(commodityDetails));
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 分享助力弹窗
     */
    private void showHelpDialog() {
        // A known share URL only needs its icon loaded. Otherwise joining the free-get activity
        // fetches the share data, and the icon load starts when that reply arrives.
        if (freeGetShareUrl != null && !freeGetShareUrl.isEmpty()) {
            loadShareImage(freeGetShareIcon);
        } else {
            requestJoinFreeGet();
        }
        // 助力列表
        View view = View.inflate(context, R.layout.dialog_shape_help_message, null);
        RecyclerView recyclerView = view.findViewById(R.id.id_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        helpAdapter = new ImageUtils();
        recyclerView.setAdapter(helpAdapter);
        if (helpList == null) {
            helpList = new ArrayList<>();
        } else {
            helpList.clear();
        }
        // Pre-fills one placeholder per needed helper, then overwrites the leading slots with the
        // real helpers marked to show their icon. Real helpers beyond the placeholders are not
        // shown.
        if (commodityDetails.getNeedHelpNum() > 0) {
            for (int i = 0; i < commodityDetails.getNeedHelpNum(); i++) {
                helpList.add(new CommodityDetails.freeGetHelpListBean());
            }
            if (commodityDetails.getFreeGetHelpList() != null && commodityDetails.getFreeGetHelpList().size() > 0) {
                for (int i = 0; i < Math.min(commodityDetails.getFreeGetHelpList().size(), helpList.size()); i++) {
                    CommodityDetails.freeGetHelpListBean bean = commodityDetails.getFreeGetHelpList().get(i);
                    bean.setShowIcon(true);
                    helpList.set(i, bean);
                }
            }
        }

        helpAdapter.setData(helpList);

        // The dialog uses the dialog_style theme, and tapping outside it closes it.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        View imageClose = view.findViewById(R.id.id_image_close);
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        //分享到微信好友
        View weChatDownView = view.findViewById(R.id.id_share_wx);
        // The listeners read the share fields at click time, so data that arrives after the dialog
        // opens is still used.
        weChatDownView.setOnClickListener(
                new ViewClickListener() {
                    @Override
                    public void onViewClick(View clickView) {
                        shareToWeChat(0, freeGetShareUrl, freeGetShareTitle, freeGetShareSubTitle, freeGetShareIcon);
                    }
                }
        );
        //分享到朋友圈
        View friendDownView = view.findViewById(R.id.id_shape_circle);
        friendDownView.setOnClickListener(
                new ViewClickListener() {
                    @Override
                    public void onViewClick(View clickView) {
                        shareToWeChat(1, freeGetShareUrl, freeGetShareTitle, freeGetShareSubTitle, freeGetShareIcon);
                    }
                }
        );

        // For example, 3 needed with 1 helper gives "已有1人领取，再有2人领取…". price is the raw Double, so
        // 99 shows as "99.0".
        int num = commodityDetails.getFreeGetHelpList() == null ? 0 : commodityDetails.getFreeGetHelpList().size();
        int result = commodityDetails.getNeedHelpNum() - num;
        String str1 = "已有" + num + "人领取，再有" + result + "人领取，立即解锁本课程";
        TextView Tv = view.findViewById(R.id.id_tv_one);
        Tv.setText(str1);
        TextView Tv_2 = view.findViewById(R.id.id_share_content);
        String str2 = "好友0元领课，你也免费获得" + price + "元课程";
        Tv_2.setText(str2);

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The background drawable is removed and the window sits at the bottom at full screen
        // width.
        Window win = dialog.getWindow();
        if (win != null) {
            win.setBackgroundDrawable(null);
            WindowManager.LayoutParams params = win.getAttributes();
            params.gravity = Gravity.BOTTOM;
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay(); // 为获取屏幕宽、高
            params.width = display.getWidth(); // 设置窗口宽度为充满全屏
            win.setAttributes(params);
        }
    }

    /**
     * @param initiate  微信/朋友圈
     * @param url       分享链接
     * @param title     标题
     * @param content   描述
     * @param sharePath 分享图标地址
     */
    public void shareToWeChat(int initiate, String url, String title, String content, String sharePath) {
        // Stops with a toast when WeChat is not installed, before building any message.
        if (!isWeChatInstalled()) {
            CustomToast mToast = CustomToast.make(context, "安装微信可分享", Toast.LENGTH_LONG);
            mToast.show();
            return;
        }
        WXMediaMessage challengerMsg;
        //分享图片
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            challengerMsg = new WXMediaMessage();
            setImageMessage(challengerMsg, url);
            //分享链接
        } else {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = url;
            challengerMsg = new WXMediaMessage(webpageObject);
            // A loaded share icon is flattened onto white and scaled to 200×200; without one, the
            // app's share icon resource is used. setThumbImage converts the bitmap into the
            // message's thumbData bytes, so the bitmap can be recycled right after.
            if (sharePath != null && !sharePath.isEmpty() && shareBitmap != null) {
                // 使用融合方法
                Bitmap blendedBitmap = blendWithWhite(shareBitmap);
                Bitmap thumb = Bitmap.createScaledBitmap(blendedBitmap, 200, 200, true);
                challengerMsg.setThumbImage(thumb);
                thumb.recycle();
            } else {
                Bitmap iconBm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.wx_share_icon);
                challengerMsg.setThumbImage(iconBm);
                iconBm.recycle();
            }
        }
        challengerMsg.title = title;
        challengerMsg.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A millisecond timestamp serves as the transaction id of each request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = challengerMsg;
        // 0 sends to a chat; any other value posts to the timeline.
        req.scene = initiate == 0 ?
                SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * 处理带透明通道的Bitmap，转换为白色背景
     *
     * @param bitmap 原始Bitmap
     * @return 处理后的Bitmap（ARGB_8888格式）
     */
    public Bitmap blendWithWhite(Bitmap bitmap) {
        // Returns an opaque copy with transparency flattened onto white, reading each pixel with
        // getPixel; a 100×100 icon takes 10,000 calls. A null bitmap gives null.
        if (bitmap == null) return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];

        int pixelIndex = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[pixelIndex++] = blendPixel(bitmap.getPixel(x, y));
            }
        }

        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * 将单个像素与白色背景融合
     *
     * @param color 原始ARGB颜色值
     * @return 融合后的RGB颜色值
     */
    private int blendPixel(int color) {
        // Alpha is used only for blending; Color.rgb makes the result fully opaque.
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        return Color.rgb(
                blendChannel(red, alpha),
                blendChannel(green, alpha),
                blendChannel(blue, alpha)
        );
    }

    /**
     * 计算单个颜色通道与白色背景的融合值
     *
     * @param channelValue 原始颜色通道值 (0-255)
     * @param alpha        Alpha通道值 (0-255)
     * @return 融合后的颜色通道值
     */
    private int blendChannel(int channelValue, int alpha) {
        // 公式: [原始值 * (alpha/255)] + [白色(255) * (1 - alpha/255)]
        int blendedValue = channelValue * alpha / 255 + 255 - alpha;
        // Integer division runs before the white part is added. For example, red 200 with alpha
        // 128 gives 25600/255 = 100, plus 127, so 227. Alpha 0 gives 255 (white) and alpha 255
        // keeps the original value.
        return blendedValue > 255 ? 255 : blendedValue;
    }

    /**
     * Loads the icon asynchronously through Volley, decoded to at most 500×500, into shareBitmap.
     * A share made before it arrives uses the app icon; a failure shows a toast and keeps the
     * previous bitmap.
     */
    public void loadShareImage(String sharePath) {
        // 加载图标
        ImageRequest imageRequest = new ImageRequest(
                sharePath,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        shareBitmap = bitmap;
                    }
                }, 500, 500, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getBaseContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });

        // Added to the app-wide request queue shared with other Volley requests.
        App.requestQueue.add(imageRequest);
    }

    /**
     * Decodes the local file at path into an image message. A missing file leaves msg without a
     * media object or thumbnail.
     */
    private void setImageMessage(WXMediaMessage msg, String path) {
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeStream(new FileInputStream(path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        WXImageObject imageObject = new WXImageObject(bmp);
        msg.mediaObject = imageObject;
        // The 150×150 thumbnail is made before the full bitmap is recycled.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        bmp.recycle();
    }

    /**
     * Creates and registers a new API instance with the base class's wxAppId on every call, only
     * to ask whether WeChat is installed.
     */
    private boolean isWeChatInstalled() {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);
        wxapi.registerApp(wxAppId);
        return wxapi.isWXAppInstalled();
    }

    /**
     * 打开客服
     */
    private void openCustomerService() {
        // The user's uid serves both as the sdk_token and as the customer id passed to the Udesk
        // SDK.
        if (NetworkUtils.isNetworkAvailable(context)) {
            String mobile = App.getUserInfo(context).getUid();

            Map<String, String> info = new HashMap<>();
            info.put("sdk_token", mobile);                              //用户token
            info.put("nick_name", App.getUserInfo(context).getNickname());                        //用户的昵称
            info.put("cellphone", App.getUserInfo(context).getUsername());                             //用户手机号码
            info.put("description", "用户");                    //描述

            UdeskConfig.Builder builder = new UdeskConfig.Builder();
            builder.setdefaultUserInfo(info);
            UdeskSDKManager.getInstance().entryChat(context, builder.build(), mobile);
        } else {
            // Without a network, a loading indicator that may be showing is dismissed and an error
            // toast appears.
            dismissLoading();
            showToast(R.string.network_error);
        }
    }

    /**
     * Set from the code 22 reply and sent to the payment screen.
     */
    private String orderGuid, orderId;

    /**
     * 生成订单
     */
    private void submitOrder() {
        // Shows progress and picks the endpoint. Unit products bought as live modules and all
        // non-unit products use buymember with "memberSystemid"; other unit products use
        // buyAllUnit with the key spelled "memberSystemId". Every path replies under code 22.
        showLoading("生成订单中……");
        HashMap<String, String> request_params = new HashMap<String, String>();
        request_params.put("uid", App.getUserInfo(context).getUid());

        request_params.put("sessionid", App.getUserInfo(context).getSessionid());
        request_params.put("market", App.market);
        // 章节课程
        if (TextUtils.equals(commodityDetails.getIsUnit(), "1")) {
            // 直播模块购买
            if (isLiveModuleBuy) {
                request_params.put("memberSystemid", commodityDetails.getId());
                postRequest(App.baseUrl + "/order/buymember", "【支付】生成会员制课程模块订单", request_params, 22);
            } else {
                request_params.put("memberSystemId", commodityDetails.getId());
                postRequest(App.baseUrl + "/order/buyAllUnit", "打包购买章节课", request_params, 22);
            }
        } else {
            request_params.put("memberSystemid", commodityDetails.getId());
            postRequest(App.baseUrl + "/order/buymember", "【支付】生成会员制课程模块订单", request_params, 22);
        }
    }

    @Override
    public void onResume() {
        // The WeChat authorisation result is a one-shot global flag: 1 shows the success dialog, 0
        // the failure dialog, and any other value nothing.
        super.onResume();
        String wxName = "";
        if (!ListUtils.isEmpty(gzhInfo)) {
            if (!"".equals(gzhInfo.getGzhName())) {
                wxName = gzhInfo.getGzhName();
            }
        }
        if (AppConstants.wxAuthResult == 1) {
            HomeFragment.showWxAuthorizedDialog(context, wxName, true);
            // Reset to -1 so the dialog shows once per result.
            AppConstants.wxAuthResult = -1;
        } else if (AppConstants.wxAuthResult == 0) {
            HomeFragment.showWxAuthorizedDialog(context, wxName, false);
            AppConstants.wxAuthResult = -1;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the permission is granted, thumbBitmap is saved to the gallery; otherwise the user
        // is pointed to the settings page.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                saveQrCodeToGallery(thumbBitmap);
            } else {
                showPermissionRationale();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 保存二维码到手机
     */
    private void saveQrCodeToGallery(Bitmap bitmap) {
        // bitmap转成jpeg图片，并保存到sd；再通过广播通知相册更新，下载到相册
        File dir = Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM)
                .getAbsoluteFile();
        // mkdir creates only the last directory level.
        if (!dir.exists()) {
            dir.mkdir();
        }

        // A fixed file name, so each save overwrites the previous QR image.
        File tempFile = new File(dir, "ytk_QR_code.jpg");

        try {
            FileOutputStream fos = new FileOutputStream(tempFile);
            // Written as a JPEG at quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            CustomToast mToast = CustomToast.make(this, "保存失败~", Toast.LENGTH_SHORT);
            mToast.show();
            LogUtil.error(tag, "保存二维码到手机失败！" + e.getMessage());
            e.printStackTrace();
            return;
        }

        // 保存成功，通知相册刷新
        CustomToast mToast = CustomToast.make(this, "保存成功~", Toast.LENGTH_SHORT);
        mToast.show();
        // The media scanner broadcast with a file URI makes the gallery pick up the new image.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + tempFile.getAbsolutePath())));
    }

    /**
     * "去设置" opens this app's settings page and "取 消" dismisses any loading indicator.
     */
    private void showPermissionRationale() {
        showAlert("温馨提示", "获取读写权限失败," +
                "\n请前往设置！", "去设置",
                (dialog, which) -> openAppSettings(),
                "取 消",
                (dialog, which) -> dismissLoading()
        );
    }

    //打开应用设置页面
    private void openAppSettings() {
        // Opens the system details page for this app's own package.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * 拉取免费领课二维码
     *
     * @param zfActivityId 活动id
     */
    private void requestQrCode(String zfActivityId) {
        // The reply arrives under code 30803 with a progress indicator; categoryId may already be
        // the product's own category.
        Map<String, String> map = new HashMap<>(7);
        map.put("market", App.market);
        map.put("categoryId", categoryId);
        map.put("zfActivityId", zfActivityId);
        postRequest(App.baseUrl + "/fanli/getQrCode", "【推荐有礼】app获取免费领课二维码", map, 30803, true, false);
    }

    /**
     * 查询优惠券列表
     */
    public void requestCoupons() {
        // Asks for the first page of 8 coupons for this product. Only the "count" of the 2089
        // reply is read. It depends on commodityDetails, which is assigned right before the call.
        HashMap<String, String> request_params = new HashMap<String, String>();
        request_params.put("sessionid", App.getUserInfo(context).getSessionid());
        request_params.put("uid", App.getUserInfo(context).getUid());
        request_params.put("pageIndex", String.valueOf(1));
        request_params.put("pageSize", String.valueOf(8));
        request_params.put("id", commodityDetails.getId());
        postRequest(App.baseUrl + "/coupon/useableCoupon", "【推荐有礼】h5购买会员制商品时选择优惠券", request_params, 2089);
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void onExit() {
        super.onExit();
    }
}
