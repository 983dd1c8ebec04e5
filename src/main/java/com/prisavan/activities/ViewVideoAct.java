/*
 * Runs a course video page. It fetches a chapter tree of videos, picks the one to play, asks the
 * server for its play address and hands that to the player, while three tabs show the list, the
 * handout and the teacher. Control moves through handler messages: a list response posts 10, which
 * finds the current video in the two- or three-level tree and requests its address, and a
 * successful address response posts 11, which saves history and builds or rebuilds the tab pager.
 * When a video ends, a delayed step moves to the next entry in the tree. While the activity lives,
 * two timer clients sync the playing video and record its position.
 */
package com.prisavan.activities;

import download.CoursewareDownloader;
import download.VideoDownloader;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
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

import dialog.ActionSheet;

import settings.AppSettings;

import util.CryptoUtil;
import util.HttpRequestHelper;
import util.LoginChecker;
import util.NetworkUtils;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistThree;
import com.prisavan.bean.VideolistTwo;
import com.prisavan.exoplayer.BaseVideoActivity;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationDetector;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.fragments.IntroductionTeachersFragment;
import com.prisavan.fragments.ViewVideoListFragment;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video playback page with two-level or three-level chapter video lists,
 * plus video list, handout and teacher tabs.
 */
public class ViewVideoAct extends BaseVideoActivity implements View.OnClickListener, ExoVideoView.PlayerListener {

    /**
     * Request code passed to postRequest for the play-address call. onVideoCodeResponse and
     * onRequestError act only when a request comes back with this value, so any other request
     * reaching those callbacks is ignored here.
     */
    private static final int REQUEST_CODE = 775;

    // --- UI ---
    private ExoVideoView videoPlayer;
    private View statusBarView;
    private RelativeLayout titleBarLayout;
    public TextView titleBarName;

    // --- Data and state ---
    public String courseId;
    public String module;
    public String title;
    /**
     * Id of the video being played. It starts as the "kpid" extra, is replaced by the located or
     * auto-advanced video, and keys the sync, record, download and evaluation calls.
     */
    public String currentVid;
    /**
     * Lookup key used only when currentVid is empty. Auto-play overwrites it with the title of the
     * new video.
     */
    public String videoHistoryTitle;
    private String currentTitle;
    /**
     * Set when the address response carries evaluation flag "1" or when either button of the
     * evaluation dialog is pressed. This class never sets it back to false. Together with
     * hasPlayed it decides whether back opens the evaluation dialog.
     */
    private boolean isEvaluated = false;
    /**
     * Turns true the first time the player reports PLAYING and stays true for the life of the
     * page.
     */
    private boolean hasPlayed = false;
    /**
     * Mirrors whether the player is in PLAYING state. Both timer paths skip their work while it is
     * false.
     */
    public boolean playing = false;
    /**
     * Last player position read by message 2, in milliseconds. It stays -1 until the first tick.
     */
    private long playPosition = -1;
    private ArrayList<VideolistOne> chapterList = new ArrayList<>();
    /**
     * Depth of the chapter tree taken from the list response. Only 2 and 3 lead to parsing,
     * locating and auto-play. optInt yields 0 for a missing "grade", which skips all three.
     */
    private int grade = 2;
    /**
     * Chooses the commodity page in restart and, in onResume, lets a finished payment trigger
     * reloadVideoList.
     */
    public boolean isUnit;
    private String isShare;

    // --- Secondary data for auto-play and index tracking ---
    public VideolistTwo currentTwo;
    public VideolistThree currentThree;
    /**
     * Position of the current video in chapterList as chapter, section and lesson. They are public
     * static, so they outlive this instance. When a lookup finds no match, the old values are what
     * the fallback check tests.
     */
    public static int currentOneIndex, currentTwoIndex, currentThreeIndex;
    /**
     * Cursor that auto-play advances and then copies into the current indices. The locate methods
     * in this class do not write it, so auto-play starts from whatever values it holds.
     */
    public static int videoOneIndex, videoTwoIndex, videoThreeIndex;
    /**
     * Cover of the video that auto-play moved to.
     */
    public String courseBackground;
    private boolean isHomeVideo;
    /**
     * First taken from the extras, then replaced by "memberSysId" from the first list response (an
     * empty string if that key is absent). restart passes it to the purchase pages.
     */
    private String memberSystemid;

    /**
     * When true, the address request sends the video id encrypted and the list fragment gets an
     * isPushPage flag.
     */
    private boolean isPushPage;

    // --- UI and fragments ---
    private LinearLayout shipingll, jiangyill, teacherll;
    private TextView shipingtv, jiangyitv, teachertv;
    private View lineforbuypre1s, lineforbuypre2s, lineforbuypre3s;
    private ViewPager viewPager;
    /**
     * Backing list for the pager in the fixed order list, handout, teacher. The index equals the
     * tab position used by the page listener and onClick.
     */
    private List<Fragment> fragments;
    /**
     * Kept in its own field because auto-play reads its threeLevelAdapter and message 11 calls its
     * check-update methods. refreshFragments swaps in a new instance.
     */
    private ViewVideoListFragment videoListFragment;
    /**
     * Stays null until the first play address loads. Message 11 then creates it, so the tabs are
     * first built with the loaded video data.
     */
    private TabPagerAdapter tabAdapter;

    // --- Auto-play state ---
    private MotionVideoData motionVideoData = null;
    /** Whether a video switch is in progress; used to avoid conflicts with auto-play. */
    private boolean isSwitching = false;

    // --- Playback progress clients ---
    private util.LivePoller videoSyncer;
    /**
     * Both clients get their TimerTask in onCreate. onResume restarts them and onDestroy stops
     * them.
     */
    private util.LiveWatchRecorder playRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before initViews because initViews puts the title extra on the title
        // bar. Views exist before loadVideoList because its response path ends in videoPlayer
        // calls.
        super.onCreate(savedInstanceState);
        MainActivity.isEnabled = true;
        setContentView(R.layout.act_video_new);
        readIntentExtras(getIntent());
        initViews();
        // With a missing courseId or module extra, nothing is fetched, message 10 is never posted
        // and nothing plays.
        loadVideoList(module);

        // Timer-driven clients for syncing and recording playback progress.
        videoSyncer = new util.LivePoller(context);
        videoSyncer.schedule(syncVideo);
        playRecord = new util.LiveWatchRecorder(context);
        // The recording period comes from the App instance, while the sync client keeps its own
        // default schedule.
        playRecord.setPeriod(App.getInstance().recordPeriod);
        playRecord.schedule(updateCurPos);
    }

    /** Reads launch parameters from the Intent (including kpid, module, courseId, etc.). */
    private void readIntentExtras(Intent intent) {
        // Missing extras leave the strings null and the booleans false.
        isPushPage = intent.getBooleanExtra("isPushPage", false);
        currentVid = intent.getStringExtra("kpid");
        this.title = intent.getStringExtra("title");
        module = intent.getStringExtra("module");
        courseId = intent.getStringExtra("courseId");
        videoHistoryTitle = intent.getStringExtra("videohistoryTitle");
        isHomeVideo = intent.getBooleanExtra("isHomeVideo", false);
        isUnit = intent.getBooleanExtra("isUnit", false);
        memberSystemid = intent.getStringExtra("memberSystemid");
    }

    /** Initialize all UI views and event listeners. */
    private void initViews() {
        // Fragments are added in tab order, list at 0, handout at 1, teacher at 2, matching the
        // switch cases below.
        fragments = new ArrayList<>();
        videoListFragment = new ViewVideoListFragment();
        fragments.add(videoListFragment);
        fragments.add(new HandOutFragment());
        fragments.add(new IntroductionTeachersFragment());

        statusBarView = findViewById(R.id.statu_background);
        titleBarLayout = (RelativeLayout) findViewById(R.id.title_bar);
        findViewById(R.id.act_tv_back).setOnClickListener(this);
        titleBarName = (TextView) findViewById(R.id.title_bar_name);
        titleBarName.setText(this.title);

        videoPlayer = (ExoVideoView) findViewById(R.id.exo_video_player);
        videoPlayer.setPlayerListener(this);
        // Hint shown over the finished video. It tells the user that the next video will start
        // automatically, which onPlaybackStateChanged does after a delay.
        videoPlayer.setCompletionHint("视频已播放完成，点击重新播放\n即将自动进入下一个视频");

        shipingll = (LinearLayout) findViewById(R.id.shiping_ll);
        jiangyill = (LinearLayout) findViewById(R.id.jiangyi_ll);
        teacherll = (LinearLayout) findViewById(R.id.teacher_ll);
        shipingtv = (TextView) findViewById(R.id.shiping_tv);
        jiangyitv = (TextView) findViewById(R.id.jiangyi_Tv);
        teachertv = (TextView) findViewById(R.id.teacher_Tv);
        lineforbuypre1s = findViewById(R.id.lineforbuypre1s);
        lineforbuypre2s = findViewById(R.id.lineforbuypre2s);
        lineforbuypre3s = findViewById(R.id.lineforbuypre3s);
        shipingll.setOnClickListener(this);
        jiangyill.setOnClickListener(this);
        teacherll.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.id_view_pager);
        // A limit of 2 keeps all three pages alive, so swiping between tabs never destroys one.
        viewPager.setOffscreenPageLimit(2);
        // No adapter is attached yet. Message 11 attaches one and then selects page 0.
        viewPager.setCurrentItem(1);
        // Keeps the tab highlight in step when the user swipes. Taps go through onClick.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    // Video list page
                    case 0:
                        showCoursewareTab();
                        break;

                    // Handout page
                    case 1:
                        showHandoutTab();
                        break;

                    // Teacher introduction page
                    case 2:
                        showTeacherTab();
                        break;

                }
            }
        });
    }

    /**
     * Fetches the video list; grade determines two-level vs three-level structure.
     *
     * Method type: network
     */
    public void loadVideoList(String module) {
        // The request needs both the course and the module type. Without either it returns before
        // showing the loading state.
        if (courseId == null || module == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getUserInfo(context).getUid());
        map.put("sessionid", App.getUserInfo(context).getSessionid());
        map.put("courseid", courseId);
        map.put("type", module);
        map.put("ip", NetworkUtils.getIpAddress());
        map.put("from", "androidapp");
        showLoading(false);
        // On success onVideoListResponse parses and then posts message 10. On failure only an
        // error toast appears.
        HttpRequestHelper.request(
            context,
            requestTag,
            App.baseUrl + "/video/getvideolist",
            "【动态视频】获取视频列表",
            map,
            response -> onVideoListResponse(response),
            error -> onVideoListError(error)
        );
    }

    /** Parses the video list response and builds the chapter list. */
    private void onVideoListResponse(String response) {
        // A nonzero errcode returns from inside the try, so message 10 is not posted and nothing
        // plays. A JSONException still falls through and posts 10, which then locates within
        // whatever chapterList already holds.
        dismissLoading();
        try {
            JSONObject json = new JSONObject(response);
            int code = json.optInt("errcode");
            if (code != 0) {
                return;
            }
            JSONArray array;
            // optString returns an empty string for an absent key, so memberSystemid and isShare
            // become "" rather than null when the server omits them.
            grade = json.optInt("grade");
            memberSystemid = json.optString("memberSysId");
            isShare = json.optString("isshare");
            // Without a "list" key, chapterList keeps its earlier contents.
            if (json.has("list")) {
                array = json.optJSONArray("list");
                if (grade == 2) {
                    parseTwoLevelList(array);
                } else if (grade == 3) {
                    parseThreeLevelList(array);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 10 -> locate current video and play
        handler.sendEmptyMessage((10));
    }

    /** Handles video list fetch failure. */
    private void onVideoListError(VolleyError error) {
        dismissLoading();
        showToast(R.string.network_error);
    }


    /**
     * Re-fetches the video list without playing video.
     *
     * Method type: network
     */
    public void reloadVideoList() {
        // Same request as loadVideoList, but the response does not post message 10. The list is
        // refreshed without restarting playback, and memberSystemid and isShare are left as they
        // are.
        if (null == courseId || module == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("courseid", courseId);
        map.put("sessionid", App.getUserInfo(context).getSessionid());
        map.put("uid", App.getUserInfo(context).getUid());
        map.put("type", module);
        map.put("ip", NetworkUtils.getIpAddress());
        map.put("from", "androidapp");
        showLoading(false);
        HttpRequestHelper.request(
            context,
            requestTag,
            App.baseUrl + "/video/getvideolist",
            "【动态视频】获取视频列表",
            map,
            response -> onReloadResponse(response),
            error -> onReloadError(error)
        );
    }

    /** Parses the reloaded video list and refreshes the fragment tabs. */
    private void onReloadResponse(String response) {
        dismissLoading();
        try {
            JSONObject json = new JSONObject(response);
            int code = json.optInt("errcode");
            if (code != 0) {
                return;
            }
            JSONArray array;
            grade = json.optInt("grade");
            if (json.has("list")) {
                array = json.optJSONArray("list");
                if (grade == 2) {
                    parseTwoLevelList(array);
                } else if (grade == 3) {
                    parseThreeLevelList(array);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If no address has loaded yet the adapter is still null. The tabs are then built later by
        // message 11 with the new list.
        if (tabAdapter != null) {
            tabAdapter.refreshFragments();
        }
    }

    /** Handles reload failure. */
    private void onReloadError(VolleyError error) {
        dismissLoading();
        showToast(R.string.network_error);
    }

    /** Parses the two-level video list JSON into VideolistOne/VideolistTwo model objects. */
    private void parseTwoLevelList(JSONArray array) {
        // A null or empty array returns before clear, so the previous chapters stay in place. A
        // chapter whose "onelist" is absent or empty is still added, only without a section list
        // set.
        if (array == null || array.length() == 0) {
            return;
        }
        chapterList.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            VideolistOne one = new VideolistOne();
            one.setOne(obj.optString("one"));
            JSONArray array1 = obj.optJSONArray("onelist");
            ArrayList<VideolistTwo> onelist = new ArrayList<>();
            if (array1 != null && array1.length() != 0) {
                for (int j = 0; j < array1.length(); j++) {
                    JSONObject obj1 = array1.optJSONObject(j);
                    // Each section object is mapped by Gson, by field name, straight onto
                    // VideolistTwo.
                    VideolistTwo two = new Gson().fromJson(obj1.toString(), VideolistTwo.class);
                    onelist.add(two);
                }
                one.setOnelist(onelist);
            }
            chapterList.add(one);
        }
    }

    /** Parses the three-level video list JSON into VideolistOne/VideolistTwo/VideolistThree models. */
    private void parseThreeLevelList(JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }
        chapterList.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            VideolistOne one = new VideolistOne();
            one.setOne(obj.optString("one"));
            JSONArray array1 = obj.optJSONArray("onelist");
            ArrayList<VideolistTwo> onelist = new ArrayList<>();
            if (array1 != null && array1.length() != 0) {
                for (int j = 0; j < array1.length(); j++) {
                    JSONObject obj1 = array1.optJSONObject(j);
                    // Sections are built by hand from "two" and "twolist" only. Lessons are mapped
                    // by Gson like the two-level sections.
                    VideolistTwo two = new VideolistTwo();
                    two.setTwo(obj1.optString("two"));
                    // The first section of the first chapter starts expanded, and its first lesson
                    // starts checked. This is the initial list state before
                    // locateVideoInThreeLevel picks the real video.
                    if (i == 0 && j == 0) {
                        two.setExpland(true);
                    }
                    JSONArray array2 = obj1.optJSONArray("twolist");
                    ArrayList<VideolistThree> threelist = new ArrayList<>();
                    if (array2 != null && array2.length() != 0) {
                        for (int k = 0; k < array2.length(); k++) {
                            JSONObject obj2 = array2.optJSONObject(k);
                            VideolistThree three = new Gson().fromJson(obj2.toString(), VideolistThree.class);
                            if (i == 0 && j == 0 && k == 0) {
                                three.setIscheck(true);
                            }
                            threelist.add(three);
                        }
                        two.setTwolist(threelist);
                    }
                    onelist.add(two);
                }
                one.setOnelist(onelist);
            }
            chapterList.add(one);
        }
    }

    /** Scenario 1: two-level list navigation, iterating two-level video list of one-level. */
    private void locateVideoInTwoLevel() {
        // Matches by video id when currentVid is set, otherwise by title. The loops never break,
        // so when several entries match, the last one in tree order wins. If nothing matches, the
        // static indices keep their old values and the range check below decides whether they are
        // used.
        if (chapterList == null) {
            return;
        }
        for (int i = 0; i < chapterList.size(); i++) {
            if (chapterList.get(i).getOnelist() == null) {
                continue;
            }
            for (int j = 0; j < chapterList.get(i).getOnelist().size(); j++) {
                VideolistTwo twoBean = chapterList.get(i).getOnelist().get(j);
                // Locate current video if kpid exists
                if (!TextUtils.isEmpty(currentVid)) {
                    if (TextUtils.equals(currentVid, twoBean.getVid())) {
                        currentOneIndex = i;
                        currentTwoIndex = j;
                    }
                    // Locate through history title
                } else if (!TextUtils.isEmpty(videoHistoryTitle)) {
                    if (TextUtils.equals(twoBean.getTitle(), videoHistoryTitle)) {
                        currentOneIndex = i;
                        currentTwoIndex = j;
                    }
                }
            }
        }
        // Falls back to the first video when the stored indices are out of range or point at a
        // chapter with no videos. Example: indices (2,5) left from another course with 2 chapters
        // reset to (0,0).
        if (chapterList.size() > 0) {
            try {
                currentTwo = chapterList.get(currentOneIndex).getOnelist().get(currentTwoIndex);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                currentOneIndex = 0;
                currentTwoIndex = 0;
                currentTwo = chapterList.get(currentOneIndex).getOnelist().get(currentTwoIndex);
            }
            // currentVid is rewritten from the chosen entry, so a lookup by title still leaves a
            // real id for the address request and the timers.
            currentVid = currentTwo.getVid();
            // Marks the chosen section as checked. Check flags on other sections are not cleared
            // here.
            chapterList.get(currentOneIndex).getOnelist().get(currentTwoIndex).setIscheck(true);
        }
    }

    /** Scenario 2: three-level list navigation, iterating three-level video list of two-level of one-level. */
    private void locateVideoInThreeLevel() {
        // Same search as the two-level case, one level deeper. Absent section or lesson lists are
        // skipped, and the last match wins.
        if (chapterList == null) {
            return;
        }
        for (int i = 0; i < chapterList.size(); i++) {
            if (chapterList.get(i).getOnelist() == null) {
                continue;
            }
            for (int j = 0; j < chapterList.get(i).getOnelist().size(); j++) {
                if (chapterList.get(i).getOnelist().get(j).getTwolist() == null) {
                    continue;
                }
                for (int k = 0; k < chapterList.get(i).getOnelist().get(j).getTwolist().size(); k++) {
                    VideolistThree threeBean = chapterList.get(i).getOnelist().get(j).getTwolist().get(k);
                    // Locate current video if kpid exists
                    if (!TextUtils.isEmpty(currentVid)) {
                        if (TextUtils.equals(currentVid, threeBean.getVid())) {
                            currentOneIndex = i;
                            currentTwoIndex = j;
                            currentThreeIndex = k;
                        }
                        // Locate through history title
                    } else if (!TextUtils.isEmpty(videoHistoryTitle)) {
                        if (TextUtils.equals(threeBean.getTitle(), videoHistoryTitle)) {
                            currentOneIndex = i;
                            currentTwoIndex = j;
                            currentThreeIndex = k;
                        }
                    }
                }
            }
        }
        if (chapterList.size() > 0) {
            // An out-of-range index triple resets to the first lesson. Example: (1,3,7) left from
            // another course whose first chapter has fewer sections becomes (0,0,0).
            try {
                currentThree = chapterList.get(currentOneIndex).getOnelist().get(currentTwoIndex).getTwolist()
                    .get(currentThreeIndex);
            } catch (IndexOutOfBoundsException e) {
                currentOneIndex = 0;
                currentTwoIndex = 0;
                currentThreeIndex = 0;
                currentThree = chapterList.get(currentOneIndex).getOnelist().get(currentTwoIndex).getTwolist()
                    .get(currentThreeIndex);
            }
            currentVid = currentThree.getVid();
            // Only the section that holds the chosen lesson is expanded here. Lesson check state
            // comes from parsing and from the list fragment update in message 11.
            chapterList.get(currentOneIndex).getOnelist().get(currentTwoIndex).setExpland(true);
        }
    }

    /** Requests the play address of the current video. */
    private void playCurrentVideo() {
        // Passes silent true. The definition switch calls requestCurrentVideo with false instead.
        requestCurrentVideo(true);
    }

    /** Re-requests the play address of the current video. */
    private void requestCurrentVideo(boolean silent) {
        requestVideoCode(courseId, module, currentVid, silent);
    }

    /**
     * Requests the play address of the given video at the player's current definition.
     *
     * Method type: network
     */
    public void requestVideoCode(String videoCourseId, String videoModule, String videoVid, boolean silent) {
        // currentVid changes before the request is sent, so the timers and the download sheet use
        // the new id even while the address is still loading.
        currentVid = videoVid;
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getUserInfo(context).getUid());
        map.put("sessionid", App.getUserInfo(context).getSessionid());
        map.put("courseid", videoCourseId);
        map.put("type", videoModule);
        // Push pages send the id wrapped in a small JSON object with an empty date and encrypted
        // with CryptoUtil. Other pages send the plain id.
        if (isPushPage) {
            String jsonId = "{\"vid\":\"" + videoVid + "\",\"date\":\"\"}";
            String encId = CryptoUtil.encrypt(jsonId, "ENCRYPTION_KEY_PLACEHOLDER");
            map.put("vid", encId);
        } else {
            map.put("vid", videoVid);
        }
        map.put("ip", NetworkUtils.getIpAddress());
        // The definition is read from the player at call time, so asking again after a definition
        // change fetches the same video at the new definition.
        map.put("definition", videoPlayer.getDefinition());
        map.put("market", App.market);
        // The result comes back through onVideoCodeResponse or onRequestError tagged with
        // REQUEST_CODE.
        postRequest(App.baseUrl + "/video/getvideocode", "【动态视频】获取视频地址", map, REQUEST_CODE, silent, true);
    }

    /** Handles video URL retrieval success, updating the player source and the last played position. */
    @Override
    protected void onVideoCodeResponse(JSONObject json, int requestCode) {
        if (requestCode == REQUEST_CODE) {
            // The whole response is mapped by Gson each time, replacing the previous
            // motionVideoData that the tabs and downloads read.
            motionVideoData = new Gson().fromJson(json.toString(), MotionVideoData.class);
            if (motionVideoData != null) {
                if ("1".equals(motionVideoData.getIsEvaluation())) {
                    isEvaluated = true;
                }
                currentTitle = motionVideoData.getTitle();
                // Set video URL and the last playback position
                videoPlayer.setCover(motionVideoData.getCover())
                    .resetView()
                    .play(motionVideoData.getVideocode(), motionVideoData.getTitle(), Long.valueOf(motionVideoData.getLastposition() * 1000L));
                videoPlayer.setChannelNumber(currentVid);
                // Message 11 runs after play has been started. It saves history and builds or
                // rebuilds the tabs with the new motionVideoData.
                handler.sendEmptyMessage(11);
            } else {
                showMessage(R.string.unknown_error);
            }
        }
    }

    /** Handles video code fetch errors with custom dialogs for payment/agreement states. */
    @Override
    protected void onRequestError(int requestCode, int errorCode, String msg) {
        // Only the play-address request is handled. 40036 offers purchase or return, 10003 offers
        // signing or return, and 20003 shows the login dialog. Any other code shows the message,
        // and closing that dialog finishes the page.
        if (requestCode == REQUEST_CODE) {
            if (errorCode == 40036) {
                // Not purchased: block access
                showChoiceDialog(null, "您尚未购买，无法学习本视频内容", "去购买", (which, view) -> restart(which, view), "返 回", (which, view) -> leaveCurrentPage(which, view), true);
            } else if (errorCode == 10003) {
                // Agreement not signed: prompt user to sign first
                showChoiceDialog(null, "您还未签署相关协议，\n请签署后再来学习。",
                    "去签署", (which, view) -> goSign(which, view), "返 回", (which, view) -> leaveAfterSign(which, view), true);
            } else if (errorCode == 20003) {
                // Login required
                showLoginDialog();
            } else {
                showMessageDialog(msg, (which, view) -> leaveOnError(which, view));

            }
        }
    }

    private void restart(int which, View view) {
        // Chooses where to buy. A home video goes to service selection with course, module and
        // transfer flags. A unit goes to commodity details keyed by memberSystemid. Anything else
        // goes to the VIP course list. This page stays open underneath.
        if (isHomeVideo) {
            Intent intent = new Intent(this, SelectServicesActivity.class);
            intent.putExtra("memberSystemid", memberSystemid);
            intent.putExtra("IsIL_Transfer", true);
            intent.putExtra("courseId", courseId);
            intent.putExtra("module", module);
            startActivity(intent);
        } else if (isUnit) {
            Intent it2 = new Intent(context, CommodityDetailsActivity.class);
            it2.putExtra("id", memberSystemid);
            it2.putExtra("courseId", courseId);
            startActivity(it2);
        } else {
            context.startActivity(new Intent(context, VIPCoursesActivity.class));
        }
    }

    /**
     * The return buttons and the generic error dialog each simply finish the page.
     */
    private void leaveCurrentPage(int which, View view) {
        finish();
    }

    private void goSign(int which, View view) {
        // Opens the agreement page for this course. This page stays open.
        context.startActivity(new Intent(context, SignAnAgreementActivity.class)
            .putExtra("courseId", courseId).putExtra("from", false));
    }

    private void leaveAfterSign(int which, View view) {
        finish();
    }

    private void leaveOnError(int which, View view) {
        finish();
    }

    /** Tab fragment adapter for video list, handout, and teacher pages. */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fm;

        /**
         * The manager is kept so refreshFragments can remove the attached fragments directly.
         */
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int i) {
            // Arguments are built anew on every call from the current fields. Once
            // refreshFragments forces a rebuild, each tab receives the current video, list and
            // address data.
            Bundle bundle = new Bundle();
            if (i == 0) {
                // Video list page
                bundle.putString("kpid", currentVid);
                bundle.putString("module", module);
                bundle.putBoolean("isExpand", true);
                // The list tab receives the whole chapterList as a Serializable, and grade under
                // the key "gradle".
                bundle.putSerializable("beanlist", chapterList);
                bundle.putString("videohistoryTitle", videoHistoryTitle);
                bundle.putInt("gradle", grade);
                bundle.putString("isshare", isShare);
                bundle.putString("courseId", courseId);
                bundle.putString("module", module);
                if (isPushPage) {
                    bundle.putBoolean("isPushPage", true);
                }
                fragments.get(i).setArguments(bundle);
            } else if (i == 1) {
                // Handout page
                if (motionVideoData != null) {
                    bundle.putString("motionVideoData", new Gson().toJson(motionVideoData));
                    bundle.putString("title", motionVideoData.getTitle());
                    bundle.putString("kejianurl", motionVideoData.getKejianurl());
                }
                bundle.putString("kpid", currentVid);
                fragments.get(i).setArguments(bundle);
            } else if (i == 2) {
                // Teacher introduction page
                bundle.putString("motionVideoData", new Gson().toJson(motionVideoData));
                fragments.get(i).setArguments(bundle);
            }
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            // Always three, the fixed set built in initViews and refreshFragments.
            return fragments.size();
        }

        public void refreshFragments() {
            // Removes every fragment the manager holds, not only the three tabs.
            // executePendingTransactions finishes the removal at once, so the pager does not find
            // old instances when it asks for the new ones.
            List<Fragment> oldFragments = fm.getFragments();
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment fragment : oldFragments) {
                ft.remove(fragment);
            }
            ft.commit();
            fm.executePendingTransactions();
            fragments.clear();
            videoListFragment = new ViewVideoListFragment();
            fragments.add(videoListFragment);
            fragments.add(new HandOutFragment());
            fragments.add(new IntroductionTeachersFragment());
            // Together with POSITION_NONE, this makes the pager drop every page and call getItem
            // again, which sets fresh arguments.
            tabAdapter.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Tells the pager that no page keeps its position, so each one is recreated on
            // notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {
            // Returning no state means the pager has nothing to restore into its pages later.
            return null;
        }
    }

    /** Shows video list tab UI. */
    private void showCoursewareTab() {
        // Each tab method colors its own label with the theme color and the other two gray, and
        // shows only its own underline. Every visibility change is also reported to VdsAgent.
        shipingtv.setTextColor(getResources().getColor(R.color.theme_bar_title));
        jiangyitv.setTextColor(getResources().getColor(R.color.g333333));
        teachertv.setTextColor(getResources().getColor(R.color.g333333));
        lineforbuypre1s.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(lineforbuypre1s, View.VISIBLE);
        lineforbuypre2s.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(lineforbuypre2s, View.GONE);
        lineforbuypre3s.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(lineforbuypre3s, View.GONE);
    }

    /** Shows Hand Out tab UI. */
    private void showHandoutTab() {
        jiangyitv.setTextColor(getResources().getColor(R.color.theme_bar_title));
        shipingtv.setTextColor(getResources().getColor(R.color.g333333));
        teachertv.setTextColor(getResources().getColor(R.color.g333333));
        lineforbuypre1s.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(lineforbuypre1s, View.GONE);
        lineforbuypre2s.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(lineforbuypre2s, View.VISIBLE);
        lineforbuypre3s.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(lineforbuypre3s, View.GONE);
    }

    /** Shows Teacher tab UI. */
    private void showTeacherTab() {
        teachertv.setTextColor(getResources().getColor(R.color.theme_bar_title));
        shipingtv.setTextColor(getResources().getColor(R.color.g333333));
        jiangyitv.setTextColor(getResources().getColor(R.color.g333333));
        lineforbuypre1s.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(lineforbuypre1s, View.GONE);
        lineforbuypre2s.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(lineforbuypre2s, View.GONE);
        lineforbuypre3s.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(lineforbuypre3s, View.VISIBLE);
    }

    /**
     * Click events handler.
     */
    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Taps set the page and the highlight directly, because onPageSelected does not fire when
        // the tapped tab is already the selected page.
        switch (view.getId()) {
            case R.id.act_tv_back:
                // Back goes through onBackPressed, so the lock, fullscreen and evaluation rules
                // apply.
                ViewVideoAct.this.onBackPressed();
                break;

            // Switch to Hand Out page
            case R.id.jiangyi_ll:
                viewPager.setCurrentItem(1);
                showHandoutTab();
                break;
            // Switch to video list page
            case R.id.shiping_ll:
                viewPager.setCurrentItem(0);
                showCoursewareTab();
                break;
            // Switch to Teacher Introduction page
            case R.id.teacher_ll:
                viewPager.setCurrentItem(2);
                showTeacherTab();
                break;
        }
    }

    /**
     * Shows the download sheet for the video and its courseware.
     * Method type: local
     */
    @Override
    public void onDownloadRequested(boolean hasDefinitionUrls) {
        // The sheet reads motionVideoData, which a loaded play address sets.
        if (motionVideoData == null) {
            return;
        }
        // The sheet has two actions. The video download uses the player's download URL, the
        // current video title, the id, the module and the page title. The courseware download uses
        // the handout URL and list id from motionVideoData.
        new ActionSheet(this, new ActionSheet.ActionListener() {
            @Override
            public void onDownloadVideo() {
                VideoDownloader.download(
                    ViewVideoAct.this,
                    true,
                    videoPlayer.getDownloadUrl(),
                    getCurrentTitle(),
                    currentVid,
                    module,
                    title,
                    true,
                    false);

            }

            @Override
            public void onDownloadCourseware() {
                // Checked again inside the listener, because the action runs later than this
                // method and reads the field at that time.
                if (motionVideoData != null) {
                    CoursewareDownloader.download(
                        (BaseActivity) context,
                        motionVideoData.getKejianurl(),
                        getCurrentTitle(),
                        motionVideoData.getVideoListsId(),
                        getCurrentTitle(),
                        true);

                }
            }
        }).show(
            VideoDownloader.isDownloaded(context, currentVid, false),
            CoursewareDownloader.isDownloaded(context, motionVideoData.getVideoListsId(), false),
            getCurrentTitle());

    }

    /** Executes switching definitions. */
    @Override
    public void onSwitchDefinition(int position) {
        // Requests the same video again, not silently, at the definition the player now reports.
        // The toast shows the new definition name.
        requestCurrentVideo(false);
        CustomToast toast = CustomToast.create(context, "正在为您切换" + videoPlayer.getDefinitionName(true), 0);
        toast.show();
        VdsAgent.showToast(toast);
    }

    /** Marks switching state; checked before auto-play. */
    @Override
    public void setSwitching(boolean switching) {
        // Lets the player mark a manual switch. The delayed auto-play reads this flag before it
        // advances.
        this.isSwitching = switching;
    }

    /**
     * Playback state change callbacks; syncs internal playing status.
     */
    @Override
    public void onPlaybackStateChanged(ExoVideoView.PlayState state) {
        // Any state other than PLAYING clears playing. hasPlayed only ever moves from false to
        // true.
        playing = (state == ExoVideoView.PlayState.PLAYING);
        if (!hasPlayed && playing) {
            hasPlayed = true;
        }
        // Ending clears isSwitching, then waits 3 seconds. A switch marked during that wait
        // cancels the advance. Otherwise the next video is requested at 3 seconds and speed
        // returns to 1 at 6 seconds. onDestroy removes both runnables if the page closes first.
        if (state == ExoVideoView.PlayState.ENDED) {
            // Video playback finished -> trigger auto play next video logic
            isSwitching = false;
            // After 3 seconds without user intervention, auto-play the next video
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If user switched manually during delay, skip this round
                    if (isSwitching) {
                        return;
                    }
                    if (grade == 2) {
                        playNextChapter();
                    } else if (grade == 3) {
                        playNextLesson();
                    }
                    // After entering next video, restore playback speed
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoPlayer.setSpeed(1f);
                        }
                    }, 3000);
                }
            }, 3000);
        }
    }

    // ============================ Auto-Play Logic ============================

    /** Two-level chapter course auto-play: advances to next chapter, loops to first on end. */
    public void playNextChapter() {
        // Moves the cursor one section forward. Example: section counts [2,0,3] and cursor (0,1)
        // becomes (0,2). That is past chapter 0, so empty chapter 1 is skipped and the result is
        // (2,0). Past the last chapter it wraps to (0,0). The chapter size is read before the
        // move, from chapterList at the current chapter.
        currentOneIndex = videoOneIndex;
        currentTwoIndex = ++videoTwoIndex;
        int currentOnelistSize = chapterList.size();
        int currentTwolistSize = chapterList.get(currentOneIndex).getOnelist().size();
        if (videoTwoIndex < currentTwolistSize) {
            currentTwoIndex = videoTwoIndex;
        } else {
            videoOneIndex++;
            while (videoOneIndex < currentOnelistSize && (chapterList.get(videoOneIndex).getOnelist() == null
                || chapterList.get(videoOneIndex).getOnelist().isEmpty())) {
                videoOneIndex++;
            }
            videoTwoIndex = 0;
            currentTwoIndex = 0;
            if (videoOneIndex < currentOnelistSize) {
                currentOneIndex = videoOneIndex;
            } else {
                // Last video reached, loop to first
                videoOneIndex = currentOneIndex = 0;
                videoTwoIndex = currentTwoIndex = 0;
            }
        }
        // The entry is read from chapterList at the cursor, and its id, title and cover become
        // current before the silent address request.
        currentTwo = chapterList.get(videoOneIndex).getOnelist().get(videoTwoIndex);
        if (null != currentTwo) {
            courseBackground = currentTwo.getCover();
            currentVid = currentTwo.getVid();
            videoHistoryTitle = currentTwo.getTitle();
            requestVideoCode(courseId, module, currentTwo.getVid(), true);
        }
    }

    /** Three-level chapter course auto-play: advances to next three-level video, loops on end. */
    private void playNextLesson() {
        // Reads lessons through the list fragment's threeLevelAdapter rather than chapterList, so
        // that adapter has to be built before a video ends.
        currentOneIndex = videoOneIndex;
        currentTwoIndex = videoTwoIndex;
        currentThreeIndex = ++videoThreeIndex;
        int currentOnelistSize = chapterList.size();
        int currentTwolistSize = chapterList.get(videoOneIndex).getOnelist().size();
        int videoThreeLen = videoListFragment.threeLevelAdapter.getChild(videoOneIndex, videoTwoIndex).getTwolist().size();
        // Example: cursor (0,0,2) in a section of 3 lessons moves to (0,0,3), which is past the
        // end. It then goes to (0,1,0) and expands section 1. After the last section of a chapter
        // it goes to (1,0,0), and after the last chapter it wraps to (0,0,0), expanding the
        // section each time.
        if (videoThreeIndex < videoThreeLen) {
            currentVid = videoListFragment.threeLevelAdapter.getChild(videoOneIndex, videoTwoIndex).getTwolist().get(videoThreeIndex)
                .getVid();
        } else {
            videoTwoIndex++;
            currentTwoIndex = videoTwoIndex;
            videoThreeIndex = 0;
            currentThreeIndex = 0;
            if (videoTwoIndex < currentTwolistSize) {
                currentVid = videoListFragment.threeLevelAdapter.getChild(videoOneIndex, videoTwoIndex).getTwolist().get(0).getVid();
                videoListFragment.threeLevelAdapter.getChild(videoOneIndex, videoTwoIndex).setExpland(true);
            } else {
                videoOneIndex++;
                currentOneIndex = videoOneIndex;
                videoTwoIndex = 0;
                currentTwoIndex = 0;
                videoThreeIndex = 0;
                currentThreeIndex = 0;
                if (videoOneIndex < currentOnelistSize) {
                    currentVid = videoListFragment.threeLevelAdapter.getChild(videoOneIndex, 0).getTwolist().get(0).getVid();
                    videoListFragment.threeLevelAdapter.getChild(videoOneIndex, videoTwoIndex).setExpland(true);
                } else {
                    // Last video reached, loop to first
                    videoOneIndex = currentOneIndex = 0;
                    videoTwoIndex = currentTwoIndex = 0;
                    videoThreeIndex = currentThreeIndex = 0;
                    currentVid = videoListFragment.threeLevelAdapter.getChild(videoOneIndex, videoTwoIndex).getTwolist().get(0).getVid();
                    videoListFragment.threeLevelAdapter.getChild(videoOneIndex, videoTwoIndex).setExpland(true);
                }
            }
        }
        // Whichever branch ran, the final lesson is reread at the cursor. It sets the id, title
        // and cover, then requests the address silently.
        currentThree = videoListFragment.threeLevelAdapter.getChild(videoOneIndex, videoTwoIndex).getTwolist().get(videoThreeIndex);
        currentVid = currentThree.getVid();
        videoHistoryTitle = currentThree.getTitle();
        courseBackground = currentThree.getCover();
        requestVideoCode(courseId, module, currentThree.getVid(), true);
    }

    // ============================ System Callbacks ============================

    /** Returns current video title. */
    public String getCurrentTitle() {
        // An empty title is turned into null, so download callers get either a real title or null.
        return !TextUtils.isEmpty(currentTitle) ? currentTitle : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts either timer client that reports it is not running.
        if (null != videoSyncer && !videoSyncer.isRunning()) {
            videoSyncer.setRunning(true);
        }
        if (null != playRecord && !playRecord.isRunning()) {
            playRecord.setRunning(true);
        }
        // A refresh reloads the list through loadVideoList, which posts message 10 and requests
        // the address again.
        if (AppSettings.getInstance().needsRefresh(context)) {
            loadVideoList(module);
        }
        // After a finished payment on a unit page, the list reloads without restarting playback.
        // The static flag is cleared so this runs once per payment.
        if (isUnit && SelectServicesActivity.paymentFinished) {
            reloadVideoList();
            SelectServicesActivity.paymentFinished = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops both clients and clears every pending handler message and delayed auto-play
        // runnable, so none run after the page is gone.
        if (null != videoSyncer) {
            videoSyncer.stop();
        }
        if (null != playRecord) {
            playRecord.stop();
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        // A locked player swallows back. Otherwise fullscreen is exited first, then the evaluation
        // dialog shows once after playback if no evaluation is recorded, and only then the page
        // closes.
        if (videoPlayer.getIsLock()) {
            return;
        }
        if (videoPlayer != null && videoPlayer.isFullScreen()) {
            videoPlayer.setFullScreen(false);
        } else if (!isEvaluated && hasPlayed) {
            // Video evaluation popup logic: show evaluation dialog when exiting without evaluation
            showEvaluateDialog();
        } else {
            super.onBackPressed();
        }
    }

    /** Shows video evaluation popup. */
    private void showEvaluateDialog() {
        // Full-width, centered dialog with a transparent background and no title.
        final Dialog dialog = new Dialog(ViewVideoAct.this, R.style.dialog_style);
        View view = LayoutInflater.from(ViewVideoAct.this).inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        view.findViewById(R.id.sevaluate_leave).setOnClickListener(v -> onEvaluateLeave(dialog, v));

        view.findViewById(R.id.evaluate_evaluate).setOnClickListener(v -> onEvaluateSubmit(dialog, v));

        dialog.setContentView(view);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    private void onEvaluateLeave(Dialog dialog, View view) {
        VdsAgent.lambdaOnClick(view);
        // isEvaluated is set before onBackPressed is called again, so that call falls through to
        // closing the page instead of reopening this dialog.
        isEvaluated = true;
        onBackPressed();
        dialog.dismiss();
    }


    private void onEvaluateSubmit(Dialog dialog, View view) {
        VdsAgent.lambdaOnClick(view);
        isEvaluated = true;
        // Opens the evaluation page for the current video, then leaves this page through the same
        // back path.
        Intent intent = new Intent(ViewVideoAct.this, VideoEvaluationActivity.class);
        intent.putExtra("module", module);
        intent.putExtra("videoid", currentVid);
        startActivity(intent);
        onBackPressed();
        dialog.dismiss();
    }

    /** Shows the login reminder. */
    public void showLoginDialog() {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        // Neither back nor an outside touch closes it. Only the login button, which opens the
        // login chooser, or the close icon, which also finishes the page, dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.com_brush_login_popw, null);
        Window window = dialog.getWindow();
        if (null != window) {
            window.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        view.findViewById(R.id.popw_btn).setOnClickListener(v -> onLoginClick(dialog, v));
        view.findViewById(R.id.close_iv).setOnClickListener(v -> onLoginCancel(dialog, v));
        dialog.setContentView(view);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    private void onLoginClick(Dialog dialog, View view) {
        VdsAgent.lambdaOnClick(view);
        startActivity(new Intent(context, ChooseLoginModeActivity.class));
        dialog.dismiss();
    }

    private void onLoginCancel(Dialog dialog, View view) {
        VdsAgent.lambdaOnClick(view);
        dialog.dismiss();
        finish();
    }

    /**
     * Switches the layout between fullscreen landscape and portrait.
     */
    @Override
    public void onScreenOrientationChanged(OrientationDetector.Orientation orientation) {
        // Landscape hides the status bar, title bar, tab row and pager so the player fills the
        // screen. Portrait shows them again and resets the player view.
        if (orientation == OrientationDetector.Orientation.LANDSCAPE) {
            // Full-screen mode: hide status bar, title bar, tabs and pages
            LoginChecker.setStatusBarDarkMode(this, false);
            LoginChecker.hideStatusBar(this);
            statusBarView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(statusBarView, View.GONE);
            titleBarLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(titleBarLayout, View.GONE);
            View tabView = findViewById(R.id.video_view_tab);
            tabView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tabView, View.GONE);
            viewPager.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewPager, View.GONE);
        } else {
            // Portrait: restore normal layout
            LoginChecker.setStatusBarDarkMode(this, true);
            statusBarView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(statusBarView, View.VISIBLE);
            titleBarLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(titleBarLayout, View.VISIBLE);
            View tabView = findViewById(R.id.video_view_tab);
            tabView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tabView, View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewPager, View.VISIBLE);
            videoPlayer.resetView();
        }
    }

    /** Restores the status bar style; falls back to a translucent status bar color. */
    @Override
    public void onFullscreenReset() {
        super.onFullscreenReset();
        // setStatusBarDarkMode reports whether it succeeded. When it fails, a fixed status bar
        // color is set instead.
        boolean noFail = LoginChecker.setStatusBarDarkMode(this, true);
        if (!noFail) {
            LoginChecker.setStatusBarColor(this, 1426063360);
        }
    }

    /** Returns the ExoVideoView instance, satisfying the BaseVideoActivity abstract getter. */
    @Override
    public ExoVideoView getVideoPlayer() {
        // Base class hook that returns the player field from initViews. It is null before then.
        return videoPlayer;
    }

    // ============================ Timed callbacks and message dispatch ============================

    /** Timer task: periodically posts message 2 to record the playback position. */
    private TimerTask updateCurPos = new TimerTask() {
        @Override
        public void run() {
            handler.obtainMessage(2).sendToTarget();
        }
    };

    /** Timer task: syncs the current video while it is playing. */
    private TimerTask syncVideo = new TimerTask() {
        @Override
        public void run() {
            // Syncs only when a video id is known and the player is playing. It calls the client
            // directly from the task.
            if (!(TextUtils.isEmpty(currentVid)) && playing) {
                videoSyncer.sync(currentVid, module);
            }
        }
    };

    /**
     * Handles ViewVideoAct private message types 2, 10, 11, 12;
     * other messages go to the base class.
     */
    @Override
    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
            // Record the current playback position
            case 2:
                // Records only a positive position while playing, in whole seconds. Example:
                // 125400 ms is sent as "125".
                playPosition = videoPlayer.getCurrentPosition();
                if (!TextUtils.isEmpty(currentVid) && (playPosition > 0) && playing) {
                    // Update playback position record
                    playRecord.record(currentVid, String.valueOf(playPosition / 1000), module, currentTitle, courseId);
                }
                break;

            // After video list fetched, locate target video and play
            case 10:
                // Locates the target for grade 2 or 3. With any other grade the request uses
                // currentVid as it stands.
                if (grade == 2) {
                    locateVideoInTwoLevel();
                } else if (grade == 3) {
                    locateVideoInThreeLevel();
                }
                // Request the play address of the current video
                playCurrentVideo();
                break;

            // After the play address is loaded
            case 11:
                // History is saved only when the page title equals the chapter-course label, using
                // the title from the address response.
                if (TextUtils.equals("章节课", title)) {
                    AppSettings.getInstance().saveVideoHistory(context, motionVideoData.getTitle(), courseId, currentVid);
                }
                // Change tabs
                if (tabAdapter == null) {
                    tabAdapter = new TabPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(tabAdapter);
                    viewPager.setCurrentItem(0);
                } else {
                    tabAdapter.refreshFragments();
                }
                // Refresh the video list
                if (grade == 2) {
                    videoListFragment.updateSecondLevelCheck();
                } else if (grade == 3) {
                    videoListFragment.updateThreeLevelCheck();
                }
                break;

            // 12 currently handles nothing
            case 12:
                // Consumed here with no action, so it never reaches the base class.
                break;

            default:
                // Every other message goes to BaseVideoActivity.
                super.dispatchMessage(msg);
                break;
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
