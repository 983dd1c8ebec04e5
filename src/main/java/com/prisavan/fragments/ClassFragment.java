/*
 * Shows the chapter-course lessons of the current course, split into one or two modules, each
 * tagged with term "1" or "2". onCreateView styles the page and calls initViews, which wires the
 * views and then calls loadChapters. loadChapters either restores the module list and lesson data
 * saved in userPrefs, or fetches the module list with requestChapterList. A module is then chosen
 * by term or by a pending module id, and requestVideoList fetches its lessons, saves them and
 * posts a message so the handler renders them through showChapters. The fields currentTerm,
 * currentModule, selectedBean, the static classTrem and chaptersAndLessons are shared by all of
 * these steps. Lesson clicks pass through purchase and free checks to openVideoPlayer, which asks
 * the server which player activity to start.
 */
package com.prisavan.fragments;

import adapter.ChapterTreeAdapter;
import adapter.ExpandableChapterAdapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import helper.ClassPageStyler;

import tree.TreePointUtils;

import util.HttpRequestHelper;
import util.ListUtils;
import util.NetworkUtils;
import util.PrefsHelper;
import util.TrackingSwitch;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.ClassTrem;
import com.prisavan.bean.TreePoint;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.offline.DownloadTaskManager;
import com.prisavan.offline.OfflineDownloadManager;
import com.prisavan.offline.activity.ChapterClassDowloadActivity;
import com.prisavan.view.CirCleBarView;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.view.MyExpandableList;
import com.prisavan.view.TermPopupWindow;
import com.google.gson.Gson;
import com.growingio.android.sdk.collection.GrowingIO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章节课
 */
public class ClassFragment extends BaseFragmentNew implements ExpandableChapterAdapter.ChapterItemListener, View.OnClickListener,
        ExpandableListView.OnGroupExpandListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Read in onCreateView from the key "isFristIn", which defaults to true; onDestroy writes
     * false under the same key. Only onMultiWindowModeChanged checks it, to decide whether to show
     * the chapter bubble.
     */
    public static boolean isFirstIn;//是否第一次进入
    private PrefsHelper userPrefs;//用户数据
    private View rootView;//布局
    public TextView titleView;//标题
    private LinearLayout termLayout;//学期
    private LinearLayout floatView;  //继续学习悬浮布景
    /**
     * Static, so every instance of this fragment shares the last module list that was loaded.
     * loadChapters replaces it with the cached copy, and requestChapterList replaces it with the
     * server reply.
     */
    public static ClassTrem classTrem = new ClassTrem();//菜单
    private MainActivity mainActivity;//主页面
    /**
     * Preferences file "number", which holds the count of download clicks made on mobile data.
     * initViews reads it and then clears it.
     */
    private PrefsHelper classPrefs;//走下载页面保存的数据
    private PrefsHelper treePrefs;//存储父级章
    private PrefsHelper.PrefsEditor prefEditor;
    private RelativeLayout titleBarLayout;//标题布局
    private TextView rightTermView;//下学期
    private ImageView downloadIcon;//下载
    /**
     * Incremented on each download click made without Wi-Fi. The data-usage confirm dialog appears
     * only when the new value is exactly 1.
     */
    private int downloadClickCount = 0;
    private TextView leftTermView;//上学期
    private TextView learnedTimeView;//已学时间
    private TextView allTimeView;//总课程时间
    /**
     * Module id of selectedBean. It is sent as "type" or "module" in the lesson-list, video-code
     * and video-source requests, and passed on to both adapters and to the player.
     */
    private String currentModule;
    private ClassTrem.ListBean selectedBean;
    /**
     * Saved as "isBanqi" only after a lesson list loads successfully, so a term tab whose request
     * fails is not remembered.
     */
    private String currentTerm = "1";//1上学期 2下学期
    /**
     * Flat list of all chapter, section and lesson nodes. buildTreePoints fills it and
     * ChapterTreeAdapter reads it; the adapter holds the same list object.
     */
    private List<TreePoint> treePoints = new ArrayList<TreePoint>();//用于判断节点是否展开和收起
    /**
     * Maps node id to node, for level and parent lookups during sorting. The tree adapter also
     * receives it.
     */
    private HashMap<String, TreePoint> treePointMap = new HashMap<>();//用于判断节点是否展开和收起
    private TextView currentChapterTitle;// 继续学习的章节名称
    private String floatChapterTitle;// 悬浮按钮章名称
    private String floatChapterId;// 悬浮按钮id
    private ChaptersAndLessons chaptersAndLessons;//视频接口

    /**
     * Bubble shown next to the download icon. A transparent background drawable and
     * outside-touchable mode let a tap outside the popup dismiss it, and focusable mode lets it
     * take key events.
     */
    public static class ChapterPopupWindow extends PopupWindow {
        public ChapterPopupWindow(Context context) {
            super(context);
            View view = LayoutInflater.from(context).inflate(R.layout.zhangjieke_pop_layout, null);

            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
        }
    }

    /**
     * Created only when the fragment enters multi-window mode during a first visit.
     */
    private ChapterPopupWindow mChapterPw;//气泡

    /**
     * 课表数据
     */
    private SwipeRefreshLayout refreshLayout;//刷新
    private ListView classListView;//旧版课表
    private ExpandableChapterAdapter expandableAdapter;//新旧标适配器
    private MyExpandableList expandableList;//新版本的课表VIP课程
    private ChapterTreeAdapter chapterAdapter;//旧版章节课课表
    private Context context;
    private CirCleBarView progressBar;//课程进度

    private RelativeLayout networkLayout;//网络
    /**
     * Stays 1 in this class and is passed unchanged to TermPopupWindow.
     */
    private int titlePopupChoice = 1;
    /**
     * One-shot copy of App.targetModule. When it is non-zero, module selection in loadChapters and
     * requestChapterList matches this id before looking at currentTerm.
     */
    private int pendingModule = 0;//要开的模块ID

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showChapters(chaptersAndLessons);
                refreshLayout.setRefreshing(false);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Stays true until the first requestChapterList or onRefresh. While true, requestChapterList
     * shows the loading dialog and showNetworkState calls onNoNetwork.
     */
    private boolean firstLoad = true;//第一次加载

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment container does not supply layout params to
        // the root view.
        rootView = inflater.inflate(R.layout.class_fragment_layout, null);
        mainActivity = (MainActivity) getActivity();
        userPrefs = new PrefsHelper(mainActivity, null, 0);
        // The key spelling must match the one onDestroy writes, or the first-visit flag would
        // never turn false.
        isFirstIn = userPrefs.getBoolean("isFristIn", true);
        context = getActivity();
        // A template id of 0 selects the default page style; any other value selects the template
        // style.
        if (MainActivity.homeSelectCourse.getTemplateId() == 0) {
            ClassPageStyler.applyDefaultStyle(mainActivity, rootView);
        } else {
            ClassPageStyler.applyTemplateStyle(mainActivity, rootView);
        }
        initViews(rootView);
        //接入广告
        if (App.adsEnabled) {
            // The ad request runs only when App.adsEnabled is set.
            MainActivity.loadAds("modalBanner", App.getInstance().homeSelectCourse.getCategoryId() + "", App.getInstance().currentCourse.getId(), "1", "8", context, "章节课");
        }
        if (TrackingSwitch.isEnabled()) {
            GrowingIO.getInstance().track("zjk_open");
        }
        return rootView;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            if (isFirstIn) {
                mChapterPw = new ChapterPopupWindow(context);
                // Anchors the bubble below the download icon, aligned to its right edge.
                mChapterPw.showAsDropDown(downloadIcon, 0, 0, Gravity.RIGHT);
            }
        }
    }

    private void initViews(View rootView) {
        // The stored count is copied into downloadClickCount and the file is then cleared. The
        // value read survives only in memory for this view until the next click writes it back.
        classPrefs = new PrefsHelper(context, "number", 0);
        downloadClickCount = classPrefs.getInt("number", 0);
        prefEditor = classPrefs.edit();
        prefEditor.clear();
        prefEditor.commit();

        // 继续学习   关闭按钮  悬浮布局
        rootView.findViewById(R.id.continue_study_btn).setOnClickListener(this);
        rootView.findViewById(R.id.float_btn_close).setOnClickListener(this);
        floatView = rootView.findViewById(R.id.float_view);
        currentChapterTitle = rootView.findViewById(R.id.current_study_chapter_title);
        refreshLayout = rootView.findViewById(R.id.onrefresh_srl);//刷新组件
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_bar_title));
        refreshLayout.setOnRefreshListener(this);
        classListView = rootView.findViewById(R.id.classlist_v);//旧的课程ListView
        classListView.setFocusable(false);
        currentChapterTitle = rootView.findViewById(R.id.current_study_chapter_title);
        downloadIcon = rootView.findViewById(R.id.download_iv);
        downloadIcon.setOnClickListener(this);
        learnedTimeView = rootView.findViewById(R.id.learinged_tv);//已学习时长
        allTimeView = rootView.findViewById(R.id.all_learing_tv);//总时长
        progressBar = rootView.findViewById(R.id.upload_pic_count); //课程进度;
        expandableList = rootView.findViewById(R.id.class_list_elv);//新版课程ListView
        titleBarLayout = rootView.findViewById(R.id.title_bar_rl);//标题布局
        rightTermView = (TextView) rootView.findViewById(R.id.right_tv);//下半年
        rightTermView.setOnClickListener(this);
        leftTermView = (TextView) rootView.findViewById(R.id.left_tv);//上半年
        leftTermView.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.title_tv);//标题
        // Titles longer than 10 characters get a width of 11 ems; shorter titles keep the layout's
        // default width.
        if (App.getInstance().currentCourse != null) {
            if (App.getInstance().currentCourse.getTitle().length() > 10) {
                titleView.setMaxEms(11);
            }
            titleView.setText(App.getInstance().currentCourse.getTitle());
        }
        titleView.setOnClickListener(this);
        termLayout = (LinearLayout) rootView.findViewById(R.id.banqi_ll);
        networkLayout = (RelativeLayout) rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        // Called last because the module loading below touches the term tabs, lists and progress
        // views looked up above.
        loadChapters();
    }

    private void loadChapters() {
        // App.targetModule is reset to 0 once it is copied, so a requested module is used by only
        // one load.
        if (App.targetModule != 0) {
            pendingModule = App.targetModule; //缓存模块
            App.targetModule = 0;
        }
        /*
         * 如果本地有课程菜单列表，并且userID和课程ID都是本地保存，则加载本地课程列表。
         * 否则加载网络课程列表
         */
        if (App.getInstance().currentCourse == null) {
            return;
        }
        // Both saved keys default to "1", so with nothing saved the comparison fails and the
        // module list is requested from the server. The cached path therefore needs a prior
        // successful requestVideoList, which writes "uid" and "courseId".
        if (App.getUserInfo(context).getUid().equals(userPrefs.getString("uid", "1"))) {
            if (App.getInstance().currentCourse.getId().equals(userPrefs.getString("courseId", "1"))) {//本地已保存的章节课标识
                // Restores the module list JSON that requestChapterList saved, and the term that
                // was last loaded successfully.
                classTrem = new Gson().fromJson(userPrefs.getString("classTrem", "1"), ClassTrem.class);//本地已保存的课程列表数据
                currentTerm = userPrefs.getString("isBanqi", "1");//本地已保存的半期标识(上学期/下学期)
                if (currentTerm.equals("1")) {
                    setTermTabBackground(true);
                } else {
                    setTermTabBackground(false);
                }
                if (classTrem.getList() != null && classTrem.getList().size() > 0) {
                    // The term tabs appear only for two or more modules and only while a network
                    // is available, since switching terms needs a request.
                    if (classTrem.getList().size() < 2 ) {
                        termLayout.setVisibility(View.GONE);
                    } else {
                        if (!NetworkUtils.isNetworkAvailable(mainActivity)) {
                            termLayout.setVisibility(View.GONE);
                        } else {
                            termLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // When exactly two modules share a term, one is retagged so each term appears
                    // once. Terms "1","1" become "2","1", and "2","2" become "2","1". Equal terms
                    // with any other value are left as they are.
                    if (classTrem.getList().size() == 2
                            && classTrem.getList().get(0).getTerm().equals(classTrem.getList().get(1).getTerm())) {
                        if (classTrem.getList().get(0).getTerm().equals("1")) {
                            classTrem.getList().get(0).setTerm("2");
                        } else if (classTrem.getList().get(0).getTerm().equals("2")) {
                            classTrem.getList().get(1).setTerm("1");
                        }
                    }
                    // With more than two modules, only the first module of term "1" and the first
                    // of term "2" are kept, in that order. For example terms 1,1,2,2 reduce to two
                    // entries. If one term is absent, the list can shrink to one entry or to none.
                    if (classTrem.getList().size() > 2) {//出现重复模块过滤
                        List<ClassTrem.ListBean> result = new ArrayList<>();
                        for (ClassTrem.ListBean item : classTrem.getList()) {
                            if (item.getTerm().equals("1")) {
                                result.add(item);
                                break;
                            }
                        }
                        for (ClassTrem.ListBean item : classTrem.getList()) {
                            if (item.getTerm().equals("2")) {
                                result.add(item);
                                break;
                            }
                        }
                        classTrem.getList().clear();
                        classTrem.getList().addAll(result);
                    }
                    // With a pending module, the entry whose module id equals it is chosen;
                    // otherwise each entry whose term equals currentTerm is chosen. Each match
                    // sends its own requestVideoList and the last match stays in selectedBean. The
                    // tab state is true when the chosen module is the list's second entry.
                    for (int i = 0; i < classTrem.getList().size(); i++) {
                        if (pendingModule != 0) {//本地模块不为0
                            if (classTrem.getList().get(i).getModule().equals(String.valueOf(pendingModule))) {
                                selectedBean = classTrem.getList().get(i);
                                if (selectedBean != null) {
                                    currentModule = selectedBean.getModule();
                                    if (classTrem.getList().size() > 1) {
                                        setTermTabBackground(selectedBean.getModule().equals(classTrem.getList().get(1).getModule()));
                                    }
                                }
                                requestVideoList();//拉取课表
                            }
                        } else if (currentTerm.equals(classTrem.getList().get(i).getTerm())) {
                            selectedBean = classTrem.getList().get(i);
                            if (selectedBean != null) {
                                currentModule = selectedBean.getModule();
                                if (classTrem.getList().size() > 1) {
                                    setTermTabBackground(selectedBean.getModule().equals(classTrem.getList().get(1).getModule()));
                                }
                            }
                            requestVideoList();//拉取课表
                        }
                    }
                    // The tab state and currentModule are applied again from the final selection
                    // after the loop.
                    if (selectedBean != null) {
                        currentModule = selectedBean.getModule();
                        if (classTrem.getList().size() > 1) {
                            setTermTabBackground(selectedBean.getModule().equals(classTrem.getList().get(1).getModule()));
                        }
                    }
                    // The saved lesson data is drawn at once, while any requestVideoList sent
                    // above redraws the list through the handler when its reply arrives.
                    chaptersAndLessons = new Gson().fromJson(userPrefs.getString("chaptersAndLessons", "1"),
                            ChaptersAndLessons.class);
                    showChapters(chaptersAndLessons);
                } else {
                    // An empty or missing cached module list falls back to the server, just as a
                    // different user or a different course does.
                    requestChapterList(App.getInstance().currentCourse.getId());
                }
            } else {
                requestChapterList(App.getInstance().currentCourse.getId());
            }
        } else {
            requestChapterList(App.getInstance().currentCourse.getId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PrefsHelper.PrefsEditor editor = userPrefs.edit();
        // Later instances of the fragment read false, so the multi-window bubble appears only in
        // the first instance's lifetime.
        editor.putBoolean("isFristIn", false);
        editor.commit();
    }

    /**
     * 加载已选模块章节课
     * @param data
     */
    private void showChapters(ChaptersAndLessons data) {
        // A null result leaves every view as it is, including the network banner.
        if (data == null) {
            return;
        }
        // Runs first because offline it hides the list area and shows the network layout, even
        // though the lists are made visible just after.
        showNetworkState(NetworkUtils.isNetworkAvailable(context));
        expandableList.setVisibility(View.VISIBLE);
        classListView.setVisibility(View.VISIBLE);
        // Both totals are in seconds, and a null value counts as "0" before formatting.
        learnedTimeView.setText(formatDuration(Integer
                .valueOf(data.getTotalWatchTimeLength() == null ? "0" : data.getTotalWatchTimeLength())));
        allTimeView.setText(
                formatDuration(Integer.valueOf(data.getTotalTimeLength() == null ? "0" : data.getTotalTimeLength())));
        // For example, 1800 watched out of 7200 gives 0.25 and a progress of 25. When both totals
        // are 0 the float division gives NaN, and (int) of NaN is 0.
        float percent = Float
                .valueOf(data.getTotalWatchTimeLength() == null ? "0" : data.getTotalWatchTimeLength())
                / Float.valueOf(data.getTotalTimeLength() == null ? "0" : data.getTotalTimeLength());
        progressBar.setProgress((int) (percent * 100));
        // Grade "2" uses the expandable adapter, which reports clicks back through
        // ChapterItemListener. Every other grade uses the tree adapter on the plain ListView.
        if (data.getGrade() != null && "2".equals(data.getGrade())) {//VIP班VIP标识
            expandableList.setOnGroupExpandListener(this);
            expandableAdapter = new ExpandableChapterAdapter(context, data, mainActivity, currentModule);
            expandableAdapter.setChapterItemListener(this);
            expandableList.setAdapter(expandableAdapter);
        } else {
            if (App.getInstance().currentCourse != null) {
                // The adapter is built before buildTreePoints refills the shared treePoints list
                // and treePointMap. sortTreePoints then calls notifyDataSetChanged so the adapter
                // shows the rebuilt nodes.
                chapterAdapter = new ChapterTreeAdapter(currentModule, mainActivity, treePoints,treePointMap,App.getInstance().currentCourse.getId(),data,treePrefs);

                // Builds the tree from the chaptersAndLessons field, which is the object that
                // every caller in this class passes as data.
                buildTreePoints();
                // A row click is passed to the adapter by position; the adapter resolves it
                // against its own node list.
                classListView.setOnItemClickListener((parent, view, position, id) -> {
                    chapterAdapter.onItemClick(position);
                });
                classListView.setAdapter(chapterAdapter);
            }
        }
    }

    /**
     * 显示网络状态
     *
     * @param isNetworkAvailable 是否可用
     */
    private void showNetworkState(boolean isNetworkAvailable) {
        // Online, the list is shown and the continue-learning button is restored from preferences.
        // Offline, the button and the list are hidden behind the network layout and a toast is
        // shown, and onNoNetwork runs only while firstLoad is still true.
        if (isNetworkAvailable) {
            networkLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            restoreFloatButton();
        } else {
            if (firstLoad) {
                onNoNetwork();
            }
            floatView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            networkLayout.setVisibility(View.VISIBLE);
            showToast(R.string.network_error);
        }
    }

    /**
     * 一次性构造全部树节点
     */
    private void buildTreePoints() {
        // Ids are numbered in one depth-first walk starting at 1001. Chapters have parent "0" and
        // level "0", sections point to their chapter with level "1", and lessons point to their
        // section with level "2". The loop index is used as the display order.
        treePoints.clear();
        // Holds which parent nodes were saved as expanded; it is read back at the end of
        // sortTreePoints.
        treePrefs = new PrefsHelper(context, "parentPoint", 0);
        prefEditor = userPrefs.edit();

        int count = 1000;
        int parentCount = 0;
        int parentCount2 = 0;
        for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
            count++;
            parentCount = count;
            treePoints.add(new TreePoint("" + count, chaptersAndLessons.getList().get(i).getOne(), 0 + "", "0", i, chaptersAndLessons.getList().get(i), null, true));
            for (int j = 0; j < chaptersAndLessons.getList().get(i).getOnelist().size(); j++) {
                count++;
                treePoints.add(new TreePoint("" + count, chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwo(), "" + parentCount, "1", j, null, null, true));
                for (int k = 0; k < chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwolist().size(); k++) {
                    // When k is 0, count still holds the section id that was just assigned. For
                    // one chapter with one section and two lessons the ids are chapter 1001
                    // (parent 0), section 1002 (parent 1001) and lessons 1003 and 1004 (parent
                    // 1002).
                    if(k == 0){
                        parentCount2 = count; // 2级点的id
                    }
                    count++;
                    treePoints.add(new TreePoint("" + count, chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwolist().get(k).getTitle(), "" + parentCount2, "2", k, null, chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwolist().get(k),true));


                }
            }
        }
        // The list is shuffled and then fully sorted, so the final order depends only on parent
        // links and display orders, not on the order in which nodes were added.
        Collections.shuffle(treePoints);
        sortTreePoints();
    }

    /**
     * 对树中的节点进行排序
     */
    public void sortTreePoints() {
        // The map is keyed by id, so a rebuild that reuses ids starting at 1001 overwrites the
        // entries with those ids.
        for (TreePoint treePoint: treePoints) {
            treePointMap.put(treePoint.getID(), treePoint);
        }

        // The comparator yields a pre-order layout in which each node follows its parent, and
        // siblings follow their display order. A deeper node is compared through its ancestors
        // until the levels match. For example, lesson 1003 against chapter 1001: its parent 1002
        // is not 1001, so 1002 is compared with 1001, whose child it is, and the lesson sorts
        // after the chapter.
        Collections.sort(treePoints, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareTreePoints((TreePoint) o1, (TreePoint) o2);
            }

            public int compareTreePoints(TreePoint a, TreePoint b) {
                int level_a = TreePointUtils.getLevel(a, treePointMap);
                int level_b = TreePointUtils.getLevel(b, treePointMap);
                if (level_a == level_b) {
                    if (a.getPARENTID().equals(b.getPARENTID())) {
                        // Siblings sort by display order. Equal orders return -1 and never 0.
                        return a.getDISPLAY_ORDER() > b.getDISPLAY_ORDER() ? 1 : -1;
                    } else {
                        // Nodes on the same level under different parents take their parents'
                        // relative order, applied recursively up the tree.
                        TreePoint po_a = TreePointUtils.findById(a.getPARENTID(), treePointMap);
                        TreePoint pb_b = TreePointUtils.findById(b.getPARENTID(), treePointMap);
                        return compareTreePoints(po_a, pb_b);
                    }
                } else if (level_a > level_b) {
                    // ①父子相邻
                    if (a.getPARENTID().equals(b.getID())) {
                        return 1;
                    }
                    //②非相邻
                    TreePoint po_a = TreePointUtils.findById(a.getPARENTID(), treePointMap);
                    return compareTreePoints(po_a, b);
                } else {
                    // ①父子相邻
                    if (b.getPARENTID().equals(a.getID())) {
                        return -1;
                    }
                    TreePoint po_b = TreePointUtils.findById(b.getPARENTID(), treePointMap);
                    return compareTreePoints(a, po_b);
                }
            }
        });

        // 展开已保存的父节点
        for (int i = 0; i < treePoints.size(); i++) {
            if (App.getInstance().currentCourse != null) {
                if (App.getInstance().currentCourse.getId().equals(treePrefs.getString("courseId", "1"))) {
                    if (treePoints.get(i).getID().equals(treePrefs.getString("parentPoint", "-1"))) {
                        treePoints.get(i).setExpand(true);
                    }
                    if (treePoints.get(i).getID().equals(treePrefs.getString("parentPoint1", "-1"))) {
                        treePoints.get(i).setExpand(true);
                    }
                }
            }
        }
        if (chapterAdapter != null) {
            chapterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Converts seconds to hours and whole minutes; leftover seconds are dropped. For example, 3725
     * gives 1 hour, and 125 seconds left give 2 minutes, so the text is "1时2分".
     */
    private String formatDuration(int duration) {
        int hour = duration / 3600;
        int minutes = (duration - hour * 3600) / 60;
        return "" + hour + "时" + minutes + "分";
    }

    @Override
    public void onVideoItemClick(int parent, int group, int chlid) {
        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean videoBean =
                chaptersAndLessons.getList().get(parent).getOnelist().get(group).getTwolist().get(chlid);
        if ("1".equals(videoBean.getIsbuy())) {
            openVideoPlayer(videoBean.getVid());
        } else {
            if ("1".equals(videoBean.getIsfree())) {
                requestVideoCode(videoBean.getVid());
            } else if ("2".equals(videoBean.getIsfree())) {
                showNotFreeDialog();
            }
        }
    }

    @Override
    public void onOneListItemClick(int parent, int group) {
        ChaptersAndLessons.ListBean.OnelistBean twolistBean =
                chaptersAndLessons.getList().get(parent).getOnelist().get(group);
        if ("1".equals(twolistBean.getIsbuy())) {
            openVideoPlayer(twolistBean.getVid());
        } else {
            if ("1".equals(twolistBean.getIsfree())) {
                requestVideoCode(twolistBean.getVid());
            } else if ("2".equals(twolistBean.getIsfree())) {
                showNotFreeDialog();
            } else {
                Intent intent = new Intent(context, CommodityDetailsActivity.class);
                intent.putExtra("id", chaptersAndLessons.getMemberSysId());
                startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * 检查权限
     */
    public void requestVideoCode(final String vid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("vid", vid);
        params.put("type", currentModule);
        if (App.getInstance().currentCourse != null) {
            params.put("courseid", App.getInstance().currentCourse.getId());
        }
        params.put("market", App.market);
        params.put("definition", "ld");
        params.put("ip", NetworkUtils.getIpAddress());
        showLoading(false);
        HttpRequestHelper.request(context, requestTag,
                App.baseUrl + "/video/getvideocode", "【动态视频】获取视频地址", params,
                response -> {
                    dismissLoading();
                    try {
                        JSONObject json = new JSONObject(response);
                        int errcode = json.optInt("errcode");
                        String errmsg = json.optString("errmsg");
                        if (errcode == 0) {
                            openVideoPlayer(vid);
                        } else if (errcode == 20003) {
                            showLoginDialog(); // 登录超时
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, e -> {
                    dismissLoading();
                });
    }

    /**
     * 显示未购买对话框
     */
    public void showNotFreeDialog() {
        // A title-less dialog with a transparent background, sized to the full display. Neither
        // the back key nor an outside touch closes it, so only its two buttons can.
        Dialog dialog = new Dialog(context,
                R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(
                R.layout.com_brush_problem_popw, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = mainActivity.getWindowManager().getDefaultDisplay();
        lp.height = d.getHeight();
        lp.width = d.getWidth();
        dialogWindow.setAttributes(lp);
        view.findViewById(R.id.popw_btn).setOnClickListener(view1 -> dialog.dismiss());
        view.findViewById(R.id.close_iv).setOnClickListener(view1 -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 显示重新登录对话框
     */
    public void showLoginDialog() {
        // Built the same way as the not-purchased dialog, but its main button opens the login-mode
        // screen before closing.
        Dialog dialog = new Dialog(context,
                R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(
                R.layout.com_brush_login_popw, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = mainActivity.getWindowManager().getDefaultDisplay();
        lp.height = d.getHeight();
        lp.width = d.getWidth();
        dialogWindow.setAttributes(lp);
        view.findViewById(R.id.popw_btn).setOnClickListener(view1 -> {
            startActivity(new Intent(context, ChooseLoginModeActivity.class));
            dialog.dismiss();
        });
        view.findViewById(R.id.close_iv).setOnClickListener(view1 -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 当前选择组以外的全部收起。
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        // The loop bound is the chapter count of chaptersAndLessons, which matches the adapter's
        // group count because the adapter is built from the same data.
        for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
            if (i != groupPosition) {
                expandableList.collapseGroup(i);
            }
        }
    }

    /**
     * 从服务器请求章节课模块列表
     */
    public void requestChapterList(String courseid) {
        // Fetches the module list for a course. The loading dialog appears only on the first load,
        // and firstLoad is cleared before the request is sent.
        HashMap<String, String> params = new HashMap<>();
        params.put("courseid", courseid);
        params.put("market", App.market);
        if (firstLoad) {
            showLoading(false);
            firstLoad = false;
        }
        HttpRequestHelper.request(context, requestTag,
                App.baseUrl + "/video/getKnowPointVideoModuleList", "【章节课】读取章节课模块列表", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optInt("errcode") == 0) {
                                PrefsHelper.PrefsEditor editor = userPrefs.edit();
                                // The raw reply is saved as "classTrem" before any term retagging
                                // or filtering. loadChapters therefore repeats the same
                                // normalisation on the cached copy.
                                editor.putString("classTrem", json.toString());
                                editor.apply();
                                classTrem = new Gson().fromJson(json.toString(), ClassTrem.class);
                                // A single module is used whatever its term is, and the term tabs
                                // are left unchanged.
                                if (classTrem != null && classTrem.getList().size() == 1) {
                                    selectedBean = classTrem.getList().get(0);
                                    if (selectedBean != null) {
                                        currentModule = selectedBean.getModule();
                                    }
                                    requestVideoList();//拉取章节课表
                                } else if (classTrem != null) { // 多模块
                                    // Two modules with the same term are retagged, and lists
                                    // longer than two are filtered, exactly as in loadChapters.
                                    if (classTrem.getList().size() == 2 && classTrem.getList().get(0).getTerm().
                                            equals(classTrem.getList().get(1).getTerm())) {
                                        if (classTrem.getList().get(0).getTerm().equals("1")) {
                                            classTrem.getList().get(0).setTerm("2");
                                        } else if (classTrem.getList().get(0).getTerm().equals("2")) {
                                            classTrem.getList().get(1).setTerm("1");
                                        }
                                    }

                                    if (classTrem.getList().size() > 2) {//出现重复模块过滤
                                        List<ClassTrem.ListBean> result = new ArrayList<>();
                                        for (ClassTrem.ListBean item : classTrem.getList()) {
                                            if (item.getTerm().equals("1")) {
                                                result.add(item);
                                                break;
                                            }
                                        }
                                        for (ClassTrem.ListBean item : classTrem.getList()) {
                                            if (item.getTerm().equals("2")) {
                                                result.add(item);
                                                break;
                                            }
                                        }
                                        classTrem.getList().clear();
                                        classTrem.getList().addAll(result);
                                    }
                                    // The pending module picks the term from the term field stored
                                    // on its matching entry.
                                    if (pendingModule != 0) {//本地模块不为0
                                        for (int i = 0; i < classTrem.getList().size(); i++) {
                                            if (classTrem.getList().get(i).getModule().equals(String.valueOf(pendingModule))) {
                                                currentTerm = classTrem.getList().get(i).getTerm();
                                            }
                                        }
                                    }
                                   // Only the first entry whose term equals currentTerm is
                                   // requested; the break stops any further matches. Here the tab
                                   // state follows currentTerm itself, "1" giving true.
                                   for (int i = 0; i < classTrem.getList().size(); i++) {
                                       if (currentTerm.equals(classTrem.getList().get(i).getTerm())) {  // 根据当前的标识 去找模块
                                           selectedBean = classTrem.getList().get(i);
                                           if ("1".equals(currentTerm)) {
                                               setTermTabBackground(true);
                                           } else {
                                               setTermTabBackground(false);
                                           }
                                           if (selectedBean != null) {
                                               currentModule = selectedBean.getModule();
                                           }
                                           requestVideoList();
                                           break;
                                       }
                                   }
                                }
                                // An empty module list closes the loading dialog, stops the
                                // spinner and hides both lists.
                                if (ListUtils.isEmpty(classTrem.getList())) {
                                    dismissLoading();
                                    showToast("暂无章节课");
                                    refreshLayout.setRefreshing(false);
                                    expandableList.setVisibility(View.GONE);
                                    classListView.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, e -> {
                    // firstLoad is already false by the time this runs, so showNetworkState skips
                    // onNoNetwork here.
                    dismissLoading();
                    showNetworkState(false);
                    refreshLayout.setRefreshing(false);
                });
    }

    /**
     * 从服务器返回的视频模块列表请求视频列表
     */
    public void requestVideoList() {
        // Fetches the lessons of currentModule for the logged-in user and current course.
        HashMap<String, String> params = new HashMap<>();
        if (App.getInstance().currentCourse != null) {
            params.put("courseid", App.getInstance().currentCourse.getId());
        }
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("type", currentModule);
        params.put("ip", NetworkUtils.getIpAddress());
        params.put("from", "androidapp");
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/video/getvideolist", "【动态视频】获取视频列表", params, response -> {
            dismissLoading();
            try {
                JSONObject json = new JSONObject(response);
                if (json.optInt("errcode") == 0) {
                    // The term tab row follows the same rule as in loadChapters: two or more
                    // modules and a live network.
                    if (classTrem.getList().size() < 2) {
                        termLayout.setVisibility(View.GONE);
                    } else {
                        if (!NetworkUtils.isNetworkAvailable(mainActivity)) {
                            termLayout.setVisibility(View.GONE);
                        } else {
                            termLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    chaptersAndLessons = new Gson().fromJson(json.toString(), ChaptersAndLessons.class);
                    // Saves the reply together with "isBanqi", "courseId" and "uid". loadChapters
                    // checks these keys to decide whether it may use the cached copy on the next
                    // visit.
                    PrefsHelper.PrefsEditor editor = userPrefs.edit();
                    editor.putString("chaptersAndLessons", json.toString());
                    editor.putString("isBanqi", currentTerm);
                    if (App.getInstance().currentCourse != null) {
                        editor.putString("courseId", App.getInstance().currentCourse.getId());
                    }
                    editor.putString("uid", App.getUserInfo(context).getUid());
                    editor.apply();
                    // Rendering goes through the handler, which also stops the swipe spinner. A
                    // non-zero errcode closes the loading dialog but redraws nothing.
                    handler.sendEmptyMessage(1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, e -> {
            dismissLoading();
            showNetworkState(false);
        });
    }

    /**
     * 显示标题弹窗
     */
    private void showTitlePopup() {
        // The title arrow points up while the popup is shown, and onTitlePopupDismiss turns it
        // back down.
        TermPopupWindow popupWindow = new TermPopupWindow(mainActivity, MainActivity.homeSelectCourse, titleView.getText().toString(), titlePopupChoice);
        popupWindow.showAsDropDown(titleBarLayout);
        setTitleArrow(true);
        popupWindow.setOnDismissListener(this::onTitlePopupDismiss);
    }

    /**
     * 弹窗消隐
     * onDismiss
     */
    private void onTitlePopupDismiss() {
        setTitleArrow(false);
    }

    public void setTitleArrow(boolean isTrue) {
        // setCompoundDrawables draws nothing without bounds, so each icon is given its own minimum
        // size before it is placed at the right of the title.
        Drawable drawable = null;
        if (isTrue) {
            drawable = getResources().getDrawable(R.mipmap.tab_icon_pullup);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, drawable, null);
        } else {
            drawable = getResources().getDrawable(R.mipmap.tab_icon_pulldown);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, drawable, null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Network state is checked on every return to the fragment, which also restores the
        // continue-learning button when online.
        showNetworkState(NetworkUtils.isNetworkAvailable(context));
        // The flag is set elsewhere after a purchase. Here it is consumed once: it triggers a
        // fresh module request and is then cleared.
        if (SelectServicesActivity.paymentFinished) {
            onRefresh();
            SelectServicesActivity.paymentFinished = false;
        }
        updateDownloadIcon();
    }

    /**
     * 显示继续学习
     */
    private void restoreFloatButton() {
        // The button is shown only while "float_btn_chapter_close" is still true, its default; the
        // close button writes false. The keys join uid, course id and saved term with no separator
        // between the last two, so uid "42", course "7" and term "1" give
        // "float_btn_chapter_42_71", plus "_title" for the title key.
        if (userPrefs.getBoolean("float_btn_chapter_close", true)) {
            if (App.getInstance().currentCourse != null){
                floatChapterTitle = userPrefs.getString("float_btn_chapter_" + App.getUserInfo(context).getUid() + "_" + App.getInstance().currentCourse.getId() + userPrefs.getString("isBanqi", "1") + "_title", "");
                floatChapterId = userPrefs.getString("float_btn_chapter_" + App.getUserInfo(context).getUid() + "_" + App.getInstance().currentCourse.getId() + userPrefs.getString("isBanqi", "1"), "");
                // Both the saved title and the saved id must be non-empty, or the button stays
                // hidden.
                if (TextUtils.isEmpty(floatChapterTitle) || TextUtils.isEmpty(floatChapterId)) {
                    floatView.setVisibility(View.GONE);
                } else {
                    currentChapterTitle.setText(floatChapterTitle);
                    floatView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 更新下载图标
     */
    private void updateDownloadIcon() {
        // Shows the badged icon while either download manager has any task in progress.
        if ((DownloadTaskManager.getInstance().getDownloadingTasks().size() > 0)
                || (OfflineDownloadManager.getInstance().getDownloadingTasks().size() > 0)) {
            downloadIcon.setImageResource(R.mipmap.have_paopao);
        } else {
            downloadIcon.setImageResource(R.mipmap.class_download);
        }
    }

    /**
     * 根据当前学期设置学期按钮显示
     *
     * @param what false = 下半年, true = 上半年
     */
    private void setTermTabBackground(boolean what) {
        // Does nothing when the fragment is detached from its activity, because the drawables are
        // loaded through getActivity().
        if (what) {
            if (getActivity() != null) {
                rightTermView.setBackground(getActivity().getResources().getDrawable(R.drawable.com_shangqiban_open_one));
                leftTermView.setBackground(getActivity().getResources().getDrawable(R.drawable.com_shangqiban_close_one));
            }
        } else {
            if (getActivity() != null) {
                rightTermView.setBackground(getActivity().getResources().getDrawable(R.drawable.com_shangqiban_open));
                leftTermView.setBackground(getActivity().getResources().getDrawable(R.drawable.com_shangqiban_close));
            }
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_tv:
                showTitlePopup();
                break;
            case R.id.download_iv: //进入下载界面
                // No active network only shows a toast. An empty module list shows a toast and
                // returns before the network type is checked.
                NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
                if (info == null) {
                    showToast(R.string.network_error);
                    break;
                }
                if (ListUtils.isEmpty(classTrem.getList())) {
                    showToast("暂无章节课");
                    return;
                }
                // On Wi-Fi the download page opens directly, receiving the lesson data, the
                // default course and the selected module as JSON.
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    Intent downloadIntent = new Intent(context, ChapterClassDowloadActivity.class);
                    downloadIntent.putExtra("chaptersAndLessons", new Gson().toJson(chaptersAndLessons));
                    downloadIntent.putExtra("course", new Gson().toJson(MainActivity.defaultCourse));
                    downloadIntent.putExtra("classTrembean", new Gson().toJson(selectedBean));
                    context.startActivity(downloadIntent);
                } else {
                    // On any other network the data-usage confirm appears only when the new count
                    // is 1, and that count is written back to the "number" file. Later clicks in
                    // the same view skip the confirm, and cancelling it only closes the loading
                    // dialog.
                    downloadClickCount++;
                    if (downloadClickCount == 1) {
                        prefEditor = classPrefs.edit();
                        prefEditor.putInt("number", downloadClickCount);
                        prefEditor.commit();
                        mainActivity.showConfirmDialog("",
                                "使用2G/3G/4G网络下载内容\n会消耗较多流量，确定要下载么？", "确定", new ConfirmDialog.ButtonClickListener() {
                                    @Override
                                    public void onButtonClick(int button, View view) {
                                        Intent downloadIntent = new Intent(context, ChapterClassDowloadActivity.class);
                                        downloadIntent.putExtra("chaptersAndLessons", new Gson().toJson(chaptersAndLessons));
                                        downloadIntent.putExtra("course", new Gson().toJson(MainActivity.defaultCourse));
                                        downloadIntent.putExtra("classTrembean", new Gson().toJson(selectedBean));
                                        context.startActivity(downloadIntent);
                                    }
                                }, "取消", (button, view) -> {
                                    dismissLoading();
                                });
                    } else {
                        Intent downloadIntent = new Intent(context, ChapterClassDowloadActivity.class);
                        downloadIntent.putExtra("chaptersAndLessons", new Gson().toJson(chaptersAndLessons));
                        downloadIntent.putExtra("course", new Gson().toJson(MainActivity.defaultCourse));
                        downloadIntent.putExtra("classTrembean", new Gson().toJson(selectedBean));
                        context.startActivity(downloadIntent);
                    }
                }
                break;
            case R.id.no_network_refresh:
                loadChapters();
                break;
            case R.id.right_tv:
                // Switching a term sets currentTerm before any request, and sends requestVideoList
                // for each module with that term. The term is saved only once the request
                // succeeds.
                currentTerm = "2";
                setTermTabBackground(false);
                for (int i = 0; i < classTrem.getList().size(); i++) {
                    if (currentTerm.equals(classTrem.getList().get(i).getTerm())) {
                        selectedBean = classTrem.getList().get(i);
                        if (selectedBean != null) {
                            currentModule = selectedBean.getModule();
                        }
                        requestVideoList();
                    }
                }
                break;
            case R.id.left_tv:
                currentTerm = "1";
                setTermTabBackground(true);
                for (int i = 0; i < classTrem.getList().size(); i++) {
                    if (currentTerm.equals(classTrem.getList().get(i).getTerm())) {
                        selectedBean = classTrem.getList().get(i);
                        if (selectedBean != null) {
                            currentModule = selectedBean.getModule();
                        }
                        requestVideoList();
                    }
                }
                break;
            // 继续学习，悬浮按钮的关闭和继续学习
            case R.id.continue_study_btn:
                // Opens the lesson whose id restoreFloatButton last read; offline it only shows a
                // toast.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    openVideoPlayer(floatChapterId);
                } else {
                    showToast(R.string.network_error);
                }
                break;
            case R.id.float_btn_close:
                PrefsHelper.PrefsEditor editor = userPrefs.edit();
                // Writing false stops restoreFloatButton from showing the button again on later
                // resumes.
                editor.putBoolean("float_btn_chapter_close", false);
                editor.apply();
                floatView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Clearing firstLoad keeps the loading dialog from appearing during a swipe refresh, since
        // the swipe spinner is already shown. There is no null check on currentCourse here.
        firstLoad = false;
        requestChapterList(App.getInstance().currentCourse.getId());
    }

    /**
     * 跳转到视频播放器
     *
     * @param vid 视频ID
     */
    private void openVideoPlayer(final String vid) {
        // Asks the server which video source serves currentModule, then starts the matching player
        // with the full lesson JSON, the lesson id as "kpid", the module and the course id.
        if (App.getInstance().currentCourse == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("module", currentModule);
        params.put("courseid", App.getInstance().currentCourse.getId());
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/video/getModuleVideoSource", "【班级】根据模块ID获取视频模块视频源", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Set to 0 before parsing, so a reply that cannot be parsed leads to the error
                // toast.
                int videosource = 0;
                try {
                    JSONObject json = new JSONObject(response);
                    videosource = json.optInt("videosource");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Class activityClass = null;
                // Video source 1 uses the standard player and source 3 uses the 百家云 player. For
                // any other value, including a failed parse, activityClass stays null and an error
                // is shown instead.
                switch (videosource) {
                    case 1:
                        activityClass = ViewVideoAct.class;
                        break;
                    case 3://百家云
                        activityClass = BJYViewVideoAct.class;
                        break;
                }
                if (activityClass == null) {
                    showToast(getString(R.string.unknown_error));
                    return;
                }
                Intent intent = new Intent(context, activityClass);
                intent.putExtra("chaptersAndLessons", new Gson().toJson(chaptersAndLessons));
                intent.putExtra("kpid", vid);
                intent.putExtra("module", currentModule);
                intent.putExtra("title", "章节课");
                intent.putExtra("isUnit", true);
                if (App.getInstance().currentCourse != null) {
                    intent.putExtra("courseId", App.getInstance().currentCourse.getId());
                }
                context.startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows the same unknown-error toast as an unrecognised video
                // source.
                showToast(getString(R.string.unknown_error));
            }
        });
    }
}
