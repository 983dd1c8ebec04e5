/*
 * Builds a course home screen: a course tab strip, top and ad carousels, function icons, a
 * scrolling notice, an exam countdown, free videos, hot papers and an expandable chapter list
 * whose chapters load their points on demand. onCreateView binds the views and calls loadCourse,
 * which sends four server requests. The index data reply is parsed in its own callback; the other
 * replies come back through onRequestSuccess, keyed by request code. Chapter data arrives as a
 * chain: the chapter list triggers a chapter analysis, a chapter click fetches its points, and
 * those points trigger a point analysis. Dialogs for the official account, a new-user coupon and
 * an authorization prompt open from the index reply, from clicks or from onResume. Shared
 * preferences decide which of them appear only once.
 */
package com.prisavan.fragments.module;

import adapter.ChapterExpandableAdapter;
import adapter.FreeAuditionAdapter;
import adapter.HomeStatHelper;
import adapter.IconGridAdapter;
import adapter.IconIndicatorAdapter;
import adapter.IconPagerAdapter;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import util.NetworkUtils;
import util.MockExamLauncher;
import util.PrefsHelper;
import util.HttpRequestHelper;
import util.DensityUtil2;
import util.CourseEntryHelper;
import util.ListUtils;
import util.LoginGuard;
import util.JumpManager;
import util.LogUtil;

import dialog.CustomDialog;
import settings.AppSettings;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;
import cn.pelvefen.Errcode;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.AppConstants;
import com.prisavan.R;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyCouponActivity;
import com.prisavan.activities.NetworkErrorHelper;
import com.prisavan.activities.PlayFreeVideoActivityNew;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.ChapterUnti;
import com.prisavan.bean.FreeVideoList;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.HotPaper;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.KnowPoint;
import com.prisavan.bean.Model;
import com.prisavan.bean.ScrollInfo;
import com.prisavan.bean.ShuatiAnalysisData;
import com.prisavan.bean.TryVideo;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.fragments.IconPageFragment;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.view.ModifyTabLayout;
import com.prisavan.view.MyExpandableList;
import com.prisavan.view.MyRecycleView;
import com.prisavan.view.ScrrollTextView;
import com.prisavan.view.ViewPagerIndicator;
import com.prisavan.view.ViewPagerIndicatorADM;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the chapter adapter's click listener, as the click listener for several views, and as
 * the chapter list's expand listener, which keeps at most one chapter open.
 */
public class ModuleHomeFragment1 extends BaseFragmentNew implements ChapterExpandableAdapter.ChapterClickListener, View.OnClickListener, ExpandableListView.OnGroupExpandListener {
    private View rootView;
    private Context context;
    private FrameLayout bannerContainer, admContainer;
    private MyViewPager bannerPager, admPager; //轮播图Pager ，顶部通告Pager
    private ViewPagerIndicator bannerIndicator;//轮播图
    private ViewPagerIndicatorADM admIndicator;//顶部公告
    private TextView moreCourseView;// 更多课程
    private MyExpandableList chapterList;
    private LinearLayout notificationLayout;
    private RecyclerView pagerIndicatorRecycler;
    private IconGridAdapter iconAdapter;
    private RelativeLayout titleBarLayout;
    private FreeVideoList freeVideoList;
    private RelativeLayout networkLayout; // 网络异常布局
    private VpSwipeRefreshLayout swipeRefresh;
    /**
     * Static, so every instance of this fragment shares it, and each onCreateView replaces it with
     * the current host activity.
     */
    private static MainActivity mainActivity;
    private ImageView wxImage;
    /**
     * Per-user preferences created in onCreateView; they hold the try-login flag and the
     * isNewRegister once-only marker read in onIndexDataResponse.
     */
    private PrefsHelper prefs;
    /**
     * Image URL for the new-user coupon dialog, taken from the index data reply.
     */
    private String newUserCoupon;


    /**
     * 主页，作为APP主页入口
     */
    public ModuleHomeFragment1() {
        // A final field must be assigned in every constructor, and this one fixes defaultMode at
        // 1.
        defaultMode = 1;
    }

    private final int defaultMode;

    public static int sRefreshCount;


    /**
     * updateBanner calls init only while this is 0, so the banner indicator is bound to
     * bannerPager once, even though the banner message arrives after every index reload.
     */
    private int bannerInitCount = 0;//防止viewpager初始化注册事件重复
    /**
     * Cleared and refilled in place by onIndexDataResponse, never replaced, so updateBanner always
     * passes the same list object to the indicator.
     */
    private ArrayList<ViewPagerBanner> banners = new ArrayList<ViewPagerBanner>();
    public boolean isTryLogin = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.modlue_home_fragment_layout1, null, false);
        context = getActivity();

        // This cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        mainActivity = (MainActivity) getActivity();

        // The preference name is per account, so uid "42" gives "user_42" and the new-register
        // marker of one account does not affect another.
        String name = "user_" + App.getUserInfo(mainActivity).getUid();
        prefs = new PrefsHelper(context, name, 0);
        PrefsHelper.Editor editor = prefs.edit();
        editor.apply();
        // A user with no username, when try-login is not already on, is put into try-login mode
        // both globally and in prefs; onFreeVideoClick later reads App.isTryLogin to send such
        // users to login instead of the player.
        if (!App.isTryLogin && TextUtils.isEmpty(App.getUserInfo(mainActivity).getUsername())) {
            App.isTryLogin = true;
            editor.putBoolean("isTryLogin", App.isTryLogin);
            editor.apply();
        }

        // Sent before the views exist; its reply (code 337009) only stores gzhInfo, which the
        // account dialog and onResume read later.
        requestGzhInfo();

        // The bean parsed from the "courseListBean" argument holds only until initFindViews, which
        // assigns App currentCourse to selectedCourse.
        if (getArguments() != null) {
            String str = getArguments().getString("courseListBean");
            selectedCourse = new Gson().fromJson(str, HomeSelectCourse.CourseListBean.class);
        }


        // Views must be bound before loadCourse runs, because every reply handler writes into
        // these view fields.
        initFindViews();


        // With no current course nothing is requested, and the screen keeps its layout defaults
        // until a tab or the retry button loads a course.
        if (App.getInstance().currentCourse != null) {
            loadCourse(App.getInstance().currentCourse.getId());
        }

        return rootView;
    }

    /**
     * Shared entry for onCreateView, tab switching and the network retry button; it always shows
     * the loading dialog for the index request.
     */
    public void loadCourse(String courseId) {
        loadData(true, courseId);
    }

    /**
     * Sends four independent requests whose replies may arrive in any order. Index data goes
     * through HttpRequestHelper with its own callbacks. Hot papers (code 21), free videos (code
     * 819) and the chapter list (code 1) go through postRequest and return in onRequestSuccess.
     * isShowDialog affects only the index request's loading dialog.
     */
    private void loadData(boolean isShowDialog, String courseId) {
        requestIndexData(courseId, isShowDialog);
        requestHotPapers(courseId);
        requestFreeAuditionList(courseId);
        requestChapterList(courseId);
    }


    /**
     * 是否显示网络加载数据异常提示
     *
     * @param isShow true 显示数据，隐藏异常，false 隐藏，显示异常
     */
    private void showContent(boolean isShow) {
        // The swipe container and the error layout are always shown opposite each other; a good
        // index reply passes true, and onRequestError passes false.
        if (isShow) {
            swipeRefresh.setVisibility(View.VISIBLE);
            networkLayout.setVisibility(View.GONE);
        } else {
            swipeRefresh.setVisibility(View.GONE);
            networkLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 根据数据控制功能图标及滚动公告的显示
     */
    private void updateModuleViews() {
        /*
         * 添加首页图标
         */
        if (moduleList != null && moduleList.size() > 0) {
            // Five modules fill one grid row. With five or fewer, a five-column vertical grid
            // shows them and the pager and its dots are hidden. With six or more, the paged layout
            // takes over.
            if (moduleList.size() > 5) {
                iconRecycler.setVisibility(View.GONE);
                iconPager.setVisibility(View.VISIBLE);
                /*
                 * 首页指示器
                 */
                initIconPager();

                pagerIndicatorRecycler.setVisibility(View.VISIBLE);
            } else {
                iconRecycler.setVisibility(View.VISIBLE);
                iconPager.setVisibility(View.GONE);
                pagerIndicatorRecycler.setVisibility(View.GONE);
                GridLayoutManager manager = new GridLayoutManager(context, 5);
                manager.setOrientation(1);
                iconRecycler.setLayoutManager(manager);
            }
            // The grid adapter is set on iconRecycler in both branches, even when that recycler is
            // hidden; the click handler uses the adapter position as an index into moduleList.
            iconAdapter = new IconGridAdapter(moduleList);
            iconRecycler.setAdapter(iconAdapter);
            iconAdapter.notifyDataSetChanged();
            iconAdapter.setOnItemClickListener(new IconGridAdapter.IconClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (moduleList != null && moduleList.get(position) != null) {
                        // A module with no push, or whose push has isUrl "-1", opens through
                        // CourseEntryHelper with its module code and title. Any other push goes to
                        // JumpManager as the push's string form.
                        if (moduleList.get(position).getPush() == null || "-1".equals(moduleList.get(position).getPush().getIsUrl())) {
                            new CourseEntryHelper(moduleList.get(position).getModule(), moduleList.get(position).getTitle(), mainActivity).open();
                            return;
                        }
                        JumpManager.getInstance().jump(context, new JumpParam().setGtPush(moduleList.get(position).getPush().toString()));
                    }
                }

                @Override
                public void onClick(View view) {

                }
            });


        }


        // scrollInfos keeps the last parsed list when a reply lacks scrollInfoList, so the notice
        // bar hides only while that list is unset or was parsed empty.
        if (scrollInfos != null && scrollInfos.size() > 0) {
            notificationLayout.setVisibility(View.VISIBLE);
            scrollTextView.setList(scrollInfos);
            scrollTextView.startScroll();
        } else {
            notificationLayout.setVisibility(View.GONE);
        }
    }

    private ChapterUnti selectedChapter;// 当前选中的章
    public HomeSelectCourse.CourseListBean selectedCourse;// 当前选中的课程

    private ModifyTabLayout courseTabLayout;
    private ViewPager iconPager;//首页功能图标Pager


    public TextView titleView;
    private MyRecycleView freeAuditionRecycler;// 免费试听
    private LinearLayout freeAuditionContainer;
    private List<ScrollInfo> scrollInfos;
    private ScrrollTextView scrollTextView;
    private LinearLayout hotPaperLayout;// 热门试卷
    private ImageView customerServiceView;
    public TextView countdownText;//  “距离最近一次考试还有”提示
    public TextView timeView;//  “距离最近一次考试还有”时间
    public TextView dayUnitText;//  “距离最近一次考试xx 天”天

    /**
     * Replaced by a new list on every successful index reply; both icon layouts and the icon click
     * handler read it.
     */
    private List<Model> moduleList;//功能入口列表

    private List<TryVideo> tryVideos;// 免费试听列表
    private List<HotPaper> hotPapers;// 热门试卷列表


    private IconPageFragment iconPageFragment;
    private List<Fragment> iconPages; //首页功能入口
    private List<Model> page1Modules, page2Modules, page3Modules;//首页功能入口每页的数据
    private RecyclerView iconRecycler;//功能入口列表
    private String isShowGzhModal;//是否显示公众号弹窗
    private AppGZHInfo gzhInfo;//公众号信息


    /**
     * 目录
     */
    private ArrayList<ChapterUnti> chapters = new ArrayList<>();
    private ArrayList<KnowPoint> knowPoints = new ArrayList<>();

    private ChapterExpandableAdapter chapterAdapter;// 列表适配器

    /**
     * Index of the chapter whose points were last requested. Case 2 of onRequestSuccess writes its
     * reply into whichever chapter this names when the reply arrives.
     */
    private int selectedChapterIndex = 0;
    /**
     * Study type passed to MockExamLauncher both for chapter practice and for point clicks.
     */
    private String studyType = "2";//进入考试类型


    /**
     * 初始化控件
     */
    private void initFindViews() {


        // The tab bar's underline is sized in dp and converted to pixels for this screen; init
        // receives the full screen width in pixels.
        courseTabLayout = rootView.findViewById(R.id.tb_home);
        courseTabLayout.setBottomLineWidth(DensityUtil2.dp2px(context, 20f));
        courseTabLayout.setBottomLineHeight(DensityUtil2.dp2px(context, 6f));
        courseTabLayout.setBottomLineHeightBgResId(R.color.g4f4fad);
        courseTabLayout.setmTextColorSelectId(R.color.g4f4fad);
        courseTabLayout.setBottomLineHeightBgResId(R.mipmap.lujing);
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        courseTabLayout.init(false, screenWidth);
        final List<CharSequence> titleList = new ArrayList<>();
        // The full titles are passed to setTitles, and then each tab's text view is set to the
        // course's short title; both loops assume tab i matches course i.
        final List<HomeSelectCourse.CourseListBean> courseList = App.getInstance().homeSelectCourse.getCourseList();
        for (int i = 0; i < courseList.size(); i++) {
            titleList.add(courseList.get(i).getTitle());
        }
        courseTabLayout.setTitles(titleList, 0);
        for (int i = 0; i < courseList.size(); i++) {
            courseTabLayout.getTabTextView(i).setText(courseList.get(i).getShortTitle());
        }
        // Selects the tab whose id equals the current course. On the last index with no match, the
        // check below falls back to tab 0. Example: with three courses and no match, at i = 2 we
        // get i + 1 = 3 ≥ 3, so tab 0 is selected.
        for (int i = 0; i < courseList.size(); i++) {
            if (courseList.get(i).getId().equals(App.getInstance().currentCourse.getId())) {
                courseTabLayout.setCurrentItem(i);
                break;
            }
            if (i + 1 >= courseList.size()) {
                courseTabLayout.setCurrentItem(0);
                break;
            }
        }

        // A tab tap switches course only when a network is connected; otherwise it shows a toast
        // and the data stays on the previous course. viewId is used directly as the index into the
        // course list.
        courseTabLayout.setOnTabLayoutItemSelectListener(new ModifyTabLayout.TabItemSelectListener() {
            @Override
            public void onTabSelected(int viewId) {
                //如果当前点击切换数据源时没有网络，
                if (NetworkUtils.isConnected(context)) {
                    HomeSelectCourse.CourseListBean courseListBean = App.getInstance().homeSelectCourse.getCourseList().get(viewId);
                    selectedCourse = courseListBean;
                    switchCourse(courseListBean);
                    return;
                }
                showToast(R.string.network_error);
            }
        });


        iconPager = (ViewPager) rootView.findViewById(R.id.icon_vp);
        pagerIndicatorRecycler = (RecyclerView) rootView.findViewById(R.id.cr_rv);
        wxImage = (ImageView) rootView.findViewById(R.id.wx_iv);
        wxImage.setOnClickListener(this);
        moreCourseView = rootView.findViewById(R.id.more_course_tv);
        moreCourseView.setOnClickListener(this);
        swipeRefresh = rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(R.color.theme_bar_title);//下拉刷新图标颜色
        customerServiceView = rootView.findViewById(R.id.customer_service_iv);
        countdownText = (TextView) rootView.findViewById(R.id.text_tv);
        timeView = (TextView) rootView.findViewById(R.id.time_tv);
        titleView = (TextView) rootView.findViewById(R.id.title_tv);
        iconRecycler = (RecyclerView) rootView.findViewById(R.id.icon_rv);
        dayUnitText = (TextView) rootView.findViewById(R.id.tian);
        freeAuditionRecycler = (MyRecycleView) rootView.findViewById(R.id.free_audition_rv);
        freeAuditionContainer = rootView.findViewById(R.id.free_audition_container);
        hotPaperLayout = rootView.findViewById(R.id.hot_papers_container);
        // Free videos are laid out two per row. Nested scrolling is off, so the grid moves with
        // the outer page instead of scrolling on its own.
        freeAuditionRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        freeAuditionRecycler.setNestedScrollingEnabled(false);
        chapterList = rootView.findViewById(R.id.eList);
        chapterList.setOnGroupExpandListener(this);
        chapterList.setDividerHeight(0);
        // The adapter gets the same chapters list object that case 1 of onRequestSuccess clears
        // and refills. The arguments 0 and 1 are passed as they stand.
        chapterAdapter = new ChapterExpandableAdapter(context, this, chapters, 0, 1);
        chapterList.setAdapter(chapterAdapter);
        chapterAdapter.setChapterClickListener(this); // 注册点击事件
        titleBarLayout = (RelativeLayout) rootView.findViewById(R.id.title_bar_rl);
        bannerContainer = (FrameLayout) rootView.findViewById(R.id.homepage_fl);
        admContainer = (FrameLayout) rootView.findViewById(R.id.homepage_fl_adm);
        bannerPager = (MyViewPager) rootView.findViewById(R.id.homepage_vp);
        admPager = (MyViewPager) rootView.findViewById(R.id.homepage_vp_adm);
        notificationLayout = rootView.findViewById(R.id.home_notification);
        bannerIndicator = (ViewPagerIndicator) rootView.findViewById(R.id.viewPagerIndicator);
        admIndicator = (ViewPagerIndicatorADM) rootView.findViewById(R.id.viewPagerIndicator_adm);
        scrollTextView = (ScrrollTextView) rootView.findViewById(R.id.text_scroll_stv);
        homeStatHelper = new HomeStatHelper();
        customerServiceView.setOnClickListener(this);
        // A pull calls onPullRefresh, which waits one second before reloading.
        swipeRefresh.setOnRefreshListener(() -> onPullRefresh());

        // Replaces any course parsed from the fragment arguments with the global current course.
        selectedCourse = App.getInstance().currentCourse;
        titleView.setText("证券一般从业资格考试");
        countdownText.setText("距离最近一次考试还有 ");
        networkLayout = (RelativeLayout) rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);


        // App.needLoadAdm triggers the ad request. showAdmBanner clears the flag once it gets a
        // non-empty list, so later instances rebuild the carousel from the cached App admData
        // instead of requesting again. When the flag is clear and no cache exists, admContainer
        // keeps its layout visibility.
        if (App.needLoadAdm) {
            if (App.getInstance().homeSelectCourse != null) {
                admContainer.setVisibility(View.VISIBLE);
                requestAdList(App.getInstance().homeSelectCourse.getCategoryId() + "");
            } else {
                admContainer.setVisibility(View.GONE);
            }
        } else {
            if (App.getInstance().admData != null) {
                if (App.getInstance().admData.getList().size() > 0) {
                    admContainer.setVisibility(View.VISIBLE);
                    showAdmBanner(new ArrayList<>(App.getInstance().admData.getList()));
                } else {
                    admContainer.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * 更换课程
     *
     * @param courseListBean
     */
    public void switchCourse(HomeSelectCourse.CourseListBean courseListBean) {
        // loadCourse receives the new id directly, so the global update after it does not change
        // what is requested. Afterwards, App currentCourse and selectedCourse name the new course
        // for refresh, retry and chapter requests.
        loadCourse(courseListBean.getId());

        App.getInstance().currentCourse = courseListBean;
        selectedCourse = courseListBean;
    }

    /**
     * 首页功能入口
     */
    private void initIconPager() {
        //按照后台返回的数据,配置首页面功能图标,并按照每页5个布局
        iconPages = new ArrayList();
        // Lists for up to three pages of five icons each, rebuilt on every call together with the
        // page fragments.
        page1Modules = new ArrayList<>();
        page2Modules = new ArrayList<>();
        page3Modules = new ArrayList<>();
        iconPageFragment = new IconPageFragment();

        // Indexes 0–4 go to page one, 5–9 to page two, and 10 onwards to page three. Example: 12
        // modules give pages of 5, 5 and 2 icons; 8 modules give 5 and 3.
        for (int position = 0; position < moduleList.size(); position++) {
            if (position < 5) { //每页5个
                page1Modules.add(moduleList.get(position));
            } else if (position >= 5 && position < 10) {
                page2Modules.add(moduleList.get(position));
            } else page3Modules.add(moduleList.get(position));
        }

        // Two pages are always created, since this method runs only for more than five modules.
        iconPages.add(new IconPageFragment(page1Modules, mainActivity));
        iconPages.add(new IconPageFragment(page2Modules, mainActivity));

        // Page three is added only for 11 to 20 modules; in the 16–20 range it holds every icon
        // from index 10 on.
        if (moduleList.size() > 10 && moduleList.size() <= 15) {
            iconPages.add(new IconPageFragment(page3Modules, mainActivity));
        }

        if (moduleList.size() > 15 && moduleList.size() <= 20) {
            iconPages.add(new IconPageFragment(page3Modules, mainActivity));
        }

        // The child fragment manager is usable only while the fragment is attached. When it is
        // not, the page lists are built but the pager keeps its previous adapter.
        if (isAdded()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            IconPagerAdapter adapter = new IconPagerAdapter(fragmentManager, iconPages);


            // The indicator grid has one column per page, so three pages produce a row of three
            // dots.
            GridLayoutManager indicatorManager = new GridLayoutManager(context, iconPages.size());
            indicatorManager.setOrientation(1);
            pagerIndicatorRecycler.setLayoutManager(indicatorManager);
            iconPager.setAdapter(adapter);
            IconIndicatorAdapter indicatorAdapter = new IconIndicatorAdapter(iconPages, 0, context);
            pagerIndicatorRecycler.setAdapter(indicatorAdapter);

            iconPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Each page change creates a new indicator adapter with the selected position,
                    // which moves the highlighted dot to match.
                    IconIndicatorAdapter pageIndicatorAdapter = new IconIndicatorAdapter(iconPages, position, context);
                    pagerIndicatorRecycler.setAdapter(pageIndicatorAdapter);
                    pageIndicatorAdapter.notifyDataSetChanged();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            iconPager.setCurrentItem(0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 下拉刷新
     */
    private void onPullRefresh() {

        // Reload starts 1000 ms after the pull, on the swipe layout's message queue.
        swipeRefresh.postDelayed(() -> refreshData(), 1000L);
    }

    /**
     * 刷新当前课程数据
     */
    private void refreshData() {
        // Reloads only when a course is selected, without the loading dialog. The spinner stops as
        // soon as the requests are sent, not when their replies arrive.
        if (!ListUtils.isEmpty(selectedCourse)) {
            loadData(false, selectedCourse.getId());
        }
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void handleMessage(Message message) {
        // Message 124 is sent by onIndexDataResponse after it refills the banner list; any other
        // message code goes to the base class.
        switch (message.what) {
            case 124:
                updateBanner();
                break;
            default:
                super.handleMessage(message);
                break;
        }
    }

    /**
     * 刷新轮播图
     */
    private void updateBanner() {
        //刷新banner
        try {
            // With banners, the container shows and the indicator is refreshed with the new list;
            // without them, the container hides. An exception on either path also hides the
            // container.
            if (banners != null && banners.size() > 0) {
                bannerContainer.setVisibility(View.VISIBLE);
                if (bannerInitCount == 0) {
                    bannerIndicator.init(getChildFragmentManager(), bannerPager);
                    bannerInitCount++;
                }
                bannerIndicator.setViewPager(banners);
                bannerIndicator.refresh();
                // A single banner hides the page dots, since there is nothing to page through.
                if (banners.size() == 1) {
                    bannerIndicator.setVisible(false);
                    bannerIndicator.setVisibility(View.GONE);
                } else {
                    bannerIndicator.setVisible(true);
                    bannerIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                if (bannerIndicator != null) {
                    bannerIndicator.refresh();
                }
                bannerContainer.setVisibility(View.GONE);
                bannerIndicator.setVisible(false);
            }
        } catch (Exception e) {
            // Same hiding steps as the empty branch, so a failure inside the banner update leaves
            // no half-built carousel visible.
            if (bannerIndicator != null) {
                bannerIndicator.refresh();
            }
            bannerContainer.setVisibility(View.GONE);
            bannerIndicator.setVisible(false);
            e.printStackTrace();
        }


    }

    /**
     * Builds the ad carousel from a non-empty list, and hides admContainer when the list is null
     * or empty.
     */
    public void showAdmBanner(ArrayList<ADMData.ListBean> listBeans) {
        if (listBeans != null) {
            if (listBeans.size() > 0) {
                // Cleared before the attach check, so the list counts as loaded even when a
                // detached fragment skips the drawing below.
                App.needLoadAdm = false;
                if (!isAdded()) {
                    return;
                }

                admIndicator.init(getChildFragmentManager(), admPager);
                admIndicator.setData(listBeans, R.layout.fragment_am, this);
                admIndicator.refresh();
                admIndicator.setVisibility(View.GONE);

                // One ad hides the page dots through setVisible(false); two or more show them.
                if (listBeans.size() == 1) {
                    admIndicator.setVisible(false);
                } else {
                    admIndicator.setVisible(true);
                }

            } else {
                admContainer.setVisibility(View.GONE);

                admIndicator.setVisible(false);

            }
        } else {
            admContainer.setVisibility(View.GONE);

            admIndicator.setVisible(false);
        }
    }

    /**
     * 显示公众号弹窗
     */
    private void showGzhDialog(boolean isShowCheck) {

        // The window animation is set only when the dialog has a window. After show, the views are
        // looked up inside the dialog's own layout.
        final CustomDialog customDialog = new CustomDialog(context, 0, 0, View.inflate(context, R.layout.dialog_wx_attention_new, null), R.style.MyDialogStyle);
        if (customDialog.getWindow() != null) {
            customDialog.getWindow().setWindowAnimations(R.style.dialog_animation);
        }
        if (!customDialog.isShowing()) {
            customDialog.show();
        }
        ImageView imageView = (ImageView) customDialog.findViewById(R.id.no_display_img);
        LinearLayout layout = (LinearLayout) customDialog.findViewById(R.id.no_display);
        NetworkImageView contactWX_qr_code_niv = (NetworkImageView) customDialog.findViewById(R.id.qr_code_niv);//二维码
        TextView publicNumberTv = (TextView) customDialog.findViewById(R.id.id_title);//公众号名称

        // The QR image loads only when gzhInfo has a non-empty code URL. The name falls back to
        // "示例应用" when the server's name is empty.
        if (!ListUtils.isEmpty(gzhInfo)) {
            if (!"".equals(gzhInfo.getQrCode()) && !ListUtils.isEmpty(gzhInfo.getQrCode())) {
                contactWX_qr_code_niv.setImageUrl(gzhInfo.getQrCode(), App.imageLoader);//二维码
            }
            publicNumberTv.setText("".equals(gzhInfo.getGzhName()) || ListUtils.isEmpty(gzhInfo.getGzhName()) ? "示例应用" : gzhInfo.getGzhName());//公众号名称
        }

        LinearLayout wxBreak = customDialog.findViewById(R.id.wx_breakPackage);
        wxBreak.setVisibility(View.VISIBLE);

        // The "don't show again" row appears only when called with true, which is the index reply
        // path. The wx icon passes false, so its dialog never offers the row.
        if (isShowCheck) {
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(v -> toggleNoDisplay(imageView, v));
        }
        customDialog.findViewById(R.id.btn_go).setOnClickListener(v -> onGoWxClick(customDialog, v));
        customDialog.findViewById(R.id.dialog_close).setOnClickListener(v -> onGzhDialogClose(customDialog, imageView, v));
    }

    /**
     * The tick state is stored as the image view's selected flag, which onGzhDialogClose reads
     * when the dialog closes.
     */
    private static void toggleNoDisplay(ImageView imageView, View v) {
        VdsAgent.lambdaOnClick(v);
        if (imageView.isSelected()) {
            imageView.setSelected(false);
        } else {
            imageView.setSelected(true);
        }
    }

    /**
     * Hands the click to VdsAgent, dismisses this dialog, then shows the copied notice, whose
     * button opens the messaging app through HomeFragment.
     */
    private void onGoWxClick(CustomDialog customDialog, View v) {
        VdsAgent.lambdaOnClick(v);
        customDialog.dismiss();

        HomeFragment.showWxCopiedDialog(context, new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(int dialogBtnType, View view) {
                HomeFragment.openWxApp(context);
            }
        });
    }

    /**
     * Only the close button sends the no-prompt request, and only when the row is ticked; the go
     * button dismisses without sending it.
     */
    private void onGzhDialogClose(CustomDialog customDialog, ImageView imageView, View v) {
        VdsAgent.lambdaOnClick(v);
        customDialog.dismiss();

        if (imageView.isSelected()) {
            requestGzhNoPrompt();
        }

        // The scale runs for 1000 ms. The rotation swings from −15° to 15° about the icon's centre
        // for 166 ms, reversing with 6 repeats, which makes 7 passes or about 1162 ms.
        Animation scaleAnimation = new ScaleAnimation(1F, 1.1F, 1f, 1.1f);//放大缩小的效果
        Animation rotateAnimation = new RotateAnimation(-15F, 15F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);//旋转
        scaleAnimation.setDuration(1000);//持续时间
        rotateAnimation.setDuration(166);
        rotateAnimation.setRepeatMode(Animation.REVERSE);//重复的模式
        rotateAnimation.setRepeatCount(6);//重复的次数

        // false keeps each child's own interpolator instead of sharing one across the set.
        AnimationSet animationSet = new AnimationSet(false);//动画的集合
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(rotateAnimation);

        wxImage.startAnimation(animationSet);//启动动画
    }

    /**
     * 显示新用户领取优惠券弹窗
     */
    private void showNewUserDialog() {
        // The background image is loaded from newUserCoupon. The check row opens MyCouponActivity,
        // and the other two buttons only dismiss the dialog.
        final CustomDialog customDialog = new CustomDialog(context, 0, 0, View.inflate(context, R.layout.dialog_new_user, null), R.style.MyDialogStyle);
        NetworkImageView networkImageView = (NetworkImageView) customDialog.findViewById(R.id.newuser_background);
        networkImageView.setImageUrl(newUserCoupon, App.imageLoader);
        customDialog.show();
        customDialog.findViewById(R.id.check_ll).setOnClickListener(v -> onCheckCouponClick(customDialog, v));
        customDialog.findViewById(R.id.ikonw_ll).setOnClickListener(v -> onIKnowClick(customDialog, v));
        customDialog.findViewById(R.id.dialog_close).setOnClickListener(v -> onNewUserDialogClose(customDialog, v));
    }

    private void onCheckCouponClick(CustomDialog customDialog, View v) {
        VdsAgent.lambdaOnClick(v);
        customDialog.dismiss();
        startActivity(new Intent(context, MyCouponActivity.class));
    }

    private static void onIKnowClick(CustomDialog customDialog, View v) {
        VdsAgent.lambdaOnClick(v);
        customDialog.dismiss();
    }

    private static void onNewUserDialogClose(CustomDialog customDialog, View v) {
        VdsAgent.lambdaOnClick(v);
        customDialog.dismiss();
    }

    /**
     * 显示微信授权弹窗
     */
    public static void showWxAuthorizedDialog(Context context, String username, boolean spare) {
        // Static, so it can be shown with any context. spare true shows the "check your message"
        // text; false shows the "confirm authorization" text.
        final CustomDialog customDialog = new CustomDialog(context, 0, 0, View.inflate(context, R.layout.dialog_wx_authorized_info_new, null), R.style.MyDialogStyle);
        customDialog.show();
        TextView id_title = customDialog.findViewById(R.id.id_title);
        TextView id_message = customDialog.findViewById(R.id.id_message);
        TextView id_btn_tv = customDialog.findViewById(R.id.btn_tv);
        if (spare) {
            id_title.setText("查收消息");
            id_message.setText("你将收到一条微信服务消息\n请注意查收");
            id_btn_tv.setText("去微信查收");
        } else {
            id_title.setText("确认授权");
            id_message.setText("在微信消息授权，\n点击【确认授权】后才能收到消息");
            id_btn_tv.setText("去微信授权");
        }
        customDialog.findViewById(R.id.btn_go).setOnClickListener(v -> onAuthorizedGoClick(customDialog, spare, context, v));
        customDialog.findViewById(R.id.dialog_close).setOnClickListener(v -> onAuthorizedDialogClose(customDialog, v));
    }

    private static void onAuthorizedGoClick(CustomDialog customDialog, boolean spare, Context context, View v) {
        VdsAgent.lambdaOnClick(v);
        customDialog.dismiss();
        // With spare true it starts the fixed launcher component by explicit intent.
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it. With false, HomeFragment
        // opens the app instead.
        if (spare) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);
        } else {
            HomeFragment.openWxApp(context);
        }
    }

    private static void onAuthorizedDialogClose(CustomDialog customDialog, View v) {
        VdsAgent.lambdaOnClick(v);
        customDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        String username = "";
        if (!ListUtils.isEmpty(gzhInfo)) {
            username = "".equals(gzhInfo.getGzhName()) ? "" : gzhInfo.getGzhName();
        }
        // AppConstants.wxAuthorizeState is 1 for the check-message dialog and 0 for the authorize
        // dialog. It is reset to −1 right after, so each state is shown once; any other value
        // shows nothing.
        if (AppConstants.wxAuthorizeState == 1) {
            showWxAuthorizedDialog(context, username, true);
            AppConstants.wxAuthorizeState = -1;
        } else if (AppConstants.wxAuthorizeState == 0) {
            showWxAuthorizedDialog(context, username, false);
            AppConstants.wxAuthorizeState = -1;
        }
        // The notification prompt needs all of these: an attached MainActivity, notifications
        // disabled, popup mode 2, and canShowPopup(context, 1) returning true.
        if (mainActivity != null) {
            if (!mainActivity.isNotificationEnabled(context)) {
                if (AppSettings.getInstance().getPopupMode(context) == 2) {
                    if (AppSettings.getInstance().canShowPopup(context, 1)) {
                        mainActivity.showNotificationDialog();
                    }
                }
            }
        }
    }

    /**
     * Reads the current course and category globals; when they are unset, this call throws before
     * sending.
     */
    public void requestGzhNoPrompt() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("market", App.market);
        params.put("courseId", App.getInstance().currentCourse.getId());
        params.put("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
        // Request code 337010 has no case in onRequestSuccess here, so its reply goes to the base
        // class.
        postRequest(App.baseUrl + "/index/gzhModalNoPrompt", "【首页】公众号弹窗不在提示", params, 337010, true, false);

    }

    /**
     * Maps a failed index request to code 1, so onRequestError shows both the error layout and the
     * network toast.
     */
    private void onIndexDataError(VolleyError error) {
        onRequestError(1);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is passed to the GrowingIO VdsAgent before the switch.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.wx_iv://点击微信图标
                //直接显示公众号弹窗
                showGzhDialog(false);
                break;
            // Retry reloads the current course with the loading dialog; a good index reply then
            // shows the content again.
            case R.id.no_network_refresh://网络异常时的刷新点击事件
                if (App.getInstance().currentCourse != null) {
                    loadCourse(App.getInstance().currentCourse.getId());
                }

                break;
            // Opens subject selection with the current course id, the category id as "examinid"
            // and isClass 0; offline, NetworkErrorHelper is shown instead.
            case R.id.title_tv:
                if (NetworkUtils.isConnected(context)) {
                    Intent intent = new Intent(context, SelectSubjectActivity.class);
                    intent.putExtra("courseId", App.getInstance().currentCourse.getId());
                    intent.putExtra("examinid", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
                    intent.putExtra("isClass", 0);

                    startActivity(intent);
                } else {
                    NetworkErrorHelper.show(context);
                }
                break;
            // Sets the global tab index and switches the activity to fragment 4 together, so both
            // agree on the current tab.
            case R.id.more_course_tv:
                App.currentTab = 4;
                mainActivity.switchFragment(4);
                break;
            // The chat session uses the uid as both the sdk_token and the session id given to
            // entryChat, and sends the username as the cellphone field.
            case R.id.customer_service_iv://客服
                if (NetworkUtils.isConnected(getActivity())) {
                    String uid = App.getUserInfo(context).getUid();
                    Map<String, String> info = new HashMap<>();
                    info.put("sdk_token", uid);
                    info.put("nick_name", App.getUserInfo(context).getNickname());
                    info.put("cellphone", App.getUserInfo(context).getUsername());
                    info.put("description", "用户");
                    UdeskConfig.Builder config = new UdeskConfig.Builder();
                    config.setdefaultUserInfo(info);
                    UdeskSDKManager.getInstance().entryChat(context, config.build(), uid);//进入会话页面
                } else {
                    hideLoading();
                    showToast(R.string.network_error);
                }

                break;

        }
    }

    @SuppressLint("SetTextI18n")
    public void requestIndexData(String courseId, boolean isShowDialog) {
        //获取首页展示数据
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("market", App.market);
        params.put("courseId", courseId);
        params.put("templateId", String.valueOf(App.getInstance().homeSelectCourse.getTemplateId()));
        if (App.getInstance().homeSelectCourse != null) {
            params.put("categoryId", "" + App.getInstance().homeSelectCourse.getCategoryId());
        }
        // Pull refresh passes false, so a reload from a pull shows only the swipe spinner.
        if (isShowDialog) {
            showLoading(false);
        }
        params.put("version", "1");
        // The reply goes to onIndexDataResponse, and a Volley failure to onIndexDataError; both
        // are called with this fragment's request tag.
        HttpRequestHelper.post(context, tag, App.baseUrl + "/index/getIndexData",
                "【首页】获取首页展示数据", params, s -> onIndexDataResponse(s), this::onIndexDataError);
    }

    /**
     * Parses the index reply into icons, notices, videos, banners and the countdown, then decides
     * on the once-only dialogs.
     */
    private void onIndexDataResponse(String s) {
        hideLoading();
        try {
            JSONObject json = new JSONObject(s);
            // optInt gives 0 when errcode is absent, so a reply without the field is handled as a
            // success.
            int errcode = json.optInt("errcode");
            if (errcode == 0) {

                showContent(true);

                // optString gives "" when newUserCoupon is absent, and the coupon dialog then
                // loads that empty URL.
                newUserCoupon = json.optString("newUserCoupon");

                JSONArray modulesArray = json.optJSONArray("moduleList");
                isShowGzhModal = json.optString("isShowGZHModal");

                // Each module entry is mapped with Gson from its JSON text into a Model, in server
                // order; icon positions follow this order.
                moduleList = new ArrayList<>();
                for (int i = 0; i < modulesArray.length(); i++) {
                    Model model = new Gson().fromJson(modulesArray.opt(i).toString(), Model.class);
                    moduleList.add(model);
                }


                // Notices and trial videos are replaced only when their arrays are present;
                // otherwise the previous lists stay.
                JSONArray noticeArray = json.optJSONArray("scrollInfoList");
                if (noticeArray != null) {
                    scrollInfos = new ArrayList<>();
                    for (int i = 0; i < noticeArray.length(); i++) {
                        ScrollInfo scrollInfo = new Gson().fromJson(noticeArray.optJSONObject(i).toString(), ScrollInfo.class);
                        scrollInfos.add(scrollInfo);
                    }
                }

                JSONArray videosArray = json.optJSONArray("tryVideoList");
                if (videosArray != null) {
                    tryVideos = new ArrayList<>();
                    for (int i = 0; i < videosArray.length(); i++) {
                        TryVideo video = new Gson().fromJson(videosArray.optJSONObject(i).toString(), TryVideo.class);
                        tryVideos.add(video);
                    }
                }

                //顶部轮播图
                JSONArray banCenter = json.optJSONArray("adList");
                // Kept only when the entry has a non-empty imgUrl and position "topBanner".
                // Example: of three entries, a topBanner with imgUrl, a topBanner without one, and
                // another position, just the first is kept.
                ArrayList<ViewPagerBanner> viewPagerBanners = new ArrayList<ViewPagerBanner>();
                if (banCenter != null && banCenter.length() > 0) {
                    for (int i = 0; i < banCenter.length(); i++) {
                        JSONObject imgEntry = banCenter.optJSONObject(i);
                        ViewPagerBanner viewPagerBanner = new Gson().fromJson(imgEntry.toString(), ViewPagerBanner.class);
                        // imgUrl is copied into imgLink, the field the banner list carries.
                        if (!TextUtils.isEmpty(imgEntry.optString("imgUrl")) && "topBanner".equals(viewPagerBanner.getPosition())) {
                            viewPagerBanner.setImgLink(imgEntry.optString("imgUrl"));
                            viewPagerBanners.add(viewPagerBanner);
                        }
                    }

                    // Runs only when adList has entries, even if none passes the filter; in that
                    // case banners becomes empty and updateBanner hides the carousel. A missing or
                    // empty adList leaves the last banners shown.
                    banners.clear();
                    banners.addAll(viewPagerBanners);
                    handler.sendEmptyMessage(124); // 界面更新

                    if (viewPagerBanners.size() > 0) {
                        bannerPager.setVisibility(View.VISIBLE);
                    }
                }


                // A digit-only examDay such as "35" is shown as it is; "3.5" or "-2" shows "--".
                String examDay = json.optString("examDay");
                if (isNumeric(examDay)) {
                    timeView.setText(examDay);
                } else {
                    timeView.setText("--");
                }

                dayUnitText.setText(" 天");

                updateModuleViews();
                // The dialog needs both the server's isNewRegister "1" and the per-user marker,
                // which starts at "1". The marker is set to "0" on every such reply, so the dialog
                // shows once per account.
                if ("1".equals(App.getUserInfo(context).getIsNewRegister())) {
                    if ("1".equals(prefs.getString("isNewRegister", "1"))) {
                        showNewUserDialog();
                    }
                    prefs.edit().putString("isNewRegister", "0").apply();
                }

                //显示公众号
                PrefsHelper appPrefs = new PrefsHelper(context, null, 0);
                // The official account dialog needs the server flag "1" and isOpenApp, which
                // starts true. isOpenApp is then set false in an instance made with a null name,
                // not the per-user name.
                if ("1".equals(isShowGzhModal)) {
                    if (appPrefs.getBoolean("isOpenApp", true)) {
                        showGzhDialog(true);
                        PrefsHelper.Editor appEditor = appPrefs.edit();
                        appEditor.putBoolean("isOpenApp", false);
                        appEditor.apply();
                    }
                }

            } else if (Errcode.OVERTIME_UID == errcode) {
                // An expired session is passed to onSessionExpired with the current session id;
                // other non-zero codes only hide the loading dialog.
                onSessionExpired(App.getUserInfo(context).getSessionid());
            }
        } catch (JSONException e) {
            // A malformed reply hides the loading dialog and leaves every view as it was.
            hideLoading();
            e.printStackTrace();
        }
    }


    /**
     * 判断是否是数字
     */
    public boolean isNumeric(String className) {
        // matches() tests the whole string, so "120" is true while "12a" and "-3" are false; only
        // ASCII digits 0–9 count.
        Pattern pattern = Pattern.compile("[0-9]*"); //正则表达式
        Matcher isNum = pattern.matcher(className);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }


    /**
     * Requests the whole chapter list for the course in one unpaged call; the reply returns as
     * code 1.
     */
    public void requestChapterList(String courseId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("courseid", courseId);
        params.put("type", "1");//固定值1
        params.put("isPageing", "0");//固定参数0
        params.put("version", "1");

        // The last two arguments are passed to postRequest as they stand, as in the other calls
        // below.
        postRequest(App.baseUrl + "/study/getUnitlist", "【考试与课程】获取课程下章考点列表",
                params, 1, true, false);
    }

    /**
     * 获取考点知识点列表（点击章）
     *
     * @param unitId
     */
    private void requestKnowPointList(final String unitId) {
        // Uses selectedCourse, not the tab's list, for the course id; the reply returns as code 2.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("courseid", selectedCourse.getId());
        params.put("unitid", unitId);
        params.put("isPageing", "0");
        // A loading dialog is shown; onRequestFinish or onRequestError hides it.
        showLoading(false);
        postRequest(App.baseUrl + "/study/getKnowPointList", "【考试与课程】获取章下考点列表",
                params, 2);
    }


    /**
     * 获取考点刷题情况
     *
     * @param kpids 考点id--> 字符串（当前章下的所有考点）
     */
    private void requestKnowPointAnalysis(String kpids) {
        // kpids is the comma-joined id list built in case 2; the reply returns as code 4.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("courseid", selectedCourse.getId());
        params.put("kpids", kpids);
        showLoading(false);
        postRequest(App.baseUrl + "/study/getUserKnowpointShuatiAnalysis", "【考试与课程】获取用户考点答题情况",
                params, 4);
    }


    /**
     * 获取用户章刷题情况（根据章id）
     *
     * @param unitids 章id（这个TAB下的所有章）
     */
    private void requestChapterAnalysis(final String unitids) {
        // unitids is the comma-joined id list built in case 1; the reply returns as code 3.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());

        params.put("courseid", selectedCourse.getId());
        params.put("unitids", unitids);
        showLoading(false);
        postRequest(App.baseUrl + "/study/getUserUnitShuatiAnalysis", "【考试与课程】获取用户章答题情况",
                params, 3, true, true);

    }


    private HomeStatHelper homeStatHelper;

    /**
     * Dispatches postRequest replies by code: 1 chapters, 2 points, 3 chapter analysis, 4 point
     * analysis, 819 free videos, 21 hot papers, 337009 account info. Other codes go to the base
     * class.
     */
    @Override
    protected void onRequestSuccess(JSONObject json, int requestCode) throws Exception {
        switch (requestCode) {
            case 1:
                //【考试与课程】获取课程下章考点列表
                try {
                    // The chapters list is cleared in place, so the adapter's reference stays
                    // valid.
                    JSONArray arr = json.optJSONArray("unitlist");
                    ChapterUnti unti;
                    unti = new ChapterUnti();
                    if (chapters != null) {
                        chapters.clear();
                    }
                    // Chapter ids are joined with commas, so ids 101, 102 and 103 become
                    // "101,102,103".
                    String unitIds = "";
                    if (arr != null) {
                        for (int i = 0; i < arr.length(); i++) {
                            ChapterUnti unti1 = new Gson().fromJson(arr.get(i).toString(), ChapterUnti.class);
                            // Unit 17936 is left out of both the list and the ids sent for
                            // analysis.
                            if (!"17936".equals(unti1.getUnitid())) {
                                chapters.add(unti1);
                                //拼接所有章的id
                                if (unitIds.isEmpty()) {
                                    unitIds = unti1.getUnitid();
                                } else {
                                    unitIds += "," + unti1.getUnitid();
                                }
                            }
                        }
                    }

                    // The analysis is requested right after the list is rebuilt. With no chapters,
                    // an empty id string is sent.
                    requestChapterAnalysis(unitIds);

                    // The adapter is handed the chapters list as rebuilt above.
                    chapterAdapter.setChapters(chapters);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                // 获取章下考点列表（可点击的考点）

                try {
                    // A new list is built for each reply, so the list attached to one chapter is
                    // not changed by the next chapter's reply.
                    JSONArray array = json.optJSONArray("knowPointList");
                    KnowPoint entity;
                    entity = new KnowPoint();
                    if (knowPoints != null) {
                        knowPoints = new ArrayList<>();
                    }

                    String kpIds = "";
                    // The chapter's flag is false when points come back and true when none do.
                    if (array.length() > 0) {
                        chapters.get(selectedChapterIndex).setHas(false);
                    } else {
                        chapters.get(selectedChapterIndex).setHas(true);
                    }
                    for (int i = 0; i < array.length(); i++) {
                        entity = new Gson().fromJson(array.get(i).toString(), KnowPoint.class);
                        knowPoints.add(entity);
                        //设置考点刷题统计接口所需参数（任意一个章下的所有考点字符串）
                        if (kpIds.isEmpty()) {
                            kpIds = entity.getKnowPointId();
                        } else {
                            kpIds += "," + entity.getKnowPointId();
                        }
                    }

                    // With no points, nothing is requested or attached, and the chapter does not
                    // expand.
                    if (!"".equals(kpIds)) {
                        //请求接口获取考点刷题情况
                        requestKnowPointAnalysis(kpIds);
                        // The chapter gets the list built for this reply. The next reply builds a
                        // new list, so each chapter keeps its own points.
                        chapters.get(selectedChapterIndex).setKnowPoints(knowPoints);
                        //展开当前章节
                        chapterList.expandGroup(selectedChapterIndex, true);
                        chapterAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Point analysis for the chapter last opened; the whole reply JSON is mapped into
            // ShuatiAnalysisData.
            case 4:
                //一个章下的所有考点刷题统计
                ShuatiAnalysisData analysisData1 = new Gson().fromJson(json.toString(), ShuatiAnalysisData.class);
                chapterAdapter.setKnowPointAnalysis(analysisData1);
                break;
            // Chapter analysis for the ids sent from case 1; the notify call redraws the list with
            // the new figures.
            case 3://根据章去查询刷题情况
                ShuatiAnalysisData analysisData = new Gson().fromJson(json.toString(), ShuatiAnalysisData.class);
                chapterAdapter.setChapterAnalysis(analysisData);
                chapterAdapter.notifyDataSetChanged();// 列表数据刷新
                break;

            // A new FreeAuditionAdapter is made for each reply; an empty or missing list hides the
            // whole section.
            case 819:

                freeVideoList = new Gson().fromJson(json.toString(), FreeVideoList.class);
                // Clicks pass the adapter position to onFreeVideoClick, which reads the same
                // freeVideoList.
                if (freeVideoList != null && freeVideoList.getList() != null && freeVideoList.getList().size() > 0) {
                    freeAuditionContainer.setVisibility(View.VISIBLE);
                    FreeAuditionAdapter freeAuditionAdapter = new FreeAuditionAdapter(freeVideoList);
                    freeAuditionRecycler.setAdapter(freeAuditionAdapter);
                    freeAuditionAdapter.setOnItemClickListener((v, position) -> onFreeVideoClick(v, position));
                } else {
                    freeAuditionContainer.setVisibility(View.GONE);

                }
                break;
            // The hot-paper reply reuses the "unitlist" key because it comes from the same
            // endpoint as the chapter list, with type 7.
            case 21:
                JSONArray paperArray = json.optJSONArray("unitlist");
                if (paperArray != null && paperArray.length() > 0) {
                    hotPapers = new ArrayList<>();
                    for (int i = 0; i < paperArray.length(); i++) {
                        HotPaper paper = new Gson().fromJson(paperArray.optJSONObject(i).toString(), HotPaper.class);
                        if (paper != null) {
                            hotPapers.add(paper);
                        }
                    }
                    // Non-empty papers are posted as message 21; handleMessage here forwards that
                    // code to the base class.
                    if (hotPapers != null && hotPapers.size() > 0) {
                        handler.obtainMessage(21).sendToTarget();
                    }
                } else {
                    LogUtil.print(tag, "服务返回 unitlist 为空~（返回热门试卷为空）");
                    hotPaperLayout.setVisibility(View.GONE);
                }
                break;
            // Only stores the account info; the dialog and onResume read it later.
            case 337009:
                gzhInfo = new Gson().fromJson(json.toString(), AppGZHInfo.class);
                break;
            default:
                super.onRequestSuccess(json, requestCode);
                break;
        }
    }

    /**
     * 播放免费试听视频
     *
     * @param v
     * @param p
     */
    private void onFreeVideoClick(View v, int p) {
        // Try-login users go to login, using the activity when it is set; others start the player
        // with the clicked item's termid and grad.
        if (!App.isTryLogin) {
            Intent intentPlay = PlayFreeVideoActivityNew.createIntent(context);
            intentPlay.putExtra("termid", freeVideoList.getList().get(p).getTermid());
            intentPlay.putExtra("grad", freeVideoList.getList().get(p).getGrad());
            startActivity(intentPlay);
        } else {
            if (mainActivity != null) {
                LoginGuard.goLogin(mainActivity);
            } else {
                LoginGuard.goLogin(getContext());
            }

        }
    }

    /**
     * 点击章（获取考点列表）
     *
     * @param chapterIndex
     */
    public void onChapterClick(int chapterIndex) {
        // Stored before the request so case 2 knows which chapter the reply belongs to.
        selectedChapterIndex = chapterIndex;

        requestKnowPointList(chapters.get(chapterIndex).getUnitid());
    }

    /**
     * 折叠第chapterIndex章
     */
    public void onChapterCollapse(int chapterIndex) {
        // Called by the adapter to close one chapter group.
        chapterList.collapseGroup(chapterIndex);
    }

    /**
     * 点击进入当前章的智能特训
     *
     * @param chapterIndex
     */
    public void onChapterPractice(int chapterIndex) {
        // Starts chapter-level practice with the chapter's unit id; no point id is given, unlike
        // onKnowPointClick.
        selectedChapter = chapters.get(chapterIndex);

        // The arguments 17 and "智能特训" are passed to the launcher as they stand.
        MockExamLauncher launcher = new MockExamLauncher(mainActivity, 17, "智能特训", selectedCourse.getId());

        launcher.setStudyType(studyType);
        launcher.start(selectedChapter.getUnitid());
    }


    /**
     * Every postRequest call ends here, so the loading dialogs shown by the request methods close
     * on completion.
     */
    @Override
    protected void onRequestFinish(int requestCode) {
        hideLoading();
    }


    /**
     * Any failed request hides the content and shows the error layout. The toast appears only for
     * code 1, meaning the chapter list or a failed index request.
     */
    @Override
    protected void onRequestError(int requestCode) {
        hideLoading();
        showContent(false);
        if (requestCode == 1) {
            showToast(R.string.network_error);
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // 展开一个列表时收拢其他列表,即同时只展开一个列表
        for (int i = 0; i < chapters.size(); i++) {
            // Example: with three chapters, expanding group 1 collapses groups 0 and 2, so at most
            // one stays open.
            if (i != groupPosition) {
                chapterList.collapseGroup(i);
            }
        }
    }

    /**
     * 考点点击事件
     */
    @Override
    public void onKnowPointClick(int chapterPosition, int knowpointPosition) {
        selectedChapter = chapters.get(chapterPosition);
        // knowpointPosition indexes into the list attached to the clicked chapter.
        MockExamLauncher launcher = new MockExamLauncher(mainActivity, 17, "智能特训", selectedCourse.getId(), selectedChapter.getKnowPoints().get(knowpointPosition).getKnowPointId());

        // Uses the same study type as chapter practice; start receives the chapter's unit id.
        launcher.setStudyType(studyType);
        launcher.start(selectedChapter.getUnitid());
        // The record stores "0" as a fixed value in its fourth argument. The title and the id are
        // both read from the chapter's own attached list.
        AppSettings.getInstance().saveKnowPointRecord(mainActivity,
                selectedCourse.getId(),
                selectedChapter.getUnitid(),
                String.valueOf(0),
                chapters.get(chapterPosition).getKnowPoints().get(knowpointPosition).getTitle(),
                chapters.get(chapterPosition).getKnowPoints().get(knowpointPosition).getKnowPointId());

    }

    /**
     * 获取公众号信息
     */
    public void requestGzhInfo() {
        // Depends on App homeSelectCourse for the category id; the reply is stored as gzhInfo
        // under code 337009.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("market", App.market);
        params.put("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
        postRequest(App.baseUrl + "/userInfo/getAppGZHInfo", "【首页】获取公众号信息", params, 337009, true, false);
    }

    /**
     * 首页-课程切换可免费试听课程列表
     *
     * @param courseId
     */
    public void requestFreeAuditionList(String courseId) {
        // Sends only the course id, with no user or session fields; the reply returns as code 819.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("courseid", courseId);
        postRequest(App.baseUrl + "/video/getFreeTermList", "【免费试听】获取新版试听模块列表",
                params, 819, true, false);
    }

    /**
     * 获取广告
     */
    private void requestAdList(String category) {

        // Requests the "middleBanner" ad type and shows a loading dialog that the response and
        // error handlers hide.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "middleBanner");
        params.put("market", App.market);
        params.put("categoryid", category);
        // The course id here comes from MainActivity.defaultCourse, not from selectedCourse.
        params.put("courseid", MainActivity.defaultCourse.getId());
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("version", "1");
        showLoading(false);
        HttpRequestHelper.post(context, tag, App.baseUrl + "/userInfo/getAdList", "【首页】获取广告列表",
                params, s -> onAdListResponse(s), this::onAdListError);
    }

    /**
     * Parses the ad reply and caches it in App admData, which later instances reuse when
     * needLoadAdm is false.
     */
    private void onAdListResponse(String s) {
        hideLoading();
        try {
            JSONObject json = new JSONObject(s);
            int errcode = json.optInt("errcode");
            // A non-zero errcode leaves the carousel and the cache as they were.
            if (errcode == 0) {
                ADMData admData = new Gson().fromJson(s, ADMData.class);
                App.getInstance().admData = admData;
                if (admData != null) {
                    this.showAdmBanner(new ArrayList<>(admData.getList()));

                } else {
                    admContainer.setVisibility(View.GONE);
                }
            }
        } catch (JSONException ej) {
            ej.printStackTrace();
        }

    }


    /**
     * Hides the loading dialog, then hands the failure to onLoadError.
     */
    private void onAdListError(VolleyError error) {
        hideLoading();
        onLoadError();//广告接口异常
    }


    /**
     * 获取热门试卷列表
     *
     * @param courseId
     */
    public void requestHotPapers(String courseId) {
        // Asks for the first page of three hot papers.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("courseid", courseId);
        params.put("type", "7");//固定值7（热门试卷）
        params.put("isPageing", "1");//固定参数
        params.put("pageindex", "1");//固定参数
        params.put("pagesize", "3");//默认个数为 3 个
        params.put("version", "1");

        // Same endpoint as requestChapterList; the type 7 and request code 21 keep the replies
        // apart.
        postRequest(App.baseUrl + "/study/getUnitlist", "【考试与课程】获取课程下章考点列表",
                params, 21, true, false);
    }
}
