/*
 * Shows the chapter-lesson list for one course: it resolves which term entry (and so which module)
 * to use, loads or restores that module's chapter data, and renders it either as an
 * accordion-style expandable list or as a flat, indented tree list. Control runs onCreate →
 * initViews → loadData, which either restores classTrem and chaptersAndLessons from preferences
 * when the stored uid and courseId match, or calls loadChapterList. loadChapterList picks
 * selectedBean and module, and loadVideoList then fetches the chapter data, caches it and posts
 * message 1 so the handler calls showChapters. Lesson taps go through a bought/free check to
 * loadVideoUrl or loadModuleVideoSource, which picks the player activity from the server's
 * videosource value. The term, module, selectedBean, chaptersAndLessons and static classTrem
 * fields are shared by all these requests, and module must be set before any video request is
 * sent.
 */
package com.prisavan.activities;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.ClassTrem;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.TreePoint;
import com.prisavan.fragments.ClassFragment;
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
 * Acts as its own click, group-expand, chapter-item and pull-to-refresh listener. The expandable
 * adapter calls back into onChildClick and onGroupChildClick with list positions into
 * chaptersAndLessons.
 */
public class ChapterLessonActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnGroupExpandListener,
        ExpandableChapterAdapter.ChapterItemListener, SwipeRefreshLayout.OnRefreshListener {

    private LinearLayout banqiLayout;
    private ImageView backIv;

    private LinearLayout floatView;
    private TextView currentChapterTv;

    private TextView learnedTv;
    private TextView allLearningTv;
    private CirCleBarView progressBar;
    private MyExpandableList expandableList;
    private TextView leftTv;
    private TextView rightTv;
    private ImageView downloadIv;
    /**
     * Flat list of tree nodes filled by buildTreePoints. The same list instance is handed to
     * ChapterTreeAdapter, so clearing and re-sorting it in place changes what the adapter shows.
     */
    private List<TreePoint> treePoints = new ArrayList<>();
    /**
     * Index from node ID to node, used by the comparator to walk up parent links. It is only added
     * to, never cleared, so a rebuild overwrites entries whose IDs repeat; IDs restart at 1001 on
     * every build.
     */
    private HashMap<String, TreePoint> treePointMap = new HashMap<String, TreePoint>();
    private ChapterTreeAdapter chapterAdapter;
    private Context context;
    private PrefsHelper prefs;
    /**
     * Preferences file "number" holding the mobile-data download click count. initViews reads it
     * and then clears it.
     */
    private PrefsHelper numberPrefs;
    /**
     * Shared editor reference, reassigned in initViews, buildTreePoints and the download click
     * handler before each use.
     */
    private PrefsHelper.PrefsEditor prefsEditor;
    private String categoryId;
    private String courseId;
    /**
     * 半期 1：上半期，2：下半期
     */
    private String term = "1";
    /**
     * Width argument passed to TermPopupWindow when the title popup is opened.
     */
    private int popupWidth = 10;
    /**
     * 是否是第一次进入课程
     */
    public static boolean firstIn = false;

    private RelativeLayout titleBarLayout;
    public TextView titleTv;
    /**
     * 当前课程的班级信息
     */
    public static ClassTrem classTrem = new ClassTrem();
    /**
     * 选择的半期的班级
     */
    private ClassTrem.ListBean selectedBean;
    /**
     * Module number carried over from App.targetModule. It is applied once to choose the term
     * entry and then reset to 0.
     */
    private int pendingModule = 0;
    private PrefsHelper parentPrefs;
    private HomeSelectCourse.CourseListBean courseBean;
    private RelativeLayout networkLayout;
    private String floatChapterTitle;
    private String floatVid;
    private String module;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Counts download taps made on a non-WiFi connection. Only the tap that brings it to 1 shows
     * the data-usage confirmation.
     */
    private int downloadClickCount = 0;
    private ChaptersAndLessons chaptersAndLessons;
    private ExpandableChapterAdapter lessonAdapter;
    private ClassFragment.ChapterPopupWindow termPopup;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity. Message
     * 1 redraws from the chaptersAndLessons field, so the field must be assigned before the
     * message is sent.
     */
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
     * True until the first chapter-list load starts. While true, loadChapterList shows the
     * blocking loading indicator and showNetworkState calls onNetworkUnavailable when offline.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.class_fragment_layout);
        backIv = findViewById(R.id.gobcak_iv);
        // Compares the runtime class name, so a subclass always hides the back button and only
        // this exact class shows it.
        if (!this.getClass().getSimpleName().equals("ChapterLessonActivity")){
            backIv.setVisibility(View.GONE);
        }else {
            backIv.setVisibility(View.VISIBLE);
        }
        context = this;
        prefs = new PrefsHelper(context, null, 0);
        firstIn = prefs.getBoolean("isFristIn", true);
        // Template 0 selects the white title-bar theme and shows the status-bar split line; any
        // other template uses the theme-colour bar and hides the line.
        if (MainActivity.homeSelectCourse.getTemplateId() == 0){
            findViewById(R.id.main_view_background).setBackground(
                    getResources().getDrawable(R.drawable.shape_white_theme_bar_title));
            findViewById(R.id.title_bar_rl).setBackground(
                    getResources().getDrawable(R.drawable.shape_white_theme_bar_title));
            View stateBarSplineLine = findViewById(R.id.state_bar_split_line);
            stateBarSplineLine.setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.main_view_background).setBackground(
                    getResources().getDrawable(R.drawable.shape_theme_bar_title));
            findViewById(R.id.title_bar_rl).setBackground(
                    getResources().getDrawable(R.drawable.shape_theme_bar_title));
            View stateBarSplineLine = findViewById(R.id.state_bar_split_line);
            stateBarSplineLine.setVisibility(View.GONE);
        }
        if (getIntent() != null) {
            categoryId = getIntent().getStringExtra("categoryId");
            courseId = getIntent().getStringExtra("courseId");
            String courseListBeanJson = getIntent().getStringExtra("courseListBean");
            // Gson returns null for a null JSON string, so a missing "courseListBean" extra leaves
            // courseBean null until loadChapterList reads the default course.
            courseBean = new Gson().fromJson(courseListBeanJson, HomeSelectCourse.CourseListBean.class);
        }

        // initViews ends by calling loadData, so views must be bound before data loading starts.
        initViews();

        if (App.showAd) {
            MainActivity.loadAds("modalBanner", categoryId + "", courseId, "1", "8", context, "章节课");
        }

        if (TrackingSwitch.isEnabled()) {
            GrowingIO.getInstance().track("zjk_open");
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            if (firstIn) {
                termPopup = new ClassFragment.ChapterPopupWindow(context);
                termPopup.showAsDropDown(downloadIv, 0, 0, Gravity.RIGHT);
            }
        }
    }


    private void initViews() {

        // The stored count is read into memory and the file is then cleared. The count therefore
        // lasts only for this instance. For example, a stored 1 makes the next mobile-data tap
        // raise it to 2 and skip the dialog.
        numberPrefs = new PrefsHelper(context, "number", MODE_PRIVATE);
        downloadClickCount = numberPrefs.getInt("number", 0);
        prefsEditor = numberPrefs.edit();
        prefsEditor.clear();
        prefsEditor.apply();

        findViewById(R.id.continue_study_btn).setOnClickListener(this);
        findViewById(R.id.float_btn_close).setOnClickListener(this);
        floatView = (LinearLayout) findViewById(R.id.float_view);
        currentChapterTv = (TextView) findViewById(R.id.current_study_chapter_title);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.onrefresh_srl);
        refreshLayout.setColorSchemeColors(this.getResources().getColor(R.color.theme_bar_title));
        refreshLayout.setOnRefreshListener(this);

        listView = (ListView) findViewById(R.id.classlist_v);
        // Keeps the list from taking focus when it is laid out.
        listView.setFocusable(false);
        currentChapterTv = (TextView) findViewById(R.id.current_study_chapter_title);
        downloadIv = (ImageView) findViewById(R.id.download_iv);

        downloadIv.setOnClickListener(this);
        learnedTv = (TextView) findViewById(R.id.learinged_tv);
        allLearningTv = (TextView) findViewById(R.id.all_learing_tv);
        progressBar = (CirCleBarView) findViewById(R.id.upload_pic_count);
        expandableList = (MyExpandableList) findViewById(R.id.class_list_elv);
        titleBarLayout = (RelativeLayout) findViewById(R.id.title_bar_rl);
        rightTv = (TextView) findViewById(R.id.right_tv);
        rightTv.setOnClickListener(this);
        leftTv = (TextView) findViewById(R.id.left_tv);
        leftTv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title_tv);
        // In this exact class the title has no arrow and no click handler, so the term popup
        // cannot be opened from the title here.
        if ("ChapterLessonActivity".equals(getClass().getSimpleName())) {
            titleTv.setCompoundDrawables(null, null, null, null);
            titleTv.setOnClickListener(null);
        }
        banqiLayout = findViewById(R.id.banqi_ll);
        networkLayout = (RelativeLayout) findViewById(R.id.rl_network);
        findViewById(R.id.no_network_refresh).setOnClickListener(this);

        loadData();
    }


    private void loadData() {

        // Takes the one-shot target module and clears the global copy, so returning to the screen
        // later does not reapply it.
        if (App.targetModule != 0) {
            pendingModule = App.targetModule;
            App.targetModule = 0;
        }
        // The cached path needs both the stored uid and courseId to match. The default "1" for
        // missing keys normally sends a first run to the network load.
        if (App.getUser(context).getUid().equals(prefs.getString("uid", "1"))) {
            if (TextUtils.equals(courseId, prefs.getString("courseId", "1"))) {
                // Restores the module-list response that loadChapterList cached under "classTrem".
                classTrem = new Gson().fromJson(prefs.getString("classTrem", "1"), ClassTrem.class);
                term = prefs.getString("isBanqi", "1");
                if (term.equals("1")) {
                    setTermBackground(true);
                } else {
                    setTermBackground(false);
                }
                if (classTrem.getList() != null && classTrem.getList().size() > 0) {
                    // The term switch bar is shown only when there are at least two entries and
                    // the device is online.
                    if (classTrem.getList().size() < 2) {
                        banqiLayout.setVisibility(View.GONE);
                    } else {
                        if (!NetworkUtils.isNetworkConnected(ChapterLessonActivity.this)) {
                            banqiLayout.setVisibility(View.GONE);
                        } else {
                            banqiLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // When two entries share a term, one is relabelled so each half has its own
                    // entry. Terms "1","1" become "2","1"; "2","2" become "2","1".
                    if (classTrem.getList().size() == 2 && classTrem.getList().get(0).getTerm().equals(classTrem.getList().get(1).getTerm())) {
                        if (classTrem.getList().get(0).getTerm().equals("1")) {
                            classTrem.getList().get(0).setTerm("2");
                        } else {
                            if (classTrem.getList().get(0).getTerm().equals("2")) {
                                classTrem.getList().get(1).setTerm("1");
                            }
                        }
                    }
                    // With more than two entries, the list is cut down to the first term-"1" entry
                    // and then the first term-"2" entry. For example [1,1,2,2] keeps the first 1
                    // and the first 2. If one term is absent, fewer entries remain. The copies are
                    // gathered before clear() because getList() returns the list being cleared.
                    if (classTrem.getList().size()>2){
                        List<ClassTrem.ListBean> beans = new ArrayList<>();
                        for (ClassTrem.ListBean listBean : classTrem.getList()) {
                            if (listBean.getTerm().equals("1")){
                                beans.add(listBean);
                                break;
                            }
                        }
                        for (ClassTrem.ListBean listBean : classTrem.getList()) {
                            if (listBean.getTerm().equals("2")){
                                beans.add(listBean);
                                break;
                            }
                        }
                        classTrem.getList().clear();
                        classTrem.getList().addAll(beans);
                    }
                    // With a pending module, entries whose module matches are selected; otherwise
                    // entries whose term matches. There is no break, so every match sets
                    // selectedBean and sends its own loadVideoList request, and the last match
                    // stays selected.
                    for (int i = 0; i < classTrem.getList().size(); i++) {
                        if (pendingModule != 0) {
                            if (classTrem.getList().get(i).getModule().equals(String.valueOf(pendingModule))) {
                                selectedBean = classTrem.getList().get(i);
                                if (selectedBean != null) {
                                    module = selectedBean.getModule();
                                    if (classTrem.getList().size() > 1) {
                                        // The highlight is chosen by whether the selected entry's
                                        // module equals the second entry's module.
                                        setTermBackground(selectedBean.getModule().equals(classTrem.getList().get(1).getModule()));
                                    }
                                }
                                loadVideoList();
                            }
                        } else {
                            if (term.equals(classTrem.getList().get(i).getTerm())) {
                                selectedBean = classTrem.getList().get(i);
                                if (selectedBean != null) {
                                    module = selectedBean.getModule();
                                    if (classTrem.getList().size() > 1) {
                                        setTermBackground(selectedBean.getModule().equals(classTrem.getList().get(1).getModule()));
                                    }
                                }
                                loadVideoList();
                            }
                        }
                    }
                    // Clears the pending module once the loop has used it, so later reloads select
                    // by term again.
                    pendingModule = 0;
                    if (selectedBean != null) {
                        module = selectedBean.getModule();
                        if (classTrem.getList().size() > 1) {
                            setTermBackground(selectedBean.getModule().equals(classTrem.getList().get(1).getModule()));
                        }
                    }
                    // Draws the cached chapter data at once. When the loadVideoList response
                    // arrives, its newer data replaces it through the handler.
                    chaptersAndLessons = new Gson().fromJson(prefs.getString("chaptersAndLessons", "1"), ChaptersAndLessons.class);
                    showChapters(chaptersAndLessons);
                } else {
                    loadChapterList(courseId);
                }
            } else {
                loadChapterList(courseId);
            }
        } else {
            loadChapterList(courseId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks that the course has been entered, so firstIn is false on every later creation.
        PrefsHelper.PrefsEditor editor = prefs.edit();
        editor.putBoolean("isFristIn", false);
        editor.apply();

    }

    private void showChapters(ChaptersAndLessons chaptersAndLessons) {

        // A null result, such as a missing cache or a failed parse, leaves the current views
        // unchanged.
        if (chaptersAndLessons == null) {
            return;
        }

        showNetworkState(NetworkUtils.isNetworkConnected(context));

        expandableList.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        // Durations are in seconds and a null value counts as 0. Integer.valueOf needs a plain
        // integer string.
        learnedTv.setText(formatDuration(Integer.valueOf(chaptersAndLessons.getTotalWatchTimeLength() == null ? "0" : chaptersAndLessons.getTotalWatchTimeLength())));
        allLearningTv.setText(formatDuration(Integer.valueOf(chaptersAndLessons.getTotalTimeLength() == null ? "0" : chaptersAndLessons.getTotalTimeLength())));
        // Watched over total time. For example 1800 / 7200 = 0.25, which becomes 25. When both are
        // 0 the float is NaN and the int cast gives 0.
        float progress = Float.valueOf(chaptersAndLessons.getTotalWatchTimeLength() == null ? "0" : chaptersAndLessons.getTotalWatchTimeLength()) / Float.valueOf(chaptersAndLessons.getTotalTimeLength() == null ? "0" : chaptersAndLessons.getTotalTimeLength());

        progressBar.setProgress((int) (progress * 100));
        // Grade "2" uses the expandable accordion adapter. Any other grade uses the tree adapter,
        // but only when a courseId is present; otherwise no adapter is set.
        if (chaptersAndLessons.getGrade() != null && "2".equals(chaptersAndLessons.getGrade())) {
            expandableList.setOnGroupExpandListener(this);
            lessonAdapter = new ExpandableChapterAdapter(context, chaptersAndLessons, this, module);
            lessonAdapter.setChapterItemListener(this);
            expandableList.setAdapter(lessonAdapter);
        } else if (!TextUtils.isEmpty(courseId)) {
            // The adapter is built before buildTreePoints fills the shared list. sortTreePoints
            // then notifies it, and the list view is given the adapter afterwards.
            chapterAdapter = new ChapterTreeAdapter(module, this, treePoints, treePointMap, courseId, chaptersAndLessons, parentPrefs);
            buildTreePoints();
            listView.setOnItemClickListener((parent, view, position, id) -> chapterAdapter.onItemClick(position));
            listView.setAdapter(chapterAdapter);
        }
    }

    private void showNetworkState(boolean networkStatus) {
        // Online: hides the no-network layout, shows the list and re-evaluates the continue-study
        // float.
        if (networkStatus) {
            networkLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            restoreFloatView();
        } else {
            // The inherited no-network callback runs only before the first load has begun. Each
            // offline call still hides the list and float and shows the error toast.
            if (firstLoad) {
                onNetworkUnavailable();
            }
            floatView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            networkLayout.setVisibility(View.VISIBLE);
            showToast(R.string.network_error);
        }
    }


    private void buildTreePoints() {
        // The list is rebuilt from scratch. Node IDs start at 1001 and go up by one in depth-first
        // order.
        treePoints.clear();
        // parentPrefs is read by sortTreePoints to restore which nodes were last expanded.
        parentPrefs = new PrefsHelper(context, "parentPoint", 0);
        prefsEditor = prefs.edit();
        int count = 1000;
        int oneParentId = 0;
        int twoParentId = 0;
        TreePoint treePoint = null;
        for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
            // Top-level chapter node: parent "0", level tag "0", display order i, and it carries
            // the chapter bean.
            treePoint = new TreePoint(++count + "", chaptersAndLessons.getList().get(i).getOne(), 0 + "", "0"
                    , i, chaptersAndLessons.getList().get(i), null, true);
            treePoints.add(treePoint);
            for (int j = 0; j < chaptersAndLessons.getList().get(i).getOnelist().size(); j++) {
                // On the first child, count still holds the chapter's ID, so every section under
                // this chapter gets that ID as parent. For example, chapter 1001 gives sections
                // parent 1001.
                if (j == 0) {
                    oneParentId = count;
                }
                treePoint = new TreePoint(++count + "", chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwo(), oneParentId + "", "1"
                        , j, null, null, true);
                treePoints.add(treePoint);
                for (int k = 0; k < chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwolist().size(); k++) {
                    // The same capture for lessons: count is the current section's ID. Section
                    // 1002's lessons (1003, …) get parent 1002; a later section 1004 gives its
                    // lessons parent 1004.
                    if (k == 0) {
                        twoParentId = count;
                    }
                    // Leaf lesson node: level tag "2", display order k, and it carries the lesson
                    // bean used for playback.
                    treePoint = new TreePoint(++count + "", chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwolist().get(k).getTitle(), twoParentId + "", "2"
                            , k, null, chaptersAndLessons.getList().get(i).getOnelist().get(j).getTwolist().get(k), true);
                    treePoints.add(treePoint);
                }
            }
        }
        // The sort that follows fully orders the list, so the result depends only on the
        // comparator and not on the shuffled input order.
        Collections.shuffle(treePoints);
        sortTreePoints();
    }

    public void sortTreePoints() {
        // The map must be filled before sorting, because the comparator looks up parents by ID.
        for (TreePoint treePoint : treePoints) {
            treePointMap.put(treePoint.getID(), treePoint);
        }
        Collections.sort(treePoints, new Comparator<TreePoint>() {
            @Override
            public int compare(TreePoint o1, TreePoint o2) {
                return compareTreePoints(o1, o2);
            }

            // Gives a depth-first, parent-before-children order. Same-level siblings are ordered
            // by display order. Same-level nodes with different parents are ordered by their
            // parents. A deeper node is lifted to its parent until the levels match, and a parent
            // always comes before its own child. For example, lesson 1003 (parent 1002) against
            // section 1004: 1002 ≠ 1004, so 1002 is compared with 1004, both have parent 1001, and
            // orders 0 < 1 put the lesson first.
            public int compareTreePoints(TreePoint o1, TreePoint o2) {
                int o1Level = TreePointUtils.getLevel(o1, treePointMap);
                int o2Level = TreePointUtils.getLevel(o2, treePointMap);
                if (o1Level == o2Level) {
                    if (o1.getPARENTID().equals(o2.getPARENTID())) {
                        // Siblings never compare equal. Distinct display orders among siblings
                        // make this a strict order.
                        return o1.getDISPLAY_ORDER() > o2.getDISPLAY_ORDER() ? 1 : -1;
                    }
                    return compareTreePoints(TreePointUtils.getTreePoint(o1.getPARENTID(), treePointMap), TreePointUtils.getTreePoint(o2.getPARENTID(), treePointMap));
                } else if (o1Level > o2Level) {
                    if (o1.getPARENTID().equals(o2.getID())) {
                        return 1;
                    }
                    return compareTreePoints(TreePointUtils.getTreePoint(o1.getPARENTID(), treePointMap), o2);
                } else {
                    if (o2.getPARENTID().equals(o1.getID())) {
                        return -1;
                    }
                    return compareTreePoints(o1, TreePointUtils.getTreePoint(o2.getPARENTID(), treePointMap));
                }
            }
        });
        for (int i = 0; i < treePoints.size(); i++) {
            // Re-expands the nodes whose IDs were saved as "parentPoint" or "parentPoint1", but
            // only when the saved courseid is this course.
            if (!TextUtils.isEmpty(courseId) && courseId.equals(parentPrefs.getString("courseid", "1")) &&
                    treePoints.get(i).getID().equals(parentPrefs.getString("parentPoint", "-1"))) {
                treePoints.get(i).setExpand(true);
            }
            if (!TextUtils.isEmpty(courseId) && courseId.equals(parentPrefs.getString("courseid", "1")) &&
                    treePoints.get(i).getID().equals(parentPrefs.getString("parentPoint1", "-1"))) {
                treePoints.get(i).setExpand(true);
            }
        }
        if (chapterAdapter != null) {
            chapterAdapter.notifyDataSetChanged();
        }
    }

    private String formatDuration(int watchTime) {
        // Whole hours first, then whole minutes of the remainder; leftover seconds are dropped.
        // For example 3725 gives 1 hour, the remaining 125 gives 2 minutes, so "1时2分".
        int hour = watchTime / 3600;
        watchTime -= hour * 3600;
        int minute = watchTime / 60;
        return hour + "时" + minute + "分";
    }

    @Override
    public void onChildClick(int groupPosition, int childPosition, int groupChildId) {
        // The three indexes select chapter, section and lesson in chaptersAndLessons, so the
        // positions must come from the same data the adapter was built with.
        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = chaptersAndLessons.getList().get(groupPosition).getOnelist().get(childPosition).getTwolist().get(groupChildId);
        // A bought lesson ("1") goes straight to source lookup. An unbought free lesson ("1") is
        // checked through loadVideoUrl first. isfree "2" shows the purchase dialog, and other
        // values do nothing.
        if (!"1".equals(twolistBean.getIsbuy())) {
            if ("1".equals(twolistBean.getIsfree())) {
                loadVideoUrl(twolistBean.getVid());
            } else {
                if ("2".equals(twolistBean.getIsfree())) {
                    showNeedBuyDialog();
                }
            }
        } else {
            loadModuleVideoSource(twolistBean.getVid());
        }
    }

    @Override
    public void onGroupChildClick(final int groupPosition, final int childPosition) {

        // Same decision for a section-level item, except that an unbought, non-free item whose
        // isfree is not "2" opens the commodity page for the membership ID, with request code 0.
        final ChaptersAndLessons.ListBean.OnelistBean listBean = chaptersAndLessons.getList().get(groupPosition).getOnelist().get(childPosition);
        if (!"1".equals(listBean.getIsbuy())) {
            if ("1".equals(listBean.getIsfree())) {
                loadVideoUrl(listBean.getVid());
            } else {
                if ("2".equals(listBean.getIsfree())) {
                    showNeedBuyDialog();
                } else {
                    Intent intent = new Intent(context, CommodityDetailsActivity.class);
                    String id = chaptersAndLessons.getMemberSysId();
                    intent.putExtra("id", id);
                    startActivityForResult(intent, 0);
                }
            }
        } else {

            loadModuleVideoSource(listBean.getVid());
        }
    }

    public void loadVideoUrl(final String vid) {
        // The request uses the current module as "type", so module must already come from
        // selectedBean. courseid is sent only when one is present.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("vid", vid);
        params.put("type", module);
        if (!TextUtils.isEmpty(courseId)) {
            params.put("courseid", courseId);
        }
        params.put("market", App.market);
        params.put("definition", "ld");
        params.put("ip", NetworkUtils.getIpAddress());

        showLoading(false);
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/video/getvideocode",
                "【动态视频】获取视频地址", params, response -> {
                    hideLoading();

                    try {
                        JSONObject data = new JSONObject(response);
                        int code = data.optInt("errcode");
                        String errmsg = data.optString("errmsg");
                        // Errcode 0 continues to loadModuleVideoSource with the same vid, and
                        // 20003 shows the login prompt. Any other code or a parse failure only
                        // hides the loading indicator.
                        if (code == 0) {
                            loadModuleVideoSource(vid);
                        } else if (code == 20003) {
                            showLoginDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    hideLoading();
                });
    }

    public void showNeedBuyDialog() {
        // A full-screen, non-cancellable dialog whose two buttons both just dismiss it.
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View popw_view = LayoutInflater.from(context).inflate(R.layout.com_brush_problem_popw, null);
        //去掉默认背景和边框
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // Android requires requestWindowFeature before setContentView, so this must stay ahead of
        // the later content call.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = getWindowManager().getDefaultDisplay();
        // Sizing the window to the display makes the transparent dialog cover the whole screen,
        // with the popup centred inside.
        lp.height = d.getHeight();
        lp.width = d.getWidth();//设置自定义宽度
        dialogWindow.setAttributes(lp);
        //设置弹出按钮监听
        popw_view.findViewById(R.id.popw_btn).setOnClickListener(v -> {
            dialog.dismiss();
        });

        popw_view.findViewById(R.id.close_iv).setOnClickListener(
                v -> dialog.dismiss()
        );
        dialog.setContentView(popw_view);
        dialog.show();
    }

    public void showLoginDialog() {
        // Same full-screen dialog setup as the purchase prompt, but the main button also opens the
        // login-mode screen.
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View popw_view = LayoutInflater.from(context).inflate(R.layout.com_brush_login_popw, null);
        //去掉默认背景和边框
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = getWindowManager().getDefaultDisplay();
        lp.height = d.getHeight();
        lp.width = d.getWidth();//设置自定义宽度
        dialogWindow.setAttributes(lp);
        //设置弹出按钮监听
        popw_view.findViewById(R.id.popw_btn).setOnClickListener(v -> {

            startActivity(new Intent(context, ChooseLoginModeActivity.class));
            dialog.dismiss();
        });

        popw_view.findViewById(R.id.close_iv).setOnClickListener(
                v -> dialog.dismiss()
        );
        dialog.setContentView(popw_view);
        dialog.show();
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapses every other group, so at most one chapter stays expanded.
        for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
            if (i != groupPosition) {
                expandableList.collapseGroup(i);
            }
        }
    }

    /**
     * 读取章节课模块列表
     *
     * @param courseId 课程id
     */
    public void loadChapterList(String courseId) {

        // The parameter shadows the field; this check uses the field. With a course, titles over
        // 10 characters are limited to 11 ems. Without one, the title comes from the user's stored
        // default course.
        if (!TextUtils.isEmpty(this.courseId)) {
            if (courseBean.getTitle().length() > 10) {
                titleTv.setMaxEms(11);
            }
        } else {
            PrefsHelper userPrefs = new PrefsHelper(context, "user_" + App.getUser(context).getUid(), 0);
            courseBean = new Gson().fromJson(userPrefs.getString("default_course", ""), HomeSelectCourse.CourseListBean.class);
        }
        titleTv.setText(courseBean.getTitle());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("courseid", courseId);
        params.put("market", App.market);
        // Only the first load shows the blocking indicator. onRefresh clears firstLoad before
        // calling, so refreshes rely on the swipe spinner.
        if (firstLoad) {
            showLoading(false);
            firstLoad = false;
        }
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/video/getKnowPointVideoModuleList",
                "【章节课】读取章节课模块列表", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject data = new JSONObject(response);
                            int code = data.optInt("errcode");
                            if (code == 0) {
                                PrefsHelper.PrefsEditor edit = prefs.edit();
                                // The raw response is cached for loadData's restore path, which
                                // needs a matching uid and courseId later saved by loadVideoList.
                                edit.putString("classTrem", data.toString());
                                edit.apply();
                                classTrem = new Gson().fromJson(data.toString(), ClassTrem.class);

                                // A single entry is used directly, whatever its term.
                                if (classTrem != null && classTrem.getList().size() == 1) {
                                    selectedBean = classTrem.getList().get(0);
                                    if (selectedBean != null) {
                                        module = selectedBean.getModule();
                                    }
                                    loadVideoList();
                                } else {
                                    if (classTrem != null) {
                                        if (classTrem.getList().size() == 2 && classTrem.getList().get(0).getTerm().equals(classTrem.getList().get(1).getTerm())) {
                                            if (classTrem.getList().get(0).getTerm().equals("1")) {
                                                classTrem.getList().get(0).setTerm("2");
                                            } else {
                                                if (classTrem.getList().get(0).getTerm().equals("2")) {
                                                    classTrem.getList().get(1).setTerm("1");
                                                }
                                            }
                                        }
                                        if (classTrem.getList().size()>2){
                                            List<ClassTrem.ListBean> beans = new ArrayList<>();
                                            for (ClassTrem.ListBean listBean : classTrem.getList()) {
                                                if (listBean.getTerm().equals("1")){
                                                    beans.add(listBean);
                                                    break;
                                                }
                                            }
                                            for (ClassTrem.ListBean listBean : classTrem.getList()) {
                                                if (listBean.getTerm().equals("2")){
                                                    beans.add(listBean);
                                                    break;
                                                }
                                            }
                                            classTrem.getList().clear();
                                            classTrem.getList().addAll(beans);
                                        }
                                        // A pending module picks the term of the matching entry,
                                        // and is then cleared. The loop keeps the last match.
                                        if (pendingModule != 0) {
                                            for (int i = 0; i < classTrem.getList().size(); i++) {
                                                if (classTrem.getList().get(i).getModule().equals(String.valueOf(pendingModule))) {
                                                    term = classTrem.getList().get(i).getTerm();
                                                }
                                            }
                                            pendingModule = 0;
                                        }
                                        // Unlike loadData and the term buttons, this loop stops at
                                        // the first entry whose term matches. If none matches, no
                                        // chapter request is sent.
                                        for (int i = 0; i < classTrem.getList().size(); i++) {
                                            if (term.equals(classTrem.getList().get(i).getTerm())) {
                                                selectedBean = classTrem.getList().get(i);
                                                if ("1".equals(term)) {
                                                    setTermBackground(true);
                                                } else {
                                                    setTermBackground(false);
                                                }
                                                if (selectedBean != null) {
                                                    module = selectedBean.getModule();
                                                }
                                                loadVideoList();
                                                break;
                                            }
                                        }
                                    }
                                }
                                // 无章节课内容
                                if (ListUtils.isEmpty(classTrem.getList())) {
                                    hideLoading();
                                    showToast("暂无章节课");
                                    refreshLayout.setRefreshing(false);
                                    expandableList.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                }
                            } else {
                                // A non-zero errcode only stops the loading and refresh spinners;
                                // the previous list stays visible.
                                hideLoading();
                                refreshLayout.setRefreshing(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideLoading();
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }, error -> {
                    hideLoading();
                    // A transport failure switches to the offline layout.
                    showNetworkState(false);
                    refreshLayout.setRefreshing(false);
                });

    }

    /**
     * 读取章节课列表
     */
    public void loadVideoList() {
        // Every call sends the current module as "type", so callers assign module from
        // selectedBean first.
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(courseId)) {
            params.put("courseid", courseId);
        }
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        params.put("type", module);
        params.put("ip", NetworkUtils.getIpAddress());
        params.put("from", "androidapp");
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/video/getvideolist",
                "【动态视频】获取视频列表", params, response -> {
                    hideLoading();
                    try {
                        JSONObject data = new JSONObject(response);
                        int code = data.optInt("errcode");
                        if (code == 0) {
                            // Term bar visibility uses the same rule as loadData: two or more
                            // entries and the device online.
                            if (classTrem.getList().size() < 2) {
                                banqiLayout.setVisibility(View.GONE);
                            } else {
                                if (!NetworkUtils.isNetworkConnected(ChapterLessonActivity.this)) {
                                    banqiLayout.setVisibility(View.GONE);
                                } else {
                                    banqiLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            chaptersAndLessons = new Gson().fromJson(data.toString(), ChaptersAndLessons.class);

                            // Saves the chapters together with term, courseId and uid. These are
                            // the keys loadData checks before it trusts the cached data.
                            PrefsHelper.PrefsEditor edit = prefs.edit();
                            edit.putString("chaptersAndLessons", data.toString());
                            edit.putString("isBanqi", term);
                            if (!TextUtils.isEmpty(courseId)) {
                                edit.putString("courseId", courseId);
                            }
                            edit.putString("uid", App.getUser(context).getUid());
                            edit.apply();
                            // The redraw goes through the handler, which calls showChapters with
                            // the field assigned just above and stops the refresh spinner.
                            handler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // A failed chapter request shows the offline layout but leaves the refresh
                    // spinner state as it is.
                    hideLoading();
                    showNetworkState(false);
                });
    }

    private void updateDownloadIcon() {
        // Shows the bubble icon while either download manager reports at least one running task.
        if (DownloadTaskManager.getInstance().getDownloadingTasks().size() > 0 || OfflineDownloadManager.getInstance().getDownloadingTasks().size() > 0) {
            downloadIv.setImageResource(R.mipmap.have_paopao);
        } else {
            downloadIv.setImageResource(R.mipmap.class_download);
        }
    }

    private void showTermPopup() {

        TermPopupWindow termPopupWindow = new TermPopupWindow(this,
                MainActivity.homeSelectCourse, titleTv.getText().toString(), popupWidth);
        // The arrow points up while the popup is open, and the dismiss listener turns it back
        // down.
        termPopupWindow.showAsDropDown(titleBarLayout);
        setTitleArrow(true);
        termPopupWindow.setOnDismissListener(() -> {
            setTitleArrow(false);
        });
    }

    public void setTitleArrow(boolean isUp) {
        if (isUp) {
            Drawable drawable = getResources().getDrawable(R.mipmap.tab_icon_pullup);
            // setCompoundDrawables uses the drawable's own bounds, so they must be set first or
            // the icon is not drawn.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleTv.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.tab_icon_pulldown);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleTv.setCompoundDrawables(null, null, drawable, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume: it redraws network state, reloads the module and chapter lists,
        // and refreshes the download icon.
        showNetworkState(NetworkUtils.isNetworkConnected(context));
        onRefresh();
        updateDownloadIcon();
    }

    /**
     * 恢复悬浮按钮
     */
    private void restoreFloatView() {
        // Acts only while the close flag is unset or true and a course is present. Once the user
        // closes the float, this method leaves its visibility unchanged.
        if (prefs.getBoolean("float_btn_chapter_close", true) && !TextUtils.isEmpty(courseId)) {
            // Keys join uid, courseId and the stored term. For example uid 7, course 42, term 2
            // gives "float_btn_chapter_7_422" for the vid and the same key plus "_title" for the
            // title.
            floatChapterTitle = prefs.getString("float_btn_chapter_" + App.getUser(context).getUid() +
                    "_" + courseId + prefs.getString("isBanqi", "1") + "_" + "title", "");
            floatVid = prefs.getString("float_btn_chapter_" + App.getUser(context).getUid() + "_" +
                    courseId + prefs.getString("isBanqi", "1"), "");
            // The float is shown only when both the saved title and the vid are non-empty.
            if (TextUtils.isEmpty(floatChapterTitle) || TextUtils.isEmpty(floatVid)) {
                floatView.setVisibility(View.GONE);
            } else {
                currentChapterTv.setText(floatChapterTitle);
                floatView.setVisibility(View.VISIBLE);
            }
        }
    }


    private void setTermBackground(boolean isTerm) {
        // true sets the "_one" drawable variants on both buttons, and false sets the plain
        // variants. Term "1" is passed as true.
        if (isTerm) {
            rightTv.setBackground(getResources().getDrawable(R.drawable.com_shangqiban_open_one));
            leftTv.setBackground(getResources().getDrawable(R.drawable.com_shangqiban_close_one));
        } else {
            rightTv.setBackground(getResources().getDrawable(R.drawable.com_shangqiban_open));
            leftTv.setBackground(getResources().getDrawable(R.drawable.com_shangqiban_close));
        }

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // 继续学习
            case R.id.continue_study_btn:
                if (NetworkUtils.isNetworkConnected(context)) {
                    // Plays the vid that restoreFloatView read, through the same source lookup as
                    // a bought lesson.
                    loadModuleVideoSource(floatVid);
                } else {
                    showToast(R.string.network_error);
                }
                break;
            //左半学
            case R.id.left_tv:
                // Every entry with term "1" is selected in turn and each sends its own chapter
                // request. The last match stays as selectedBean.
                term = "1";
                setTermBackground(true);

                for (int i = 0; i < classTrem.getList().size(); i++) {
                    if (term.equals(classTrem.getList().get(i).getTerm())) {
                        selectedBean = classTrem.getList().get(i);
                        if (selectedBean != null) {
                            module = selectedBean.getModule();
                        }
                        loadVideoList();
                    }
                }
                break;
            //右半学
            case R.id.right_tv:
                term = "2";
                setTermBackground(false);
                for (int i = 0; i < classTrem.getList().size(); i++) {
                    if (term.equals(classTrem.getList().get(i).getTerm())) {
                        selectedBean = classTrem.getList().get(i);
                        if (selectedBean != null) {
                            module = selectedBean.getModule();
                        }
                        loadVideoList();
                    }
                }
                break;
            case R.id.download_iv:
                NetworkInfo networkInfo = NetworkUtils.getNetworkInfo(context);
                // No active network shows the error and stops here, without counting the tap.
                if (networkInfo == null) {
                    showToast(R.string.network_error);
                    return;
                }
                // Only non-WiFi connections are counted. The first counted tap saves 1 and asks
                // for confirmation; later taps in this instance start the download screen
                // directly.
                if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                    downloadClickCount++;
                    if (downloadClickCount == 1) {
                        prefsEditor = numberPrefs.edit();
                        prefsEditor.putInt("number", downloadClickCount);
                        prefsEditor.apply();
                        showDialog("", "使用2G/3G/4G网络下载内容\n会消耗较多流量，确定要下载么？", "确定",
                                new ConfirmDialog.ButtonClickListener() {
                                    @Override
                                    public void onButtonClick(int id, View v) {
                                        Intent intent = new Intent(context, ChapterClassDowloadActivity.class);
                                        // The download screen receives the current chapters, the
                                        // default course and the selected term entry as JSON.
                                        intent.putExtra("chaptersAndLessons", new Gson().toJson(chaptersAndLessons));
                                        intent.putExtra("course", new Gson().toJson(MainActivity.defaultCourse));
                                        intent.putExtra("classTrembean", new Gson().toJson(selectedBean));
                                        context.startActivity(intent);
                                    }
                                }, "取消", (which, view) -> {
                            hideLoading();

                        });

                    } else {
                        Intent intent = new Intent(context, ChapterClassDowloadActivity.class);
                        intent.putExtra("chaptersAndLessons", new Gson().toJson(chaptersAndLessons));
                        intent.putExtra("course", new Gson().toJson(MainActivity.defaultCourse));
                        intent.putExtra("classTrembean", new Gson().toJson(selectedBean));
                        context.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(context, ChapterClassDowloadActivity.class);
                    intent.putExtra("chaptersAndLessons", new Gson().toJson(chaptersAndLessons));
                    intent.putExtra("course", new Gson().toJson(MainActivity.defaultCourse));
                    intent.putExtra("classTrembean", new Gson().toJson(selectedBean));
                    context.startActivity(intent);
                }
                break;
            // 刷新
            case R.id.no_network_refresh:
                // Retry runs the full cached-or-network decision again, as on first entry.
                loadData();
                break;
            //悬浮按钮关闭
            case R.id.float_btn_close:
                PrefsHelper.PrefsEditor chapterClose = prefs.edit();
                // Saves false so restoreFloatView no longer shows the float for any course.
                chapterClose.putBoolean("float_btn_chapter_close", false);
                chapterClose.apply();
                floatView.setVisibility(View.GONE);
                break;
            case R.id.title_tv:
                // Falls through into default, which only breaks.
                showTermPopup();
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Clearing firstLoad first means a refresh never shows the blocking indicator or calls the
        // offline callback.
        firstLoad = false;
        loadChapterList(courseId);
    }

    private void loadModuleVideoSource(final String vid) {

        // Without a course ID nothing happens and no feedback is shown.
        if (TextUtils.isEmpty(courseId)) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("module", module);
        params.put("courseid", courseId);
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/video/getModuleVideoSource",
                "【班级】根据模块ID获取视频模块视频源", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        int videoSource = 0;

                        Class<?> clazz = null;
                        try {
                            JSONObject data = new JSONObject(response);
                            videoSource = data.optInt("videosource");
                            // videosource 1 opens ViewVideoAct and 3 opens BJYViewVideoAct. Any
                            // other value or an unparsable response leaves clazz null and shows
                            // the unknown-error toast.
                            if (videoSource == 1) {
                                clazz = ViewVideoAct.class;
                            } else if (videoSource == 3) {
                                clazz = BJYViewVideoAct.class;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (clazz == null) {
                            showToast(getString(R.string.unknown_error));
                            return;
                        }
                        Intent intent = new Intent(context, clazz);
                        // The player receives the whole chapter data, the vid as "kpid" and the
                        // module, so it can use the same chapter data and module as this list.
                        intent.putExtra("chaptersAndLessons", new Gson().toJson(chaptersAndLessons));
                        intent.putExtra("kpid", vid);
                        intent.putExtra("module", module);
                        intent.putExtra("title", "章节课");
                        intent.putExtra("isUnit", true);
                        if (!TextUtils.isEmpty(courseId)) {
                            intent.putExtra("courseId", courseId);
                        }
                        context.startActivity(intent);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures get the same unknown-error toast as an unrecognised
                        // video source.
                        showToast(getString(R.string.unknown_error));
                    }
                });

    }
}
