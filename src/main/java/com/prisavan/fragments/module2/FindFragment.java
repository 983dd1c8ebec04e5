/*
 * Builds the discovery screen of the main activity: top banners, a middle ad carousel, a grid of
 * feature icons, a flash-sale list with a live countdown, recommended courses and headline news.
 * onCreateView binds the views, then initData sends the official-account and ad requests and
 * loadData sends the index request. Replies arrive in onResponse by request code: 4897 for the
 * index data, 337009 for account info and 22 for ads. onResponse fills the cached lists and posts
 * handler messages 16 to 21, and handleMessage turns each list into a section, hiding the section
 * when its list is empty. The flash-sale countdown is a Runnable that reposts itself each second
 * and moves seckillIndex forward when a sale's end time passes.
 */
package com.prisavan.fragments.module2;

import adapter.CourseGoodAdapter2;
import adapter.HeadNewsAdapter;
import adapter.IconGridAdapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.CourseEntryHelper;
import util.DateUtils;
import util.JumpManager;
import util.ListUtils;
import util.PrefsHelper;
import util.PrefsHelper.PrefsEditor;
import util.ViewClickListener;

import settings.AppSettings;

import com.prisavan.App;
import com.prisavan.AppConstants;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.FindDetailActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.CourseGood;
import com.prisavan.bean.HeadNews;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.Model;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;
import com.prisavan.view.ChildListView;
import com.prisavan.view.ViewPagerIndicator;
import com.prisavan.view.ViewPagerIndicatorADM;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现Fragment
 */
public class FindFragment extends BaseFragmentNew {
    /**
     * Host activity, cast from getActivity in onCreateView; used to switch tabs and show the
     * notification dialog, and checked for null before both.
     */
    private MainActivity mainActivity;

    /**
     * 图片是否是第一次初始化
     */
    private boolean bannerInitialized = true;

    //区域：数据缓存
    private List<Model> moduleList;
    /**
     * Official-account info from request 337009; handed to the WeChat dialog on icon click and
     * read for its name in onResume, and null until that reply arrives.
     */
    private AppGZHInfo gzhInfo;
    /**
     * Preferences store, created in initData and read in onResponse for the isOpenApp flag.
     */
    private PrefsHelper prefs;
    private ArrayList<ViewPagerBanner> bannerList;
    /**
     * Ads for the middle carousel: starts empty, is replaced by a copy of App's cached list in
     * initData, or gets request-22 items appended in onResponse.
     */
    private ArrayList<ADMData.ListBean> admList = new ArrayList<>();
    private List<HeadNews> headNewsList;
    /**
     * Flash-sale items from activityList; the section shows at most the first five, while the
     * "more" button hands on the whole list.
     */
    private List<CourseGood> seckillList;
    private List<CourseGood> recommendList;
    /**
     * End time of the sale at seckillIndex, set by message 19 and read by the countdown through
     * getEndTime.
     */
    private String endTime;
    /**
     * Position in seckillList of the sale being counted down; reset to 0 for each new activityList
     * and raised by advanceSeckill when a sale ends.
     */
    private int seckillIndex = 0;
    /**
     * Milliseconds left until endTime, recomputed on every countdown tick.
     */
    private long remainMillis = 0;

    //区域：控件
    private View rlNetwork, rlBanner, llAdm, svContainer, llSeckill, llRecommend, llHeadNews;
    private TextView tvTitle, tvSeckillHours, tvSeckillMin, tvSeckillSec;
    private ImageView ivWx;
    /**
     * Pull-to-refresh container whose listener calls refresh.
     */
    private VpSwipeRefreshLayout vpSwipeRefreshLayout;

    //区域：轮播
    private MyViewPager vpBanner, vpAdm;
    /**
     * Top-banner indicator, bound to vpBanner only once under the bannerInitialized guard.
     */
    private ViewPagerIndicator viewPagerIndicator;
    private ViewPagerIndicatorADM viewPagerIndicatorADM;

    //区域：功能&促活
    private RecyclerView rvModel;
    private ChildListView lvSeckill, lvRecommend;
    private ChildListView lvHeadNews;

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        mainActivity = (MainActivity) getActivity();
        // bindViews must run before initData, because initData may hide llAdm or call showAdm, and
        // both use the bound views.
        bindViews(view);
        initData();
        loadData();
        return view;
    }

    private void initData() {
        prefs = new PrefsHelper(context, null, 0);
        if (!App.isTryLogin && TextUtils.isEmpty(App.getUserInfo(context).getUsername()))
            App.isTryLogin = true;

        //请求公众号信息
        requestGzhInfo();

        // When App.needRefreshAd is set, ads come from a fresh request for the selected course
        // category; otherwise the list cached on App by an earlier reply is reused. showAdm clears
        // the flag after a non-empty list, so later creations reuse the cache.
        if (App.needRefreshAd) {
            //查询新广告列表
            if (App.getInstance().homeSelectCourse != null && !App.hideAd) {
                requestAdList("" + App.getInstance().homeSelectCourse.getCategoryId());
            } else {
                // Without a selected course, or with ads hidden, the ad area is removed and no
                // request is sent.
                llAdm.setVisibility(View.GONE);
            }
        } else {
            //使用原数据展示广告列表
            if (App.getInstance().admData != null) {
                // When admData is null neither branch runs, so llAdm keeps the visibility from the
                // layout.
                if (App.getInstance().admData.getList().size() > 0) {
                    // Works on a copy of the cached list.
                    admList = new ArrayList<>(App.getInstance().admData.getList());
                    showAdm(admList);
                } else {
                    llAdm.setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindViews(View view) {
        //暂无网路
        rlNetwork = view.findViewById(R.id.rl_network);
        // The no-network retry button shares clickListener, which calls loadData for it.
        view.findViewById(R.id.no_network_refresh).setOnClickListener(clickListener);

        //微信图标
        ivWx = view.findViewById(R.id.wx_iv);
        ivWx.setOnClickListener(clickListener);

        //标题
        tvTitle = view.findViewById(R.id.title_tv);
        // Shows the selected course's exam title, or a fixed title when no course is selected.
        tvTitle.setText(App.getInstance().homeSelectCourse != null ? App.getInstance().homeSelectCourse.getExamTitle() : "证券一般从业资格考试");

        //刷新
        vpSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        vpSwipeRefreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        vpSwipeRefreshLayout.setOnRefreshListener(() -> refresh());

        //轮播
        rlBanner = view.findViewById(R.id.banner_fl);
        vpBanner = view.findViewById(R.id.vp_banner);
        viewPagerIndicator = view.findViewById(R.id.vp_banner_indicator);

        //广告
        llAdm = view.findViewById(R.id.homepage_fl_adm);
        vpAdm = view.findViewById(R.id.homepage_vp_adm);
        viewPagerIndicatorADM = view.findViewById(R.id.viewPagerIndicator_adm);

        //功能
        rvModel = view.findViewById(R.id.model_rv);

        //秒杀
        llSeckill = view.findViewById(R.id.seckill_ll);
        lvSeckill = view.findViewById(R.id.seckill_lv);
        tvSeckillHours = view.findViewById(R.id.seckill_hours_tv);
        tvSeckillMin = view.findViewById(R.id.seckill_min_tv);
        tvSeckillSec = view.findViewById(R.id.seckill_sec_tv);
        view.findViewById(R.id.seckill_more).setOnClickListener(clickListener);

        //推荐
        lvRecommend = view.findViewById(R.id.recommend_lv);
        llRecommend = view.findViewById(R.id.recommend_ll);
        view.findViewById(R.id.recommend_more).setOnClickListener(clickListener);

        //头条
        llHeadNews = view.findViewById(R.id.head_news_ll);
        lvHeadNews = view.findViewById(R.id.head_news_lv);

        //RootView
        svContainer = view.findViewById(R.id.container_cl);

        //客服
        view.findViewById(R.id.home_customer_service).setOnClickListener(clickListener);
    }

    private void refresh() {
        // Waits one second before reloading while the spinner stays visible; finishRefresh then
        // runs from the layout's message queue.
        vpSwipeRefreshLayout.postDelayed(() -> finishRefresh(), 1000);
    }

    private void finishRefresh() {
        // Reloads without the loading dialog, since the swipe spinner already showed progress, and
        // stops the spinner at once rather than after the reply.
        App.indexRefreshed = true;
        loadIndexData(false);
        vpSwipeRefreshLayout.setRefreshing(false);
    }

    public void loadData() {
        loadIndexData(true);
    }

    private void loadIndexData(boolean isShowLoading) {
        //请求首页展示数据
        requestIndexData(isShowLoading);
    }

    /**
     * Exactly one of the content container and the no-network panel is visible after each call.
     */
    private void showContainer(boolean isShow) {
        if (isShow) {
            svContainer.setVisibility(View.VISIBLE);
            rlNetwork.setVisibility(View.GONE);
        } else {
            svContainer.setVisibility(View.GONE);
            rlNetwork.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 展示广告
     */
    public void showAdm(ArrayList<ADMData.ListBean> adList) {
        // A null list and an empty list both hide the ad area.
        if (adList != null) {
            if (adList.size() > 0) {
                // The flag is cleared before the isAdded check, so the next initData reuses the
                // cached ads even if this detached fragment shows nothing.
                App.needRefreshAd = false;
                if (!isAdded()) return;
                llAdm.setVisibility(View.VISIBLE);
                // Rebinds the indicator to vpAdm on each call, then loads the list with the
                // fragment_am layout and refreshes its adapter.
                viewPagerIndicatorADM.bindViewPager(getChildFragmentManager(), vpAdm);
                viewPagerIndicatorADM.showFindList(adList, R.layout.fragment_am, this);
                viewPagerIndicatorADM.refreshAdapter();
                viewPagerIndicatorADM.setVisibility(View.GONE);
                // A single ad passes false to setVisible; two or more pass true.
                if (adList.size() == 1) {
                    viewPagerIndicatorADM.setVisible(false);
                } else {
                    viewPagerIndicatorADM.setVisible(true);
                }
            } else {
                llAdm.setVisibility(View.GONE);
                viewPagerIndicatorADM.setVisible(false);
            }
        } else {
            llAdm.setVisibility(View.GONE);
            viewPagerIndicatorADM.setVisible(false);
        }
    }

    /**
     * 获取重组的到期时间
     */
    public String getEndTime() {
        //给到期时间补充秒数
        int length = endTime.lastIndexOf(":");
        // A last colon at index 13 fits a value with hours and minutes only, as in "yyyy-MM-dd
        // HH:mm", so ":00" is appended; after that the last colon sits at index 16, so the
        // repeated calls from each countdown tick append it only once. It is read only after
        // message 19 has set endTime.
        if (length == 13) {
            endTime += ":00";
        }
        return endTime;
    }

    /**
     * Each tick measures the gap from the current time to getEndTime afresh, so late ticks do not
     * add up drift; while time remains it shows it and reposts itself one second later, and once
     * the time has passed it stops reposting and calls advanceSeckill.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            remainMillis = DateUtils.diffMillis(DateUtils.getCurrentTime(), getEndTime());
            if (remainMillis > 0) {
                // Example: 3,725,000 ms left gives 3725 seconds to splitSeconds.
                showCountdown(DateUtils.splitSeconds(remainMillis / 1000));
                handler.postDelayed(this, 1000);
            } else {
                advanceSeckill();
            }
        }
    };

    /**
     * 展示剩余的时分秒
     */
    @SuppressLint("DefaultLocale")
    private void showCountdown(long[] timeInfo) {
        // Only a four-element result is shown: elements 1 to 3 fill the hour, minute and second
        // fields, and element 0 is not shown. "%02d" pads to two digits, so 5 becomes "05".
        if (timeInfo.length == 4) {
            tvSeckillHours.setText(String.format("%02d", timeInfo[1]));
            tvSeckillMin.setText(String.format("%02d", timeInfo[2]));
            tvSeckillSec.setText(String.format("%02d", timeInfo[3]));
        }
    }

    //请求公众号信息
    public void requestGzhInfo() {
        // Sends user id, session, market and the selected category; the reply is handled as
        // request code 337009 in onResponse.
        Map<String, Object> map = new HashMap<>(6);
        map.put("uid", App.getUserInfo(context).getUid());
        map.put("sessionid", App.getUserInfo(context).getSessionid());
        map.put("market", App.market);
        map.put("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
        postRequest(App.baseUrl + "/userInfo/getAppGZHInfo", "【首页】获取公众号信息", map, 337009, true, false);
    }

    //请求广告列表
    private void requestAdList(String categoryId) {
        // Asks for the middleBanner ads of the given category, adding the current course id only
        // when a course is set; the reply comes back as request code 22.
        Map<String, Object> map = new HashMap<>(6);
        map.put("type", "middleBanner");
        map.put("market", App.market);
        map.put("categoryid", categoryId);
        if (App.getInstance().currentCourse != null) map.put("courseid", App.getInstance().currentCourse.getId());
        map.put("uid", App.getUserInfo(context).getUid());
        map.put("version", "1");
        postRequest(App.baseUrl + "/userInfo/getAdList", "【首页】获取广告列表", map, 22, false, true);
    }

    //请求首页数据（轮播&广告&功能&促活）
    private void requestIndexData(boolean isShowLoading) {
        // Course, category and template ids are added only when their objects exist. The reply,
        // request code 4897, fills every index section, and isShowLoading is false on
        // pull-to-refresh.
        Map<String, Object> map = new HashMap<>(6);
        map.put("uid", App.getUserInfo(context).getUid());
        map.put("sessionid", App.getUserInfo(context).getSessionid());
        map.put("market", App.market);
        if (App.getInstance().currentCourse != null) map.put("courseId", App.getInstance().currentCourse.getId());
        if (App.getInstance().homeSelectCourse != null) {
            map.put("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
            map.put("templateId", String.valueOf(App.getInstance().homeSelectCourse.getTemplateId()));
        }
        map.put("version", "1");
        postRequest(App.baseUrl + "/index/getIndexData", "【首页】获取首页展示数据", map, 4897, isShowLoading, false);

    }

    /**
     * One listener serves the clickable views bound in bindViews and dispatches on view id.
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.wx_iv:    //微信公众号
                    HomeFragment.showWxAttentionDialog(gzhInfo, context, ivWx, false);
                    break;
                case R.id.no_network_refresh:
                    loadData();
                    break;
                case R.id.seckill_more: //更多秒杀
                    Bundle bind = new Bundle();
                    // Passes the whole seckillList, not just the five shown, as a Serializable
                    // extra inside a Bundle.
                    bind.putSerializable("seckilList", (Serializable) seckillList);
                    startActivity(new Intent(context, FindDetailActivity.class).putExtra("toType", FindDetailActivity.FindDetailType.SECKILL_DETAIL)
                            .putExtra("title", "秒杀专区").putExtra("otherData", bind));
                    break;
                case R.id.recommend_more:   //更多推荐
                    if (ListUtils.checkNotNull(mainActivity, context) && ListUtils.checkNotNull(MainActivity.mainBarAdapter, context)) {
                        // Selects tab 4 in the bottom bar adapter and switches the activity to
                        // fragment 4 together, so bar and content stay in step; both are checked
                        // with ListUtils.checkNotNull first.
                        MainActivity.mainBarAdapter.select(4);
                        mainActivity.switchFragment(4);
                    }
                    break;
                case R.id.home_customer_service:    //客服
                    JumpManager.getInstance().openCustomerService(context);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void handleMessage(Message msg) {
        // Messages 16 to 21 are sent from onResponse and advanceSeckill after the matching field
        // is filled; each case reads its field and builds or hides one section, and other codes go
        // to the base class.
        switch (msg.what) {
            case 16:    //展示轮播
                // Returns early when the fragment is not attached, since getChildFragmentManager
                // needs an attached fragment.
                if (!isAdded()) return;
                if (ListUtils.isEmpty(bannerList)) {
                    rlBanner.setVisibility(View.GONE);
                    if (viewPagerIndicator != null)
                        viewPagerIndicator.refreshAdapter();
                } else {
                    rlBanner.setVisibility(View.VISIBLE);
                    // Binds the indicator to vpBanner on the first non-empty banner list only;
                    // later refreshes just set the new banners and refresh the adapter.
                    if (bannerInitialized) {
                        viewPagerIndicator.bind(getChildFragmentManager(), vpBanner);
                        bannerInitialized = false;
                    }
                    viewPagerIndicator.setBanners(bannerList, R.layout.item_fragment_banner, "1");
                    viewPagerIndicator.refreshAdapter();
                    // With a single banner the indicator is hidden; with two or more it is shown.
                    if (bannerList.size() == 1) {
                        viewPagerIndicator.setVisible(false);
                        viewPagerIndicator.setVisibility(View.GONE);
                    } else {
                        viewPagerIndicator.setVisible(true);
                        viewPagerIndicator.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 17:
                break;
            case 18:    //展示功能列表
                if (ListUtils.isEmpty(moduleList)) {
                    rvModel.setVisibility(View.GONE);
                } else {
                    rvModel.setVisibility(View.VISIBLE);
                    // A new four-column grid and adapter are built each time moduleList arrives.
                    rvModel.setLayoutManager(new GridLayoutManager(context, 4));
                    IconGridAdapter homeTwoModuleAdapter = new IconGridAdapter(moduleList);
                    rvModel.setAdapter(homeTwoModuleAdapter);
                    homeTwoModuleAdapter.setOnItemClickListener(new IconGridAdapter.IconClickListener() {
                        @Override
                        public void onItemClick(View itemView, int position) {
                            if (moduleList == null || moduleList.get(position) == null) return;
                            // An item whose push is set and whose isUrl is not "-1" goes through
                            // JumpManager with the push's string form; any other item opens its
                            // module with CourseEntryHelper, using module, title, type and link.
                            if (moduleList.get(position).getPush() != null && !"-1".equals(moduleList.get(position).getPush().getIsUrl())) {
                                JumpManager.getInstance().jump(getActivity(), new JumpParam().setGtPush(moduleList.get(position).getPush().toString()));
                            } else {
                                new CourseEntryHelper(moduleList.get(position).getModule(), moduleList.get(position).getTitle(), moduleList.get(position).getModuleType(), moduleList.get(position).getLink(), (BaseActivity) getActivity()).start();
                            }
                        }
                    });
                }
                break;
            case 19:    //倒计时处理
                if (ListUtils.isEmpty(seckillList)) {
                    llSeckill.setVisibility(View.GONE);
                } else {
                    // An index past the end, after the last sale ends, does nothing here, so the
                    // countdown stays stopped and the last shown time remains.
                    if (seckillIndex >= 0 && seckillIndex < seckillList.size()) {
                        endTime = seckillList.get(seckillIndex).getEndtime();
                        // Removes any pending tick before posting a new one, so only one countdown
                        // runs at a time.
                        handler.removeCallbacks(countdownTask);
                        // The list adapter is built only for the first sale; later indexes reuse
                        // it, and advanceSeckill just notifies it. The list holds at most five
                        // items, and its height is set by HomeFragment.setListViewHeight with 60.
                        if (seckillIndex == 0) {
                            llSeckill.setVisibility(View.VISIBLE);
                            CourseGoodAdapter2 courseGoodAdapter1 =
                                    new CourseGoodAdapter2(context, seckillList.size() > 5 ? seckillList.subList(0, 5) : seckillList, true);
                            lvSeckill.setAdapter(courseGoodAdapter1);
                            HomeFragment.setListViewHeight(lvSeckill, context, 60);
                        }
                        handler.post(countdownTask);
                    }
                }
                break;
            case 20:    //展示推荐
                if (ListUtils.isEmpty(recommendList)) {
                    llRecommend.setVisibility(View.GONE);
                } else {
                    llRecommend.setVisibility(View.VISIBLE);
                    // Recommendations also show at most the first five items.
                    lvRecommend.setAdapter(new CourseGoodAdapter2(context, recommendList.size() > 5 ? recommendList.subList(0, 5) : recommendList, true));
                    HomeFragment.setListViewHeight(lvRecommend, context, 60);
                }
                break;
            case 21: //展示头条
                if (ListUtils.isEmpty(headNewsList)) {
                    llHeadNews.setVisibility(View.GONE);
                } else {
                    llHeadNews.setVisibility(View.VISIBLE);
                    HeadNewsAdapter headNewsAdapter = new HeadNewsAdapter(headNewsList);
                    lvHeadNews.setAdapter(headNewsAdapter);
                    // Each click calls openHeadNews with this adapter.
                    lvHeadNews.setOnItemClickListener((parent, itemView, position, id) -> openHeadNews(headNewsAdapter, parent, itemView, position, id));
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    private void openHeadNews(HeadNewsAdapter headNewsAdapter, AdapterView<?> parent, View view, int position, long id) {
        Bundle bind = new Bundle();
        // Takes the clicked item from the adapter by position and passes it to the detail screen
        // as a Gson JSON string.
        HeadNews headNews = headNewsAdapter.getHeadNews(position);
        bind.putString("news", new Gson().toJson(headNews));
        startActivity(new Intent(context, FindDetailActivity.class).putExtra("toType", FindDetailActivity.FindDetailType.HEAD_NEWS).putExtra("title", "精选头条").putExtra("otherData", bind));
    }

    //切换到下一条秒杀
    private void advanceSeckill() {
        // Moves to the next sale and re-runs message 19, which reads the new end time and restarts
        // the countdown. Example: with three sales, when index 2 ends the index becomes 3 and
        // message 19 does nothing.
        seckillIndex++;
        handler.obtainMessage(19).sendToTarget();
        ((CourseGoodAdapter2) lvSeckill.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onResponse(JSONObject o, int reqCode) throws Exception {
        switch (reqCode) {
            case 4897:  //首页展示信息
                hideLoading();
                // Any index reply shows the content and hides the no-network panel before parsing.
                showContainer(true);
                //轮播
                bannerList = new ArrayList<>();
                // Only entries with a non-empty imgUrl and position "topBanner" become banners;
                // when adList is missing, no message 16 is sent and the banner area keeps its
                // previous state.
                JSONArray adList = o.optJSONArray("adList");
                if (adList != null) {
                    for (int i = 0; i < adList.length(); i++) {
                        JSONObject jsonObject = adList.optJSONObject(i);
                        if (!TextUtils.isEmpty(jsonObject.optString("imgUrl"))) {
                            if ("topBanner".equals(jsonObject.optString("position")))
                                bannerList.add(new Gson().fromJson(jsonObject.toString(), ViewPagerBanner.class));
                        }
                    }
                    handler.obtainMessage(16).sendToTarget();
                }

                //功能列表
                JSONArray moduleListArray = o.optJSONArray("moduleList");
                // Each section is rebuilt only when its array is present in the reply; a missing
                // key leaves that list and its view unchanged.
                if (moduleListArray != null) {
                    moduleList = new ArrayList<>();
                    for (int i = 0; i < moduleListArray.length(); i++) {
                        moduleList.add(new Gson().fromJson(moduleListArray.optString(i), Model.class));
                    }
                    handler.obtainMessage(18).sendToTarget();
                }

                //秒杀
                JSONArray activityList = o.optJSONArray("activityList");
                if (activityList != null) {
                    seckillList = new ArrayList<>();
                    for (int i = 0; i < activityList.length(); i++) {
                        seckillList.add(new Gson().fromJson(activityList.optString(i), CourseGood.class));
                    }
                    // A new sale list restarts the countdown from the first sale.
                    seckillIndex = 0;
                    handler.obtainMessage(19).sendToTarget();
                }

                //推荐
                JSONArray recommendListArray = o.optJSONArray("recommendList");
                if (recommendListArray != null) {
                    recommendList = new ArrayList<>();
                    for (int i = 0; i < recommendListArray.length(); i++) {
                        recommendList.add(new Gson().fromJson(recommendListArray.optString(i), CourseGood.class));
                    }
                    handler.obtainMessage(20).sendToTarget();
                }

                //头条
                JSONArray touTiaoList = o.optJSONArray("touTiaoList");
                if (touTiaoList != null) {
                    headNewsList = new ArrayList<>();
                    for (int i = 0; i < touTiaoList.length(); i++) {
                        headNewsList.add(new Gson().fromJson(touTiaoList.optString(i), HeadNews.class));
                    }
                    handler.obtainMessage(21).sendToTarget();
                }

                // When the reply sets isShowGZHModal to "1" and isOpenApp is still true (its
                // default when absent), isOpenApp is stored as false, and later replies skip this
                // branch while it stays false.
                if ("1".equals(o.optString("isShowGZHModal")) && prefs.getBoolean("isOpenApp", true)) {
                    PrefsEditor editor = prefs.edit();
                    editor.putBoolean("isOpenApp", false);
                    editor.apply();
                }
                break;
            case 337009: //请求公众号信息
                // Parses the whole reply as AppGZHInfo.
                gzhInfo = new Gson().fromJson(o.toString(), AppGZHInfo.class);
                break;
            case 22: //请求广告列表
                ADMData admData = new Gson().fromJson(o.toString(), ADMData.class);
                // Appends the reply's ads to admList; a non-empty result is stored on App as a new
                // ADMData for initData to reuse, and an empty one hides the ad area.
                if (!ListUtils.isEmpty(admData.getList())) {
                    admList.addAll(admData.getList());
                }
                if (admList.size() > 0) {
                    App.getInstance().admData = new ADMData();
                    App.getInstance().admData.setList(admList);
                    showAdm(admList);
                } else {
                    llAdm.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        // Base-class handling runs after every code, including the ones handled here.
        super.onResponse(o, reqCode);
    }

    @Override
    protected void onFail(int reqCode) {
        // Hides the loading dialog for any failed request, but only the index request switches to
        // the no-network panel and shows an error toast.
        hideLoading();
        if (reqCode == 4897) {
            showContainer(false);
            showToast(R.string.unknown_error);
        }
    }

    @Override
    protected void onNetworkError(int reqCode) {
        // Any network error shows the no-network panel; the toast appears only for request code 1.
        hideLoading();
        showContainer(false);
        if (reqCode == 1) {
            showToast(R.string.network_error);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // gzhName stays empty unless gzhInfo has a non-empty name.
        String gzhName = "";
        if (ListUtils.isEmpty(gzhInfo))
            gzhName = "";
        else if (TextUtils.isEmpty(gzhInfo.getGzhName())) {
            gzhName = "";
        } else {
            gzhName = gzhInfo.getGzhName();
        }
        // An authorisation result of 1 or 0 shows the authorised dialog with true or false, and
        // resetting it to -1 keeps it from showing again on the next resume.
        if (AppConstants.wxAuthResult == 1) {
            HomeFragment.showWxAuthorizedDialog(context, gzhName, true);
            AppConstants.wxAuthResult = -1;
        } else if (AppConstants.wxAuthResult == 0) {
            HomeFragment.showWxAuthorizedDialog(context, gzhName, false);
            AppConstants.wxAuthResult = -1;
        }

        //通知授权引导
        if (mainActivity != null && !mainActivity.isNotificationEnabled(context) && AppSettings.getInstance().getNotifyGuideType(context) == 2 && AppSettings.getInstance().canShowNotifyGuide(context, 1)) {
            // Shown only when the host exists, notifications are off, the guide type is 2 and
            // canShowNotifyGuide passes for 1.
            mainActivity.showNotificationDialog();
        }
    }
}
