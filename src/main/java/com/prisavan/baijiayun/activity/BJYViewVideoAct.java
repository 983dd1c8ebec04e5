/*
 * Plays a course's videos through the video player SDK and shows a three-page pager (video list,
 * handout, teacher introduction) below the player. On startup the activity reads the launch
 * extras, builds the views and the player, and then requests the course's video list. The parsed
 * tree is stored in sections. Handler message 10 picks the starting entry into kpid and requests
 * its play code. The code response starts playback and posts message 11, which rebuilds the pager
 * pages from sections, kpid and videoData. The selected entry's indexes live in static fields of
 * ViewVideoAct, which other screens share. Two timers run between onResume and onDestroy: one
 * posts message 2 to report the play position, and the other sends a heartbeat.
 */
package com.prisavan.baijiayun.activity;

import download.DownloadHelper;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import util.CryptoUtil;
import util.HttpRequestHelper;
import util.LivePoller;
import util.LiveWatchRecorder;
import util.NetworkUtils;

import dialog.ActionSheet;

import download.CoursewareDownloader;

import settings.AppSettings;

import com.android.volley.VolleyError;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.constant.DownloadType;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.baijiayun.videoplayer.widget.BJYPlayerView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.activities.VideoEvaluationActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.baijiayun.fragment.BJYViewVideoListFragment;
import com.prisavan.baijiayun.view.BJYVideoMediaController;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistThree;
import com.prisavan.bean.VideolistTwo;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.fragments.IntroductionTeachersFragment;
import com.google.gson.Gson;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the media controller's callback interfaces, so the controller calls back into this
 * activity for fullscreen scaling, network changes, downloads, screen lock and sharing.
 */
public class BJYViewVideoAct extends BaseActivity implements View.OnClickListener, BJYVideoMediaController.OnScaleChangeListener, BJYVideoMediaController.NetWorkChangeListener, BJYVideoMediaController.OnDownloadListener, BJYVideoMediaController.OnLockChangeListener, BJYVideoMediaController.ShareListener {
    private boolean isInitialized = false;
    /**
     * isEvaluated becomes true when the server marks the video as evaluated, or once the user
     * answers the evaluate dialog. Together with shouldShowEvaluate, it decides whether back shows
     * that dialog.
     */
    private boolean isEvaluated = false, shouldShowEvaluate = false;
    /**
     * Last position read from the player, in milliseconds. It stays -1 until the first progress
     * tick.
     */
    private long playPosition = -1;

    private BJYPlayerView playerView;
    private IBJYVideoPlayer videoPlayer;
    private BJYVideoMediaController mediaController;

    private String videoId, playToken, shareTitle, shareSubtitle;

    private View bottomLayout;
    private View titleBar;
    public boolean isUnit;
    private TextView videoTabText, handoutTabText, teacherTabText;
    private View videoTabLine, handoutTabLine, teacherTabLine;
    private LinearLayout videoTabLayout, handoutTabLayout, teacherTabLayout;
    private boolean isHomeVideo;
    /**
     * Lets only the first STATE_PREPARED honour the controller's pauseOnPrepared. Later videos in
     * the same activity start playing on their own.
     */
    private boolean isFirstPrepared = true;
    public TextView titleView;
    private String videoTitle;
    private MotionVideoData videoData;
    /**
     * kpid holds the vid of the selected list entry. It is overwritten by the initial selection
     * and by every requestVideoCode call, and the heartbeat and the progress report both send it.
     */
    public String courseId, module, title, typeTitle, kpid, historyTitle, extraTitle;
    private String memberSystemId, isShare;
    private boolean isPushPage, isScreenLocked;
    private LiveWatchRecorder progressReporter;
    private LivePoller heartbeat;
    private VideoPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    /**
     * The course's video tree from the server: first-level sections, each holding second-level
     * items and, for three-level courses, third-level items. The builders replace it only when a
     * non-empty list arrives.
     */
    private ArrayList<VideolistOne> sections = new ArrayList<>();
    private BJYViewVideoListFragment videoListFragment;
    public VideolistTwo selectedTwo;
    public VideolistThree selectedThree;
    private ViewPager viewPager;
    private View videoLayout, statusBackground;

    /**
     * Depth of the video tree, taken from the list response's "grade" field. Only 2 and 3 build or
     * select anything; any other value leaves sections and the selection untouched.
     */
    private int grade = 2;

    /**
     * Fires on the progress reporter's schedule. It only posts message 2, so the player is read
     * and the report is sent in handleMessage rather than inside the timer callback.
     */
    private TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            handler.obtainMessage(2).sendToTarget();
        }
    };
    /**
     * Sends a heartbeat for the current kpid and module. It skips the send until the player exists
     * and a video has been chosen.
     */
    private TimerTask heartbeatTask = new TimerTask() {
        @Override
        public void run() {
            if (videoPlayer != null && !TextUtils.isEmpty(kpid)) {
                heartbeat.sendHeartbeat(kpid, module);
            }
        }
    };

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                if (videoPlayer != null) {
                    playPosition = videoPlayer.getCurrentPosition();
                    if (!TextUtils.isEmpty(kpid) && playPosition > 0) {
                        // The position is sent in whole seconds. For example, 125400 ms is sent as
                        // "125". Positions of 0 or below are not reported.
                        progressReporter.report(kpid, String.valueOf(playPosition / 1000), module, videoTitle, courseId);
                    }
                }
                break;
            case 10:
                if (grade == 2) {
                    selectInitialVideo();
                } else if (grade == 3) {
                    selectInitialVideoThreeLevels();
                }
                // Runs after selection, because requestPlayUrl sends kpid, and selection has just
                // set it to the chosen entry's vid.
                requestPlayUrl();
                break;
            case 11:
                // Only for the chapter-course page title: remembers the video now playing so it
                // can be resumed as history later.
                if (TextUtils.equals("章节课", title)) {
                    AppSettings.getInstance().saveChapterHistory(context, videoData.getTitle(), courseId, kpid);
                }
                // The first response creates the adapter. Later responses keep the adapter but
                // replace its fragments, so each page picks up the new kpid, sections and
                // videoData.
                if (pagerAdapter == null) {
                    pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0);
                } else {
                    pagerAdapter.refreshPages();
                }
                if (grade == 2) {//二级目录
                    videoListFragment.refreshTwoLevelList();
                } else if (grade == 3) {//三级目录
                    videoListFragment.refreshThreeLevelList();
                }
                break;
            case 12:
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole life of the activity, not only while a video is
        // playing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_video_new_bjy);
        //视频播放时，设置为true
        MainActivity.isEnabled = true;
        // The order matters. initViews uses the title read here, and loadVideoList needs courseId
        // and module from the intent.
        readIntent(getIntent());
        initViews();
        initPlayer();
        loadVideoList(module);
        //创建心跳
        heartbeat = new LivePoller(context);
        heartbeat.setTask(heartbeatTask);
        //创建上报进度
        progressReporter = new LiveWatchRecorder(context);
        progressReporter.setPeriod(App.getInstance().progressInterval);
        progressReporter.setTask(progressTask);
    }

    private void readIntent(Intent intent) {
        title = intent.getStringExtra("title");
        typeTitle = intent.getStringExtra("typeTitle");
        // Falls back to the page title when no type title was passed, because the download call
        // needs a non-empty type title.
        if (typeTitle == null || typeTitle.isEmpty()) {
            typeTitle = title;
        }
        module = intent.getStringExtra("module");
        courseId = intent.getStringExtra("courseId");
        historyTitle = intent.getStringExtra("videohistoryTitle");
        isHomeVideo = intent.getBooleanExtra("isHomeVideo", false);
        isUnit = intent.getBooleanExtra("isUnit", false);
        kpid = intent.getStringExtra("kpid");
        memberSystemId = intent.getStringExtra("memberSystemid");
        isPushPage = intent.getBooleanExtra("isPushPage", false);
    }

    @Override
    public void onLayoutPrepared() {
        super.onLayoutPrepared();
    }

    private void initPlayer() {
        //初始化
        videoLayout = findViewById(R.id.fragment_video_layout);
        playerView = findViewById(R.id.activity_new_video_fl);
        mediaController = findViewById(R.id.fragment_video_alivc_controller);

        playerView.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT);
        playerView.setBackgroundResource(R.mipmap.defualt_video_cover_image);
        // The player resumes from the last break point, and its lifecycle is tied to the activity.
        // Looping is disabled both in the builder and again at the end of this method.
        videoPlayer = new VideoPlayerFactory.Builder()
                .setSupportLooping(false)
                .setSupportBackgroundAudio(false)
                .setSupportBreakPointPlay(true, context)
                .setPreferredDefinitions(new ArrayList<VideoDefinition>() {{
                    add(VideoDefinition._1080P);
                    add(VideoDefinition._720P);
                    add(VideoDefinition.SHD);
                    add(VideoDefinition.HD);
                    add(VideoDefinition.SD);
                }})
                .setLifecycle(getLifecycle())
                .build();
        videoPlayer.bindPlayerView(playerView);
        playerView.setRenderType(0);
        mediaController.setOnScaleChangeListener(this);
        mediaController.setShareListener(this);
        mediaController.setNetWorkChangeListener(this);
        mediaController.setOnDownloadListener(this);
        mediaController.setOnLockChangeListener(this);
        // The controller needs the parent layout and the player before bindPlayerListeners runs,
        // because the listeners update its views directly.
        mediaController.setParentLayout(videoLayout);
        mediaController.setPlayer(videoPlayer);
        bindPlayerListeners();
        videoPlayer.supportLooping(false);
    }

    private void bindPlayerListeners() {
        // The player reports whole seconds, while the controller's fields are in milliseconds. For
        // example, 90 s of 600 s sets currentPositionMs=90000 and durationMs=600000. The seek bar
        // itself works in seconds.
        videoPlayer.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int currentTime, int totalTime) {
                mediaController.currentPositionMs = currentTime * 1000;
                mediaController.durationMs = totalTime * 1000;
                mediaController.seekBar.setMax(totalTime);
                mediaController.seekBar.setProgress(currentTime);
                mediaController.currentTimeView.setText(formatTime(currentTime));
                mediaController.totalTimeView.setText(formatTime(totalTime));
            }
        });
        videoPlayer.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus status) {
                switch (status) {
                    case STATE_INITIALIZED:
                        mediaController.controlBar.setVisibility(View.VISIBLE);
                        mediaController.loadingLayout.setVisibility(View.VISIBLE);
                        break;
                    case STATE_PREPARED:
                        // On the first prepare with pauseOnPrepared set, the video is held paused
                        // behind its cover, with playState set to 1. Every other prepare hides the
                        // cover and plays.
                        if (isFirstPrepared && mediaController.pauseOnPrepared) {//非自动播放，默认暂停
                            videoPlayer.pause();
                            mediaController.playState = 1;
                            mediaController.bufferingView.setVisibility(View.GONE);
                            mediaController.showCover();
                            mediaController.loadingLayout.setVisibility(View.GONE);
                        } else {
                            mediaController.bufferingView.setVisibility(View.GONE);
                            mediaController.coverView.setVisibility(View.GONE);
                            mediaController.loadingLayout.setVisibility(View.GONE);
                        }
                        isFirstPrepared = false;
                        break;
                    case STATE_STARTED:
                        mediaController.loadingLayout.setVisibility(View.GONE);
                        mediaController.playButton.setImageResource(R.drawable.zhanshi_icon_pause);
                        break;
                    case STATE_PAUSED:
                        mediaController.playButton.setImageResource(R.mipmap.zhanshi_icon_play);
                        break;
                    // With looping off, the end of playback pauses the player, resets the
                    // controller's play state to 0 and hides the control bar.
                    case STATE_PLAYBACK_COMPLETED:
                        videoPlayer.pause();
                        mediaController.updatePlayState(0);
                        mediaController.controlBar.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    @Override
    public void setControlsVisible(boolean visible) {
        if (visible) {
            titleBar.setVisibility(View.GONE);
            statusBackground.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            statusBackground.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onControlsToggled(boolean visible) {
    }

    /**
     * 加载在线视频
     */
    private void playOnlineVideo(String vid, String token) {
        // Nothing is played unless both the vid and the token are present. The vid must be a
        // decimal number, because Long.parseLong throws on anything else.
        if (!TextUtils.isEmpty(vid) && !TextUtils.isEmpty(token)) {
            videoPlayer.setupOnlineVideoWithId(Long.parseLong(vid), token);
        }
    }

    private void initViews() {
        // The fragment order sets the page positions: 0 is the list, 1 the handout, 2 the teacher
        // page. onPageSelected, onClick and getItem all rely on these same indexes.
        fragments = new ArrayList<>();

        videoListFragment = new BJYViewVideoListFragment();
        fragments.add(videoListFragment);//视频列表
        fragments.add(new HandOutFragment());//讲义
        fragments.add(new IntroductionTeachersFragment());//讲师简介

        bottomLayout = findViewById(R.id.act_bjy_video_bottom_layout);
        statusBackground = findViewById(R.id.statu_background);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        findViewById(R.id.act_tv_back).setOnClickListener(this);
        titleView = findViewById(R.id.title_bar_name);
        titleView.setText(title);
        videoTabLayout = findViewById(R.id.shiping_ll);
        handoutTabLayout = findViewById(R.id.jiangyi_ll);
        teacherTabLayout = findViewById(R.id.teacher_ll);
        videoTabText = findViewById(R.id.shiping_tv);
        handoutTabText = findViewById(R.id.jiangyi_Tv);
        teacherTabText = findViewById(R.id.teacher_Tv);
        videoTabLine = findViewById(R.id.lineforbuypre1s);
        handoutTabLine = findViewById(R.id.lineforbuypre2s);
        teacherTabLine = findViewById(R.id.lineforbuypre3s);
        videoTabLayout.setOnClickListener(this);
        handoutTabLayout.setOnClickListener(this);
        teacherTabLayout.setOnClickListener(this);
        viewPager = findViewById(R.id.id_view_pager);
        // A limit of size minus one (2 here) keeps all three pages alive, so switching tabs never
        // recreates them.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setCurrentItem(1);
        // Keeps the tab highlight in step when the user swipes between pages instead of tapping a
        // tab.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                /**
                 * position  代表子页面第几个tab  0 为 第一个tab 1为第二个tab
                 */
                switch (position) {
                    case 0:
                        selectVideoTab();
                        break;
                    case 1:
                        selectHandoutTab();
                        break;
                    case 2:
                        selectTeacherTab();
                        break;
                }
            }
        });
    }

    public void loadVideoList(String vtype) {
        // Returns before any request when the course or the type is missing, so no list is loaded
        // and no video is selected.
        if (courseId == null || vtype == null) {
            return;
        }
        String url = App.baseUrl + "/video/getvideolist";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("courseid", courseId);
        params.put("type", vtype);
        params.put("ip", NetworkUtils.getIpAddress());
        params.put("from", "androidapp");
        showLoading(false);
        // parseVideoList handles the response and onReloadError handles failure. On success, the
        // chain continues through message 10.
        HttpRequestHelper.request(context, requestTag, url, "【动态视频】获取视频列表",
                params, response -> parseVideoList(response), error -> onReloadError(error));
    }

    private void parseVideoList(String response) {
        // On errcode 0, also records the member-system id and share flag from the response, which
        // are later used by the buy flow and the list page.
        dismissLoading();
        try {
            JSONObject jsonObj = new JSONObject(response);
            int errcode = jsonObj.optInt("errcode");
            switch (errcode) {
                case 0:
                    memberSystemId = jsonObj.optString("memberSysId");
                    isShare = jsonObj.optString("isshare");
                    grade = jsonObj.optInt("grade");
                    if (jsonObj.has("list")) {
                        JSONArray jsonArray = jsonObj.optJSONArray("list");
                        if (grade == 2) {
                            buildSections(jsonArray);
                        } else if (grade == 3) {
                            buildSectionsWithExpand(jsonArray);
                        }
                    }
                    break;
                default:
                    // A non-zero errcode returns without posting message 10, so no video is
                    // selected or requested and the player stays empty.
                    return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also reached after a JSONException, in which case the selection runs on whatever
        // sections held before.
        handler.sendEmptyMessage(10);
    }

    private void onReloadError(VolleyError error) {
        dismissLoading();
        showToast(R.string.network_error);
    }

    public void reloadVideoList() {
        // Sends the same request as loadVideoList, but its result only rebuilds the tree and
        // refreshes the pages. It neither selects nor requests a video, and it leaves
        // memberSystemId and isShare unchanged.
        if (courseId == null || module == null) {
            return;
        }
        String url = App.baseUrl + "/video/getvideolist";
        HashMap<String, String> params = new HashMap<>();
        params.put("courseid", courseId);
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        params.put("type", module);
        params.put("ip", NetworkUtils.getIpAddress());
        params.put("from", "androidapp");
        showLoading(false);
        HttpRequestHelper.request(context, requestTag, url, "【动态视频】获取视频列表",
                params, response -> parseReloadedList(response),
                error -> onLoadError(error));
    }

    private void parseReloadedList(String response) {
        dismissLoading();
        try {
            JSONObject jsonObj = new JSONObject(response);
            int errcode = jsonObj.optInt("errcode");
            switch (errcode) {
                case 0:
                    grade = jsonObj.optInt("grade");
                    if (jsonObj.has("list")) {
                        JSONArray jsonArray = jsonObj.optJSONArray("list");
                        if (grade == 2) {
                            buildSections(jsonArray);
                        } else if (grade == 3) {
                            buildSectionsWithExpand(jsonArray);
                        }
                    }
                    break;
                default:
                    return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without an adapter (the first video has not arrived yet), the new tree is picked up
        // later when message 11 creates one.
        if (pagerAdapter != null) {
            pagerAdapter.refreshPages();
        }
    }

    private void onLoadError(VolleyError error) {
        dismissLoading();
        showToast(R.string.network_error);
    }

    /**
     * 二级目录构建
     */
    private void buildSections(JSONArray jsonArray) {
        // An empty or missing list returns before clearing, so the previous tree stays in place.
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }
        sections.clear();
        for (int i = 0; i < jsonArray.length(); ++i) {
            //一级
            JSONObject jsonobj = jsonArray.optJSONObject(i);
            VideolistOne everyOne = new VideolistOne();
            everyOne.setOne(jsonobj.optString("one"));
            //二级
            JSONArray jsonArray1 = jsonobj.optJSONArray("onelist");
            ArrayList<VideolistTwo> videolistTwos = new ArrayList<>();
            if (jsonArray1 != null && jsonArray1.length() != 0) {
                for (int j = 0; j < jsonArray1.length(); ++j) {
                    JSONObject jsonobj1 = jsonArray1.optJSONObject(j);
                    // Each second-level object is mapped field by field to VideolistTwo with Gson.
                    // A fresh Gson is created per item.
                    videolistTwos.add(new Gson().fromJson(jsonobj1.toString(), VideolistTwo.class));
                }
                // The child list is set only when it is non-empty, so getOnelist() can return
                // null. selectInitialVideo checks for that.
                everyOne.setOnelist(videolistTwos);
            }

            sections.add(everyOne);
        }
    }

    /**
     * 三级目录构建
     */
    private void buildSectionsWithExpand(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }
        sections.clear();
        for (int i = 0; i < jsonArray.length(); ++i) {
            //一级
            JSONObject jsonobj = jsonArray.optJSONObject(i);
            VideolistOne everyOne = new VideolistOne();
            everyOne.setOne(jsonobj.optString("one"));
            //二级
            JSONArray jsonArray1 = jsonobj.optJSONArray("onelist");
            ArrayList<VideolistTwo> videolistTwos = new ArrayList<>();
            if (jsonArray1 != null && jsonArray1.length() != 0) {
                for (int j = 0; j < jsonArray1.length(); ++j) {
                    JSONObject jsonobj1 = jsonArray1.optJSONObject(j);
                    VideolistTwo twoLevelItem = new VideolistTwo();
                    twoLevelItem.setTwo(jsonobj1.optString("two"));

                    //如果是第一个的话设置展开
                    if (i == 0 && j == 0) {
                        twoLevelItem.setExpland(true);
                    }

                    //三级目录
                    JSONArray jsonArray2 = jsonobj1.optJSONArray("twolist");
                    ArrayList<VideolistThree> videolistTwos3 = new ArrayList<>();
                    if (jsonArray2 != null && jsonArray2.length() != 0) {
                        for (int k = 0; k < jsonArray2.length(); ++k) {
                            JSONObject jsonobj2 = jsonArray2.optJSONObject(k);
                            // Third-level objects are mapped with Gson. The second-level wrapper
                            // is filled by hand because only its "two" title and its "twolist" are
                            // read.
                            VideolistThree each = new Gson().fromJson(jsonobj2.toString(), VideolistThree.class);

                            //如果是第一个的话设置为选中
                            if (i == 0 && j == 0 && k == 0) {
                                each.setIscheck(true);
                            }

                            videolistTwos3.add(each);
                        }
                        twoLevelItem.setTwolist(videolistTwos3);
                    }
                    videolistTwos.add(twoLevelItem);
                }
                everyOne.setOnelist(videolistTwos);
            }
            sections.add(everyOne);
        }
    }

    /**
     * Finds the starting entry: by kpid when one was passed, otherwise by the history title. The
     * loops do not stop at a match, so the last match wins. For example, with kpid matching the
     * item at section 1, position 2, the indexes become 1 and 2.
     */
    private void selectInitialVideo() {
        if (sections == null) {
            return;
        }
        for (int i = 0; i < sections.size(); ++i) {//一级目录
            if (sections.get(i).getOnelist() != null) {
                for (int j = 0; j < sections.get(i).getOnelist().size(); ++j) {//二级目录
                    VideolistTwo two = sections.get(i).getOnelist().get(j);
                    if (!TextUtils.isEmpty(kpid)) {
                        if (TextUtils.equals(kpid, two.getVid())) {
                            ViewVideoAct.videoOneIndex = i;
                            ViewVideoAct.videoTwoIndex = j;
                        }
                    } else if (!TextUtils.isEmpty(historyTitle)) {
                        if (TextUtils.equals(two.getTitle(), historyTitle)) {
                            ViewVideoAct.videoOneIndex = i;
                            ViewVideoAct.videoTwoIndex = j;
                        }
                    }
                }
            }
        }
        // The indexes are static on ViewVideoAct, so they can be stale from another course. When
        // they fall out of range or point at a section with no children they are reset to the
        // first entry; if the first section has no children either, nothing is selected.
        if (sections.size() > 0) {
            try {
                selectedTwo = sections.get(ViewVideoAct.videoOneIndex).getOnelist().get(ViewVideoAct.videoTwoIndex);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                ViewVideoAct.videoOneIndex = 0;
                ViewVideoAct.videoTwoIndex = 0;
                if (sections.get(0).getOnelist() == null) {
                    return;
                }
                selectedTwo = sections.get(ViewVideoAct.videoOneIndex).getOnelist().get(ViewVideoAct.videoTwoIndex);
            }
            // kpid is replaced by the selected entry's vid. When kpid was empty and the history
            // title matched, this is how a vid is obtained for requestPlayUrl.
            kpid = selectedTwo.getVid();
            sections.get(ViewVideoAct.videoOneIndex).getOnelist().get(ViewVideoAct.videoTwoIndex).setIscheck(true);
        }
    }

    /**
     * Same search as selectInitialVideo, one level deeper, setting three indexes.
     */
    private void selectInitialVideoThreeLevels() {
        if (sections == null) {
            return;
        }
        for (int i = 0; i < sections.size(); ++i) {//一级目录
            if (sections.get(i).getOnelist() != null) {
                for (int j = 0; j < sections.get(i).getOnelist().size(); ++j) {//二级目录
                    if (sections.get(i).getOnelist().get(j).getTwolist() != null) {//三级目录
                        for (int k = 0; k < sections.get(i).getOnelist().get(j).getTwolist().size(); ++k) {
                            VideolistThree three = sections.get(i).getOnelist().get(j).getTwolist().get(k);
                            if (!TextUtils.isEmpty(kpid)) {
                                if (TextUtils.equals(kpid, three.getVid())) {
                                    ViewVideoAct.videoOneIndex = i;
                                    ViewVideoAct.videoTwoIndex = j;
                                    ViewVideoAct.videoThreeIndex = k;
                                }
                            } else if (!TextUtils.isEmpty(historyTitle)) {
                                if (TextUtils.equals(three.getTitle(), historyTitle)) {
                                    ViewVideoAct.videoOneIndex = i;
                                    ViewVideoAct.videoTwoIndex = j;
                                    ViewVideoAct.videoThreeIndex = k;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (sections.size() > 0) {
            try {
                selectedThree = sections.get(ViewVideoAct.videoOneIndex).getOnelist().get(ViewVideoAct.videoTwoIndex).getTwolist().get(ViewVideoAct.videoThreeIndex);
            } catch (IndexOutOfBoundsException e) {
                ViewVideoAct.videoOneIndex = 0;
                ViewVideoAct.videoTwoIndex = 0;
                ViewVideoAct.videoThreeIndex = 0;
                selectedThree = sections.get(ViewVideoAct.videoOneIndex).getOnelist().get(ViewVideoAct.videoTwoIndex).getTwolist().get(ViewVideoAct.videoThreeIndex);
            }
            kpid = selectedThree.getVid();
            // Expands the second-level group that holds the selected video, so the list shows it
            // open.
            sections.get(ViewVideoAct.videoOneIndex).getOnelist().get(ViewVideoAct.videoTwoIndex).setExpland(true);
        }
    }

    /**
     * 请求视频播放地址
     */
    private void requestPlayUrl() {
        requestPlayUrlWith(true);
    }

    private void requestPlayUrlWith(boolean dismissLoading) {
        requestVideoCode(courseId, module, kpid, dismissLoading);
    }

    /**
     * Public so that other classes can switch videos. It stores the vid as kpid first, so the next
     * heartbeat and progress report refer to the new video.
     */
    public void requestVideoCode(String courseId, String type, String vid, boolean dismissLoading) {
        this.kpid = vid;
        String url = App.baseUrl + "/video/getvideocode";
        String title = "【动态视频】获取视频地址";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("courseid", courseId);
        params.put("type", type);
        // For push pages, the vid is sent wrapped in a small JSON object with an empty date and
        // encrypted. Otherwise it is sent in plain form.
        if (isPushPage) {
            params.put("vid", CryptoUtil.encrypt("{\"vid\":\"" + vid + "\",\"date\":\"\"}", "VID_ENCRYPT_KEY"));
        } else {
            params.put("vid", vid);
        }
        params.put("ip", NetworkUtils.getIpAddress());
        params.put("definition", "ld");
        params.put("market", App.market);
        // Action id 775 tags this request, and onJsonSuccess and onJsonError only handle results
        // carrying that id.
        requestJson(url, title, params, 775, dismissLoading, true);

    }

    @Override
    protected void onJsonSuccess(JSONObject jsonObject, int actionId) {
        if (actionId == 775) {
            videoData = new Gson().fromJson(jsonObject.toString(), MotionVideoData.class);
            JSONObject ja = null;
            try {
                // The "parameters" field is itself a JSON string holding the player's vid and
                // token. If it fails to parse, playback is skipped, but the pages still refresh
                // below.
                ja = new JSONObject(jsonObject.optString("parameters").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (ja != null) {
                videoId = ja.optString("vid");
                playToken = ja.optString("token");
                mediaController.setTitle(videoData.getTitle());
                mediaController.setVodId(videoId);
                playOnlineVideo(videoId, playToken);
            }
            if (videoData != null) {
                // A value of "1" means the video already has an evaluation, so back will never
                // offer the evaluate dialog.
                if ("1".equals(videoData.getIsEvaluation())) {
                    isEvaluated = true;
                }
                videoTitle = videoData.getTitle();
                mediaController.setVideocover(videoData.getCover());
                // Posted only after videoData is set, because message 11 rebuilds the pages that
                // read videoData.
                handler.sendEmptyMessage(11);
            } else {
                showMessage(R.string.unknown_error);
            }
        }
    }

    @Override
    protected void onJsonError(int actionId, int errcode, String errtext) {
        if (actionId == 775) {
            if (errcode == 40036) {
                showAlertDialog(null, "您尚未购买，无法学习本视频内容", "去购买", (arg0, arg1) -> onBuyClick(arg0, arg1)
                        , "返 回", (arg0, arg1) -> onExitClick(arg0, arg1), true);
            } else if (errcode == 10003) {
                showAlertDialog(null, "您还未签署相关协议，\n请签署后再来学习。", "去签署", (arg0, arg1) -> onSignClick(arg0, arg1)
                        , "返 回", (arg0, arg1) -> onCloseClick(arg0, arg1), true);
            }
        }
    }

    /**
     * Sends the user to a purchase screen that depends on how the video was opened: service
     * selection for home videos, commodity details for unit videos, otherwise the VIP course list.
     */
    private void onBuyClick(int arg0, View arg1) {
        if (isHomeVideo) {
            Intent intent = new Intent(this, SelectServicesActivity.class);
            intent.putExtra("memberSystemid", memberSystemId);
            intent.putExtra("IsIL_Transfer", true);
            intent.putExtra("courseId", courseId);
            intent.putExtra("module", module);
            startActivity(intent);
        } else if (isUnit) {
            Intent intent = new Intent(context, CommodityDetailsActivity.class);
            intent.putExtra("id", memberSystemId);
            intent.putExtra("courseId", courseId);
            startActivity(intent);
        } else {
            context.startActivity(new Intent(context, VIPCoursesActivity.class));
        }
    }

    private void onExitClick(int arg0, View arg1) {
        finish();
    }

    private void onSignClick(int arg0, View arg1) {
        context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                .putExtra("courseId", courseId).putExtra("from", false));
    }

    private void onCloseClick(int arg0, View arg1) {
        this.finish();
    }


    /**
     * The three tab methods each give one tab the theme colour and its underline, and reset the
     * other two to the plain colour.
     */
    private void selectVideoTab() {
        videoTabText.setTextColor(getResources().getColor(R.color.theme_bar_title));
        handoutTabText.setTextColor(getResources().getColor(R.color.g333333));
        teacherTabText.setTextColor(getResources().getColor(R.color.g333333));
        videoTabLine.setVisibility(View.VISIBLE);
        handoutTabLine.setVisibility(View.GONE);
        teacherTabLine.setVisibility(View.GONE);
    }

    private void selectHandoutTab() {
        handoutTabText.setTextColor(getResources().getColor(R.color.theme_bar_title));
        videoTabText.setTextColor(getResources().getColor(R.color.g333333));
        teacherTabText.setTextColor(getResources().getColor(R.color.g333333));
        videoTabLine.setVisibility(View.GONE);
        handoutTabLine.setVisibility(View.VISIBLE);
        teacherTabLine.setVisibility(View.GONE);
    }

    private void selectTeacherTab() {
        teacherTabText.setTextColor(getResources().getColor(R.color.theme_bar_title));
        videoTabText.setTextColor(getResources().getColor(R.color.g333333));
        handoutTabText.setTextColor(getResources().getColor(R.color.g333333));
        videoTabLine.setVisibility(View.GONE);
        handoutTabLine.setVisibility(View.GONE);
        teacherTabLine.setVisibility(View.VISIBLE);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Tapping a tab moves the pager and sets the highlight directly. The pager's
        // onPageSelected then applies the same highlight again.
        switch (v.getId()) {
            case R.id.act_tv_back:
                onBackPressed();
                break;
            case R.id.shiping_ll:
                viewPager.setCurrentItem(0);
                selectVideoTab();
                break;
            case R.id.jiangyi_ll:
                viewPager.setCurrentItem(1);
                selectHandoutTab();
                break;
            case R.id.teacher_ll:
                viewPager.setCurrentItem(2);
                selectTeacherTab();
                break;
        }
    }

    public String getVideoTitle() {
        // Returns null rather than an empty string, so the download calls get null when no title
        // has arrived.
        if (!TextUtils.isEmpty(videoTitle)) {
            return videoTitle;
        }
        return null;
    }

    @Override
    public void onResume() {
        // Starts both timers only if they are not already running, so returning to the activity
        // does not start a second copy.
        super.onResume();
        if (heartbeat != null && !heartbeat.isRunning()) {
            heartbeat.setRunning(true);
        }
        if (progressReporter != null && !progressReporter.isRunning()) {
            progressReporter.setRunning(true);
        }
        // Reloads the list whenever the app settings report that a reload is needed.
        if (AppSettings.getInstance().needsReload(context)) {
            loadVideoList(module);
        }
        if (isUnit) {
            // After a purchase made from a unit video, refreshes the list once and clears the
            // shared flag so the next resume does not reload again.
            if (SelectServicesActivity.paymentFinished) {
                reloadVideoList();
                SelectServicesActivity.paymentFinished = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the timers first and then drops pending messages, so no queued 2, 10 or 11 runs
        // against the player after release() below.
        super.onDestroy();
        if (heartbeat != null) {
            heartbeat.stop();
        }
        if (progressReporter != null) {
            progressReporter.stop();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    public void onBackPressed() {
        if (isScreenLocked) {//屏幕被锁定，禁止返回

        } else if (videoPlayer != null && mediaController.isFullscreen()) {
            mediaController.setFullscreen(false);
        } else if (!isEvaluated && shouldShowEvaluate) {
            showEvaluateDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds a centred, full-width dialog with a transparent background. The two buttons either
     * leave or go to the evaluation screen.
     */
    private void showEvaluateDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        final View content = LayoutInflater.from(this).inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);


        content.findViewById(R.id.sevaluate_leave).setOnClickListener(view -> onLeaveEvaluate(dialog, view));
        content.findViewById(R.id.evaluate_evaluate).setOnClickListener(view -> onEvaluate(dialog, view));
        dialog.setContentView(content);
        dialog.show();
    }

    private void onLeaveEvaluate(Dialog dialog, View view) {
        // Setting isEvaluated first makes the onBackPressed call below skip the evaluate branch
        // and close the activity, instead of showing the dialog again.
        isEvaluated = true;
        onBackPressed();
        dialog.dismiss();
    }

    private void onEvaluate(Dialog dialog, View view) {
        // Opens the evaluation screen for the current module and video. isEvaluated is set first
        // so the following back closes this activity.
        isEvaluated = true;
        Intent intent = new Intent(this, VideoEvaluationActivity.class);
        intent.putExtra("module", module);
        intent.putExtra("videoid", kpid);
        startActivity(intent);
        onBackPressed();
        dialog.dismiss();
    }

    @Override
    public void showDownloadDialog(boolean isDownloadBtn) {
        // Does nothing until a play-code response has set videoData. The sheet needs the video's
        // courseware id and URL.
        if (videoData == null) {
            return;
        }
        new ActionSheet(this, new ActionSheet.ActionListener() {
            @Override
            public void onDownloadVideo() {
                if (!videoId.isEmpty()) {
                    // Passes both the list id (kpid) and the player's vid and token. The download
                    // status shown in the sheet is looked up by kpid.
                    DownloadHelper.startDownload(true, (BaseActivity) context, isDownloadBtn, kpid, videoId, playToken, getVideoTitle(), title, module, typeTitle, true, false, DownloadType.Video);
                } else {
                    showToastText("视频ID为空，无法下载");
                }
            }

            @Override
            public void onDownloadCourseware() {
                // The courseware is identified by the video's courseware URL and its list id. Its
                // status is looked up by that list id in the show() call below.
                if (videoData != null) {
                    String kejianUrl = videoData.getKejianurl();
                    String videoListsId = videoData.getVideoListsId();
                    CoursewareDownloader.download(((BaseActivity) context), kejianUrl, getVideoTitle(), videoListsId, getVideoTitle(), true);
                }
            }
        }).show(DownloadHelper.getDownloadStatus(context, kpid, false), CoursewareDownloader.getDownloadStatus(context, videoData.getVideoListsId(), false), getVideoTitle());
    }

    @Override
    public String[] getShareTexts() {
        loadShareTexts();
        // The array order is title, subtitle, then a fixed description line.
        return new String[]{shareTitle, shareSubtitle, "题海书院致力于用人工智能让考试变得更简单，我在这里刷题通过了考试"};
    }

    /**
     * Turns seconds into zero-padded hh:mm:ss. For example, 3725 gives 01:02:05. Hours are not
     * wrapped, so 360000 gives 100:00:00.
     */
    private String formatTime(int timeSeconds) {
        String hh = String.format("%02d", timeSeconds / 3600);
        String mm = String.format("%02d", (timeSeconds % 3600) / 60);
        String ss = String.format("%02d", timeSeconds % 60);
        return hh + ":" + mm + ":" + ss;
    }

    @Override
    public void setScreenLocked(boolean isLocked) {
        // While locked, onBackPressed ignores the back key.
        isScreenLocked = isLocked;
    }

    private void loadShareTexts() {
    }

    /**
     * Hands out the fragments held in the activity's list and passes each one its arguments.
     * Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged makes the pager
     * ask getItem for fresh fragments.
     */
    class VideoPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager host;

        public VideoPagerAdapter(FragmentManager f) {
            super(f);
            this.host = f;
        }

        @Override
        public Fragment getItem(int i) {
            Bundle bundle = new Bundle();
            if (i == 0) {
                bundle.putString("kpid", kpid);
                bundle.putString("module", module);
                bundle.putBoolean("isExpand", true);
                // The whole tree travels in the arguments as a Serializable, so the list page
                // reads the same sections that were built here.
                bundle.putSerializable("beanlist", sections);
                bundle.putString("videohistoryTitle", historyTitle);
                // The depth is stored under the key "gradle", so the list page must read it under
                // that same key.
                bundle.putInt("gradle", grade);
                bundle.putString("isshare", isShare);
                bundle.putString("courseId", courseId);
                bundle.putString("module", module);
                if (isPushPage) {
                    bundle.putBoolean("isPushPage", true);
                }
                //将数据绑定在fragment上
                fragments.get(i).setArguments(bundle);
            } else if (i == 1) {
                if (videoData != null) {
                    bundle.putString("motionVideoData", new Gson().toJson(videoData));
                    bundle.putString("title", videoData.getTitle());
                    bundle.putString("kejianurl", videoData.getKejianurl());
                }
                bundle.putString("kpid", kpid);

                //将数据绑定在fragment上
                fragments.get(i).setArguments(bundle);
            } else if (i == 2) {
                bundle.putString("motionVideoData", new Gson().toJson(videoData));

                //将数据绑定在fragment上
                fragments.get(i).setArguments(bundle);
            }
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void refreshPages() {
            // Removes every fragment the manager currently holds and creates new page fragments,
            // because a fragment that has already been added cannot take new arguments.
            List<Fragment> fs = host.getFragments();
            FragmentTransaction ft = host.beginTransaction();
            for (Fragment f : fs) {
                ft.remove(f);
            }
            // commitNow finishes the removal synchronously, so the old fragments are gone before
            // the pager asks for new ones.
            ft.commitNow();
            fragments.clear();
            videoListFragment = new BJYViewVideoListFragment();
            fragments.add(videoListFragment);
            fragments.add(new HandOutFragment());
            fragments.add(new IntroductionTeachersFragment());
            // With POSITION_NONE, this drops every current page, and getItem builds new ones from
            // the current kpid, sections and videoData.
            pagerAdapter.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
