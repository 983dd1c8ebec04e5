/*
 * Plays the videos of one lecture product and keeps a catalog page and a handout page beside the
 * player. The product detail is requested first; its reply becomes the static lecture, and one
 * child-list request is then sent per group, each reply appending its videos to that group. When
 * every child request has answered, message 265 restores the position saved on the previous run or
 * picks the first playable video, then builds or refreshes the two-page adapter. Later picks from
 * the catalog arrive through playCatalogVideo or playListVideo, which post messages 1 or 3 to the
 * shared handler. Two timers save progress and report study time while playing, and onDestroy
 * writes the group, child and list indices back to preferences for the next run.
 */
package com.prisavan.activities;

import download.CoursewareDownloader;
import download.VideoDownloader;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import util.HttpRequestHelper;
import util.LiveWatchRecorder;
import util.LivePoller;
import util.LogUtil;
import util.LoginChecker;
import util.LoginGuard;
import util.NetworkUtils;
import util.PrefsHelper;

import dialog.ActionSheet;
import dialog.CustomDialog;
import settings.AppSettings;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.IntensiveLecture;
import com.prisavan.exoplayer.BaseVideoActivity;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationDetector;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.fragments.IntensiveCatalogFragment;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the buy bar, collect box and the two tab headers, and for player
 * callbacks: state changes drive auto-advance and orientation changes toggle the bars.
 */
public class PlayIntensiveLectureVideoActivityNew extends BaseVideoActivity implements View.OnClickListener ,ExoVideoView.PlayerListener{

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Index 0 is the catalog page and index 1 the handout page; the adapter, updateTabState and
     * the tab clicks all rely on this order.
     */
    public List<Fragment> fragments;
    /**
     * Set only from onPlayerStateChanged; both timer tasks skip their work while it is false.
     */
    public boolean isPlaying = false;//视频播放状态
    private long lastPlayPosition=0;
    /**
     * Set once, on the first PLAYING state, and never cleared; back press shows the evaluation
     * dialog only after this is true.
     */
    private boolean hasPlayed = false;//是否已经开始播放
    private IntensiveCatalogFragment catalogFragment;
    private HandOutFragment handoutFragment;
    /**
     * Replaced by each detail reply; child-list replies append into its groups, and the catalog
     * page receives it serialised to JSON.
     */
    public static IntensiveLecture lecture;
    private String courseKey;
    private String productId;
    private String grade;
    private String currentVideoId;//当前视频id
    public ExoVideoView videoPlayer;
    /**
     * Taken from the chosen item, or set to "" when the lecture is neither bought nor free, so the
     * courseware download option does nothing.
     */
    public static String coursewareUrl;
    private String currentVideoName;//当前播放视频
    private String currentTitle;
    private String currentPlayId;//当前播放视频id
    private PrefsHelper prefs;
    /**
     * Course id and module written by onDestroy on a previous run; message 265 restores saved
     * indices only when both match the current lecture.
     */
    private String savedCourseKey;
    private String savedModule;
    /**
     * True after a video is started or restored from a saved position, false when the first item
     * of a lecture not seen before is loaded.
     */
    public static boolean isVideoReady;
    /**
     * Starts true and is set true again by items whose evaluation flag is "1" and by the leave
     * button in the evaluation dialog.
     */
    public static boolean canExit=true;
    public boolean stateFlag;
    private LinearLayout buyLayout;
    private TextView consultTv;
    private CheckBox collectCheckBox;
    private TextView buyTv;
    private View statusBar;
    private RelativeLayout handoutLayout;
    private TextView handoutTv;
    private View handoutLine;
    private RelativeLayout catalogLayout;
    private TextView catalogTv;
    private View catalogLine;
    private String videoId;// 当前播放视频id

    /**
     * Runs reportPlayTask, which saves progress for the current source.
     */
    private LivePoller progressRecorder;//定时任务：上传学习进度
    /**
     * Runs saveProgressTask, which posts message 2; message 2 is what reports study time.
     */
    private LiveWatchRecorder studyTimeReporter;//定时任务：上传学习时长
    private String moduleName;//模块名称
    public String videoSource;
    /**
     * Passed to the catalog as the group to expand when groupIndex is -1.
     */
    public int expandedGroup;//视频列表展开第一栏目
    /**
     * Index of the video inside its group; -1 means none chosen. Restored from preferences and
     * saved again in onDestroy.
     */
    private int childIndex = -1;
    /**
     * Index of the group in lecture.getFst(); -1 means none chosen.
     */
    private int groupIndex = -1;
    /**
     * Index inside the child's third-level list, used only when grade is non-empty and not "2".
     */
    private int lastIndex = -1;
    /**
     * Cleared when a video ends and set through setSwitching; the delayed auto-advance quits if it
     * is true.
     */
    private boolean isSwitching = false;  // 是否正在切换视频
    /**
     * Set to the group count before the child requests and lowered by one in each success or error
     * callback; reaching zero sends message 265.
     */
    private int pendingChildLoads = 0;  // child-list requests not yet answered


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_play_intensive_lecture_class);
        Log.e("王明","EXO");
        if (getIntent() != null) {
            productId = getIntent().getStringExtra("videoProductID");
            // A non-empty courseId extra wins; otherwise the id of the app's current course is
            // used.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("courseId"))) {
                courseKey = getIntent().getStringExtra("courseId");
            } else {
                courseKey = App.getInstance().currentCourse.getId();
            }
            grade = getIntent().getStringExtra("grade");
        }

        // Created before initData, which reads the saved positions from it.
        prefs = new PrefsHelper(context, null, 0);
        initViews();
        // 初始化进度记录和学习时长
        progressRecorder = new LivePoller(context);
        progressRecorder.setRunning(true);
        progressRecorder.setTask(reportPlayTask);
        studyTimeReporter = new LiveWatchRecorder(context);
        studyTimeReporter.setRunning(true);
        studyTimeReporter.setTask(saveProgressTask);
        initData();
    }


    private void initViews() {
        videoPlayer = findViewById(R.id.exo_video_player);
        // Registering this activity means onPlayerStateChanged and onOrientationChanged are called
        // here.
        videoPlayer.setPlayerListener(this)
                .setGestureEnabled(true);
        videoPlayer.setCompleteTip("视频已播放完成，点击重新播放\n即将自动进入下一个视频");
        buyLayout = (LinearLayout) findViewById(R.id.id_ll_one);
        consultTv = (TextView) findViewById(R.id.zixun_tv);
        consultTv.setOnClickListener(this);
        collectCheckBox = (CheckBox) findViewById(R.id.collection_cb);
        collectCheckBox.setOnClickListener(this);
        buyTv = (TextView) findViewById(R.id.id_to_buy);
        buyTv.setOnClickListener(this);
        statusBar = findViewById(R.id.exo_status_bar);
        handoutLayout = (RelativeLayout) findViewById(R.id.handout_rl);
        handoutLayout.setOnClickListener(this);
        handoutTv = (TextView) findViewById(R.id.handout_tv);
        handoutLine = findViewById(R.id.handout_line);
        catalogLayout = (RelativeLayout) findViewById(R.id.catalog_rl);
        catalogLayout.setOnClickListener(this);
        catalogTv = (TextView) findViewById(R.id.catalog_tv);
        catalogLine = findViewById(R.id.catalog_line);
        viewPager = (ViewPager) findViewById(R.id.id_view_pager);
        // Swiping between pages keeps the tab header highlight in step, the same way the header
        // clicks do.
        viewPager.addOnPageChangeListener(new  ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabState(position);
            }
        });
    }

    public void initData() {
        // Default -1 means no saved position; message 265 then skips the restore branch.
        groupIndex = prefs.getInt("groupPosition", -1);
        childIndex = prefs.getInt("childPosition", -1);
        lastIndex = prefs.getInt("lastPosition", -1);
        // Empty-string defaults keep the equals calls in message 265 from meeting null.
        savedCourseKey = prefs.getString("courseId", "");
        savedModule = prefs.getString("module", "");

        // The catalog is added first and the handout second, matching tab positions 0 and 1.
        fragments = new ArrayList<>();
        catalogFragment = new IntensiveCatalogFragment();
        handoutFragment = new HandOutFragment();
        fragments.add(catalogFragment);
        fragments.add(handoutFragment);
        // Everything after this is driven by the network replies.
        loadLectureDetail();
    }

    @Override
    public void enterFullScreen() {
        // Hides the navigation bar and the system UI while full screen.
        LoginChecker.setNavigationShown(PlayIntensiveLectureVideoActivityNew.this, false);
        LoginChecker.hideSystemUi(PlayIntensiveLectureVideoActivityNew.this);
    }


    @Override
    public ExoVideoView getVideoView() {
        return videoPlayer;
    }

    @Override
    public void showDownloadOptions(boolean isIntensive) {
        // The sheet is shown with two flags, whether the video and the courseware for videoSource
        // are already downloaded, plus the current title.
        new ActionSheet(PlayIntensiveLectureVideoActivityNew.this, new ActionSheet.ActionListener() {
            @Override
            public void onDownloadVideo() {
                //保存下载记录，这里是下载视频
                VideoDownloader.download(PlayIntensiveLectureVideoActivityNew.this, true, videoPlayer.getDownloadUrl(),
                        videoPlayer.getTitle(), videoSource, moduleName, videoPlayer.getTitle(), true, false);
            }

            @Override
            public void onDownloadCourseware() {
                //保存下载记录，这里是下载课件
                if (null != coursewareUrl && coursewareUrl.length() > 0) {
                    CoursewareDownloader.download((BaseActivity) context, coursewareUrl, videoPlayer.getTitle(),
                            videoSource, videoPlayer.getTitle(), true);
                }
            }
        }).show(VideoDownloader.isDownloaded(context, videoSource, false), CoursewareDownloader.isDownloaded(context, videoSource, false), videoPlayer.getTitle());
    }

    @Override
    public void playVideo() {
        // 实现播放方法
        if (lecture == null) {
            showToast(R.string.unknown_error);
        } else if (1 == lecture.getIsBuy() || 1 == lecture.getIsfree()) {
            videoPlayer.start();
        } else {
            showNeedBuyDialog("暂未购买此视频，请先购买！");
        }
    }

    @Override
    public void showSwitchingTip(int direction) {
        // Shows a tip naming the definition being switched to; the current video keeps playing.
        CustomToast toast = CustomToast.makeText(context, "正在为您切换" + videoPlayer.getDefinitionName(true), 0);
        toast.show();
        VdsAgent.showToast(toast);
    }

    @Override
    public void setSwitching(boolean switching) {
        // The delayed task in onPlayerStateChanged reads this, so a switch begun during its
        // 3-second wait cancels auto-advance.
        this.isSwitching = switching;
    }

    @Override
    public void onPlayerStateChanged(ExoVideoView.PlayState state) {
        // Every state other than PLAYING, including buffering and paused, counts as not playing
        // for the timers.
        isPlaying = (state == ExoVideoView.PlayState.PLAYING);
        
        if (!hasPlayed && isPlaying) {
            hasPlayed = true;
        }
        
        // 处理播放完成状态
        if (state == ExoVideoView.PlayState.ENDED) {
            // 重置切换标志，延迟期间若开始切换则不再自动播放
            isSwitching = false;
            
            // 延迟后自动播放下一个视频
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (isSwitching) {
                        return;
                    }
                    // A negative index means nothing was chosen yet. The child index falls back to
                    // 0 and the group index to 0, so auto-advance starts from the first group.
                    if (childIndex < 0) {
                        childIndex = 0;
                    }
                    if (groupIndex < 0) {
                        groupIndex = 0;
                    }
                    // Worked case: a group with 4 videos and childIndex 1 gives 3 > 1, so video 2
                    // of the same group is selected; at childIndex 3 the search moves on to the
                    // next group.
                    if (lecture.getFst().get(groupIndex).getSnd().size() - 1 > childIndex) {
                        // 进入下一个子视频
                        childIndex++;
                        // The catalog page is brought forward first, then asked to select the
                        // (group, child) pair.
                        viewPager.setCurrentItem(0);
                        catalogFragment.selectVideo(groupIndex, childIndex);
                    } else {
                        // At the last group the search restarts from -1. Groups sized [0, 2, 3]
                        // with groupIndex 2 step to group 0, which is empty, then stop at group 1
                        // with childIndex 0.
                        if (lecture.getFst().size() - 1 <= groupIndex) {
                            groupIndex = -1;
                            childIndex = 0;
                            while (lecture.getFst().size() - 1 > groupIndex && lecture.getFst().get(++groupIndex).getSnd().size() <= 0);
                        } else {
                            // Otherwise the search walks forward to the next non-empty group,
                            // wrapping to -1 at the end. Groups sized [2, 0, 3] leaving group 0
                            // skip group 1 and land on group 2, child 0.
                            boolean flag_group = true;
                            while (flag_group) {
                                if (lecture.getFst().size() - 1 > groupIndex) {
                                    groupIndex++;
                                    if (lecture.getFst().get(groupIndex).getSnd().size() > 0) {
                                        childIndex = 0;
                                        flag_group = false;
                                    }
                                } else {
                                    // 已到最后一栏，从头继续查找
                                    groupIndex = -1;
                                }
                            }
                        }
                        viewPager.setCurrentItem(0);
                        catalogFragment.selectVideo(groupIndex, childIndex);
                    }
                    // Playback speed goes back to 1.0x 3000 ms after the next item was selected.
                    handler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            videoPlayer.setSpeed(1.0F);
                        }
                    }, 3000L);
                }
            }, 3000);
        }
    }

    @Override
    public void onOrientationChanged(OrientationDetector.Orientation orientation) {
        // Landscape hides the status bar and the buy bar; portrait brings the status bar back.
        if (orientation == OrientationDetector.Orientation.LANDSCAPE) {
            LoginChecker.setStatusBarShown(PlayIntensiveLectureVideoActivityNew.this, false);
            LoginChecker.hideSystemUi(this);
            statusBar.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(statusBar, View.GONE);
            buyLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(buyLayout, View.GONE);
        } else {
            LoginChecker.setStatusBarShown(PlayIntensiveLectureVideoActivityNew.this, true);
            statusBar.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(statusBar, View.VISIBLE);
            // The buy bar returns only when the lecture is neither bought nor free.
            if ((lecture.getIsBuy() == 0) && (lecture.getIsfree() == 0)) {
                buyLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(buyLayout, View.VISIBLE);
            }
        }
    }

    /**
     * 根据position更新两个tab的选中状态
     *
     * @param position
     */
    private void updateTabState(int position) {
        // Position 1 highlights the handout header and position 0 the catalog header; any other
        // position leaves both unchanged.
        if (position == 1) {
            handoutTv.setTextColor(ContextCompat.getColor(context, R.color.theme_bar_title));
            catalogTv.setTextColor(ContextCompat.getColor(context, R.color.g333333));
            handoutLine.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(handoutLine, View.VISIBLE);
            catalogLine.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(catalogLine, View.GONE);
        } else if (position == 0) {
            handoutTv.setTextColor(ContextCompat.getColor(context, R.color.g333333));
            catalogTv.setTextColor(ContextCompat.getColor(context, R.color.theme_bar_title));
            handoutLine.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(handoutLine, View.GONE);
            catalogLine.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(catalogLine, View.VISIBLE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // 启动定时任务
        if (progressRecorder != null && !progressRecorder.isRunning()) {
            progressRecorder.setRunning(true);
        }
        if (studyTimeReporter != null && !studyTimeReporter.isRunning()) {
            studyTimeReporter.setRunning(true);
        }
        // A reload runs the whole chain again: detail, child lists, then message 265, which
        // refreshes the existing adapter instead of creating one.
        if (AppSettings.getInstance().needsRefresh(context)) {
            loadLectureDetail();// 重新从服务器加载精讲课堂详情、目录
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressRecorder != null) {
            progressRecorder.stop();
        }
        if (studyTimeReporter != null) {
            studyTimeReporter.stop();
        }

        // Dropping every pending message and delayed runnable keeps auto-advance and timer
        // messages from touching this activity after it is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Saved values are read back in initData and compared in message 265 on the next launch.
        PrefsHelper.PrefsEditor editor = prefs.edit();
        editor.putInt("groupPosition", groupIndex);
        editor.putInt("childPosition", childIndex);
        editor.putInt("lastPosition", lastIndex);
        editor.putString("courseId", courseKey);
        editor.putString("module", moduleName);
        editor.apply();
    }

    @Instrumented

    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Opens customer chat with the user's uid as token, plus nickname, username and a
            // fixed description.
            case R.id.zixun_tv:
                if (NetworkUtils.isConnected(PlayIntensiveLectureVideoActivityNew.this)) {
                    String uid = App.getUser(context).getUid();
                    Map<String, String> info = new HashMap<String, String>();
                    info.put("sdk_token", uid);
                    info.put("nick_name", App.getUser(context).getNickname());
                    info.put("cellphone", App.getUser(context).getUsername());
                    info.put("description", "用户");
                    UdeskConfig.Builder builder = new UdeskConfig.Builder();
                    builder.setdefaultUserInfo(info);
                    UdeskSDKManager.getInstance().entryChat(getApplicationContext(), builder.build(), uid);
                } else {
                    showToast(R.string.network_error);
                }
                break;
            case R.id.collection_cb:
                if (NetworkUtils.isConnected(PlayIntensiveLectureVideoActivityNew.this)) {
                    // A trial login cannot collect, so the box is unchecked again and the login
                    // screen opens.
                    if (App.isTryLogin) {
                        collectCheckBox.setChecked(false);
                        LoginGuard.showLogin(context);
                    } else {
                        if (null != lecture) {
                            // A CheckBox toggles before its click listener runs, so isChecked
                            // already shows the state the user asked for.
                            if (collectCheckBox.isChecked()) {
                                collectLecture();
                            } else {
                                cancelCollect();
                            }
                        }
                    }
                } else {
                    showToast(R.string.network_error);
                }
                break;
            // Opens the service selection screen with the same extras as the confirm button of the
            // need-buy dialog.
            case R.id.id_to_buy:
                Intent intent = new Intent(PlayIntensiveLectureVideoActivityNew.this, SelectServicesActivity.class);
                intent.putExtra("memberSystemid", lecture.getVideoMemberId());// 服务ID
                intent.putExtra("upcoursetag", 1);// 商品分类
                intent.putExtra("IsIL_Transfer", true);// 是否为精讲课堂跳转
                intent.putExtra("courseId", courseKey);//课程ID
                intent.putExtra("module", moduleName);//精讲课堂模块
                startActivity(intent);
                break;
            case R.id.handout_rl:
                viewPager.setCurrentItem(1);
                break;
            case R.id.catalog_rl:
                viewPager.setCurrentItem(0);
                break;
        }
    }

    /**
     * 收藏动态视频
     */
    private void collectLecture() {
        // Same parameters as cancelCollect; only the endpoint differs.
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("commodityid", productId);
        params.put("type", "2");
        params.put("categoryId", "1183");
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/commodity/commodityCollect",
                "【选课】收藏商品", params,
                new Response.Listener<String>() {
                    public void onResponse(String s) {
                        onCollectResult(s);
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError volleyError) {
                        onCollectError(volleyError);
                    }
                });
    }

    /**
     * 收藏成功回调
     *
     * @param s
     */
    private void onCollectResult(String s) {
        try {
            JSONObject result = new JSONObject(s);
            // optInt returns 0 when errcode is absent, so a reply without it also counts as
            // success; other codes are ignored silently.
            if (result.optInt("errcode") == 0) {
                CustomToast toast = CustomToast.makeText(context, "收藏成功", 0);
                toast.show();
                VdsAgent.showToast(toast);
                // Records the collected product under its module in app settings.
                AppSettings.getInstance().saveCollected(context, productId, moduleName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 收藏失败回调
     *
     * @param error
     */
    private static void onCollectError(VolleyError error) {
        LogUtil.d("Error", error.getMessage());
    }

    /**
     * 取消动态视频收藏
     */
    private void cancelCollect() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("commodityid", productId);
        params.put("type", "2");
        params.put("categoryId", "1183");
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/commodity/deleteCommodityCollect",
                "【选课】取消收藏选课商品", params,
                new Response.Listener<String>() {
                    public void onResponse(String s) {
                        onCancelCollectResult(s);
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError volleyError) {
                        onCancelCollectError(volleyError);
                    }
                });
    }

    /**
     * 取消收藏成功回调
     *
     * @param s
     */
    private void onCancelCollectResult(String s) {
        try {
            JSONObject result = new JSONObject(s);
            // Same success rule as onCollectResult; nothing is stored locally on cancel.
            if (result.optInt("errcode") == 0) {
                CustomToast toast = CustomToast.makeText(context, "取消成功", 0);
                toast.show();
                VdsAgent.showToast(toast);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消收藏失败回调
     *
     * @param error
     */
    private static void onCancelCollectError(VolleyError error) {
        LogUtil.d("Error", error.getMessage());
    }

    /**
     * 请求精讲课堂详情，目录
     */
    public void loadLectureDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("market", App.market);
        params.put("id", productId);
        // The loading indicator stays up until message 265 or the error callback dismisses it.
        showLoading(false);
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/ytkVideo/findVideoGoodsDetail",
                "【动态视频】获取精讲课堂详情", params,
                new Response.Listener<String>() {
                    public void onResponse(String s) {
                        onDetailLoaded(s);
                    }
                }, new Response.ErrorListener() {

                    // On failure no child requests are sent, so message 265 never runs and the
                    // pager stays empty.
                    public void onErrorResponse(VolleyError volleyError) {
                        onDetailError(volleyError);
                        dismissLoading();
                        showToast(R.string.network_error);
                    }
                });
    }

    /**
     * 精讲课堂详情请求结果回调
     *
     * @param s
     */
    private void onDetailLoaded(String s) {
        try {
            JSONObject result = new JSONObject(s);
            if (result.optInt("errcode") == 0) {
                // The whole reply object is parsed, so the lecture fields sit at the top level of
                // the response.
                lecture = new Gson().fromJson(result.toString(), IntensiveLecture.class);
                if (null != lecture) {
                    // An empty or missing grade keeps the grade from the intent; grade later picks
                    // between two-level and three-level navigation in message 265.
                    if (null == lecture.getGrade() || lecture.getGrade().isEmpty()) {
                    } else {
                        grade = lecture.getGrade();
                    }
                    moduleName = lecture.getModule();
                    courseKey = lecture.getCourseId();
                    // isBuy is compared as text. When not bought, the buy bar hides if the lecture
                    // is free or priced at zero or less, and the collect box follows isCollect
                    // "1".
                    if ("0".equals("" + lecture.getIsBuy())) {
                        if (1 == lecture.getIsfree() || lecture.getPrice() <= 0) {
                            buyLayout.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(buyLayout, View.GONE);
                        } else {
                            buyLayout.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(buyLayout, View.VISIBLE);
                        }
                        if ("1".equals(lecture.getIsCollect())) {
                            collectCheckBox.setChecked(true);
                        } else {
                            collectCheckBox.setChecked(false);
                        }
                    } else {
                        // When bought, the buy bar hides and the collect box keeps its current
                        // state.
                        buyLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(buyLayout, View.GONE);
                    }
                    // The counter holds the full count before any request is sent, so each
                    // callback lowers it from there.
                    pendingChildLoads = lecture.getFst().size();
                    for (int i = 0; i < lecture.getFst().size(); i++) {
                        loadChildVideos(i, lecture.getFst().get(i).getId());// 请求根据栏目节点id获取视频列表
                    }
                    // Message 265 restores or chooses the starting video. It is sent once every
                    // child-list request above has answered, so the groups are filled first.
                    if (pendingChildLoads == 0) {
                        // Reached when the lecture has no groups, since then no callback exists to
                        // count down.
                        showLoading(true);
                        handler.sendEmptyMessage(265);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 精讲课堂详情请求失败回调
     *
     * @param error
     */
    private static void onDetailError(VolleyError error) {
        LogUtil.d("Error", error.getMessage());
    }

    /**
     * 请求根据栏目节点id获取视频列表
     *
     * @param groupPos
     * @param groupId
     */
    private void loadChildVideos(final int groupPos, final String groupId) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("market", App.market);
        // courseKey and moduleName here already hold the values from the detail reply.
        params.put("courseId", courseKey);
        params.put("module", moduleName);
        params.put("id", groupId);
        showLoading(false);
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/ytkVideo/findChildVideo",
                "【动态视频】根据扶节点id获取视频列表", params,
                new Response.Listener<String>() {
                    // Completion is counted on both success and error, so one failed group cannot
                    // hold back message 265.
                    public void onResponse(String s) {
                        onChildVideosLoaded(groupId, groupPos, s);
                        onChildLoadFinished();
                    }
                }, new Response.ErrorListener() {

                    public void onErrorResponse(VolleyError volleyError) {
                        onChildVideosError(volleyError);
                        onChildLoadFinished();
                    }
                });
    }

    /**
     * 根据栏目节点id获取视频列表请求结果回调
     *
     * @param groupId
     * @param groupIndex
     * @param s
     */
    private static void onChildVideosLoaded(String groupId, int groupIndex, String s) {
        try {
            // Videos are gathered into a fresh list first and only attached once the reply is
            // checked.
            List<IntensiveLecture.FstBean.SndBean> videoList = new ArrayList<>();
            videoList.clear();

            JSONObject result = new JSONObject(s);
            if (result.optInt("errcode") == 0) {
                JSONArray sndJsonArray = result.getJSONArray("snd");
                for (int i = 0; i < sndJsonArray.length(); i++) {
                    JSONObject obj = (JSONObject) sndJsonArray.get(i);
                    IntensiveLecture.FstBean.SndBean bean = new Gson().fromJson(obj.toString(), IntensiveLecture.FstBean.SndBean.class);
                    videoList.add(bean);
                }
                // The videos are appended only when the reply's id equals the requested group id,
                // so a mismatched reply lands in no group.
                if (groupId.equals(result.optString("id"))) {
                    try {
                        // Appends rather than replaces; any exception from a missing group or list
                        // is swallowed.
                        lecture.getFst().get(groupIndex).getSnd().addAll(videoList);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据栏目节点id获取视频列表请求失败回调
     *
     * @param error
     */
    private static void onChildVideosError(VolleyError error) {
        LogUtil.d("Error", error.getMessage());
    }

    private void onChildLoadFinished() {
        // Example: with 3 groups the third callback, success or error, takes the counter to 0 and
        // sends message 265.
        pendingChildLoads--;
        if (pendingChildLoads == 0) {
            showLoading(true);
            handler.sendEmptyMessage(265);
        }
    }
    /**
     * 监听固定列表播放视频
     *
     * @param id
     * @param groupPosition
     * @param childPosition
     */
    public void playCatalogVideo(String id,int groupPosition,int childPosition,String videoSource){
        // The indices are stored before the check, so they change even when nothing plays.
        this.videoSource=videoSource;
        this.videoId=id;
        childIndex=childPosition;
        groupIndex=groupPosition;

        // Playback is posted as message 1 only when the lecture, its groups and the chosen video
        // exist.
        if(lecture==null||lecture.getFst()==null|| lecture.getFst().get(groupPosition).getSnd().get(childPosition)==null){
            ;
        }else{
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 监听列表播放视频
     *
     * @param id
     * @param groupPosition
     * @param childPosition
     */
    public void playListVideo(String id,int groupPosition,int childPosition,int lastPosition){
        // Same as playCatalogVideo, but selects a third-level item; lastPosition is its index in
        // the child's list.
        this.videoId=id;
        lastIndex=lastPosition;
        childIndex=childPosition;
        groupIndex=groupPosition;
        // Message 3 is posted only when the child's list exists as well.
        if(lecture==null||lecture.getFst()==null
                || lecture.getFst().get(groupPosition).getSnd().get(childPosition)==null
                || lecture.getFst().get(groupPosition).getSnd().get(childPosition).getList()==null
        ){
            ;
        }else{
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * handler消息处理Message接收器
     *
     * @param msg 消息对象
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1://播放固定列表视频
                // Message 1 plays a second-level video chosen through playCatalogVideo.
                IntensiveLecture.FstBean.SndBean videoClipDetail=lecture.getFst().get(groupIndex).getSnd().get(childIndex);
                videoSource=videoClipDetail.getVideosource();
                currentTitle = App.getInstance().currentCourse != null ? App.getInstance().currentCourse.getTitle() : "";
                currentVideoName=videoClipDetail.getName();
                
                //播放视频
           videoPlayer.setCover(videoClipDetail.getCover())
                   .startVideo(videoClipDetail.getVideosource(), videoClipDetail.getName(), videoClipDetail.getLastposition() * 1000L);

                videoPlayer.setChannelNumber(videoSource);
                currentVideoId=videoClipDetail.getId();

                coursewareUrl=videoClipDetail.getKejianUrl();
                isVideoReady=true;
                // The handout page shows the courseware of the item now playing.
                if (handoutFragment != null) {
                    handoutFragment.setHandout(coursewareUrl, currentVideoName,currentVideoId);
                }
                if("1".equals(videoClipDetail.getIsEvaluation())){
                    canExit=true;
                }
                break;
            case 2://记录有效时长
                // The player position is in milliseconds; it is reported in whole seconds, so
                // 125400 ms becomes "125".
                lastPlayPosition = videoPlayer.getCurrentPosition();
                // 确保视频ID有效、播放进度大于0且正在播放
                if (!TextUtils.isEmpty(videoId) && lastPlayPosition > 0 && isPlaying) {
                    studyTimeReporter.reportStudyTime(videoId, String.valueOf(lastPlayPosition / 1000), moduleName, currentTitle,courseKey);
                }
                break;
            case 3://播放列表视频
                // Message 3 plays a third-level item chosen through playListVideo, addressed by
                // group, child and list index.
                IntensiveLecture.FstBean.SndBean.ListBean videoClipDetail2=
                        lecture.getFst().get(groupIndex).getSnd().get(childIndex).getList().get(lastIndex);
                videoSource=videoClipDetail2.getVideosource();
                currentTitle = App.getInstance().currentCourse != null ? App.getInstance().currentCourse.getTitle() : "";

                currentVideoName =videoClipDetail2.getName();
                // Kept so the catalog page receives it as playId when the pages are rebuilt.
                currentPlayId = videoClipDetail2.getId();
                //播放视频
            videoPlayer.setCover(videoClipDetail2.getCover())
                    .startVideo(videoClipDetail2.getVideosource(), videoClipDetail2.getName(), videoClipDetail2.getLastposition() * 1000L);
                videoPlayer.setChannelNumber(videoSource);
                currentVideoId=videoClipDetail2.getId();
                coursewareUrl=videoClipDetail2.getKejianUrl();
                isVideoReady=true;
                if (handoutFragment != null) {
                    handoutFragment.setHandout(coursewareUrl,currentVideoName,  currentVideoId);
                }
                if("1".equals(videoClipDetail2.getIsEvaluation())){
                    canExit=true;
                }
                break;
            case 265:
                // A non-empty grade other than "2" uses the three-level group, child, list
                // structure; otherwise the two-level group, child structure.
                if (!TextUtils.isEmpty(grade) && !grade.equals("2")) {
                    // The saved position applies only when the saved course and module match this
                    // lecture.
                    if (savedCourseKey.equals(courseKey) && savedModule.equals(moduleName)) {
                        // All three saved indices must be set; otherwise nothing is loaded and
                        // only the pages are built.
                        if (groupIndex != -1 && childIndex != -1 && lastIndex != -1) {
                            if (lecture.getFst().get(groupIndex) == null ||
                                    lecture.getFst().get(groupIndex).getSnd().size() <= 0) {
                            } else {
                                IntensiveLecture.FstBean.SndBean.ListBean listBean;
                                // If the saved indices no longer fit the lists, the first list
                                // item of the first child of the first group is used.
                                try {
                                    listBean = lecture.getFst().get(groupIndex).getSnd().get(childIndex).getList().get(lastIndex);
                                    videoSource = listBean.getVideosource();
                                } catch (Exception e) {
                                    listBean = lecture.getFst().get(0).getSnd().get(0).getList().get(0);
                                    videoSource = listBean.getVideosource();
                                }
                                // Bought, or not bought but free: the video is loaded at its saved
                                // position. Otherwise only the cover shows and the courseware link
                                // is cleared.
                                if (1 == lecture.getIsBuy() || (lecture.getIsBuy() == 0 && 1 == lecture.getIsfree())) {
                                    coursewareUrl = listBean.getKejianUrl();
                                    isVideoReady=true;
                                    currentPlayId = listBean.getId();
                                    videoPlayer.setCover(listBean.getCover())
                                            .loadVideo(listBean.getVideosource(),listBean.getLastposition()*1000L, listBean.getName());
                                    currentVideoId = listBean.getId();
                                } else {
                                    videoPlayer.setCover(listBean.getCover());
                                    coursewareUrl = "";
                                }
                            }
                        }
                    } else {
                        // A lecture not seen before: group 0 is expanded and no indices are
                        // chosen, so the catalog opens on its first group.
                        expandedGroup = 0;
                        groupIndex = -1;
                        childIndex = -1;
                        if (lecture.getFst() != null && lecture.getFst().get(0) != null && lecture.getFst().get(0).getSnd() != null) {
                            // Only group 0 is scanned, for the first child whose list is
                            // non-empty; its first list item is loaded and the loop stops.
                            for (int i = 0; i < lecture.getFst().get(0).getSnd().size(); i++) {
                                if (lecture.getFst().get(0).getSnd().get(i) != null && lecture.getFst().get(0).getSnd().get(i).getList() != null && lecture.getFst().get(0).getSnd().get(i).getList().size() > 0) {
                                    IntensiveLecture.FstBean.SndBean.ListBean listBean = lecture.getFst().get(0).getSnd().get(i).getList().get(0);
                                    if (1 == lecture.getIsBuy() || (lecture.getIsBuy() == 0 && 1 == lecture.getIsfree())) {
                                        coursewareUrl = listBean.getKejianUrl();
                                        isVideoReady = false;
                                        currentPlayId = listBean.getId();
                                        videoPlayer.setCover(listBean.getCover()).loadVideo(listBean.getVideosource(),listBean.getLastposition()*1000L, listBean.getName());
                                        currentVideoId = listBean.getId();
                                    } else {
                                        videoPlayer.setCover(listBean.getCover());
                                        coursewareUrl = "";
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // The two-level restore needs only a saved group and child index.
                    if (savedCourseKey.equals(courseKey) && savedModule.equals(moduleName)) {
                        if (groupIndex != -1 && childIndex != -1) {
                            if (lecture.getFst().get(groupIndex) == null || lecture.getFst().get(groupIndex).getSnd().size() <= 0) {

                            } else {
                                IntensiveLecture.FstBean.SndBean sndBean;
                                try {
                                    sndBean = lecture.getFst().get(groupIndex).getSnd().get(childIndex);
                                    videoSource = sndBean.getVideosource();
                                } catch (Exception e) {
                                    sndBean = lecture.getFst().get(0).getSnd().get(0);
                                    videoSource = sndBean.getVideosource();
                                }
                                if (1 == lecture.getIsBuy() || (lecture.getIsBuy() == 0 && 1 == lecture.getIsfree())) {
                                    coursewareUrl = sndBean.getKejianUrl();
                                    isVideoReady=true;
                                    videoPlayer.setCover(sndBean.getCover()).loadVideo(sndBean.getVideosource(), sndBean.getLastposition()*1000L,sndBean.getName());
                                    currentVideoId = sndBean.getId();
                                } else {
                                    videoPlayer.setCover(sndBean.getCover());
                                    coursewareUrl = "";
                                }
                            }
                        }
                    } else {
                        expandedGroup = 0;
                        groupIndex = -1;
                        childIndex = -1;
                        // Scans every group for the first one with videos and loads its first
                        // video; the loop stops at that group.
                        for (int i = 0; i < lecture.getFst().size(); i++) {
                            if (lecture.getFst().get(i) != null && lecture.getFst().get(i).getSnd() != null && lecture.getFst().get(i).getSnd().size() > 0) {
                                IntensiveLecture.FstBean.SndBean sndBean=lecture.getFst().get(i).getSnd().get(0);
                                videoSource=sndBean.getVideosource();
                                if (1 == lecture.getIsBuy() || (lecture.getIsBuy() == 0 && 1 == lecture.getIsfree())) {
                                    coursewareUrl=sndBean.getKejianUrl();
                                    isVideoReady = false;
                            videoPlayer.setCover(sndBean.getCover()).loadVideo(sndBean.getVideosource(), sndBean.getLastposition() * 1000L, sndBean.getName());
                                    currentVideoId=sndBean.getId();
                                } else {
                                    videoPlayer.setCover(sndBean.getCover());
                                    coursewareUrl = "";
                                }
                                break;
                            }
                        }
                    }
                }
                // The first pass creates the adapter; a later reload rebuilds the pages so they
                // read the new lecture and the chosen video.
                if (pagerAdapter == null) {
                    pagerAdapter = new PlayIntensiveLectureVideoActivityNew.TabPagerAdapter(this.getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0);
                } else {
                    pagerAdapter.refreshTabs();
                }
                dismissLoading();
                break;
        }
        // Every message, handled here or not, is passed on to the base handler.
        super.handleMessage(msg);
    }


    /**
     * Hands out the two fixed fragment instances and attaches arguments each time a page is
     * created, so the arguments reflect state at that moment.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        // 返回对应位置的页面
        @Override
        public Fragment getItem(int position) {
            // A new bundle per call, so the catalog and handout arguments never share one.
            Bundle bundle = new Bundle();
            if (position == 0) {
                bundle.putString("IntensiveLectureDetails", new Gson().toJson(lecture));
                bundle.putString("videoProductID", productId);
                bundle.putString("grade", grade);
                bundle.putString("playId", currentPlayId);
                if(!TextUtils.isEmpty(currentVideoId)){
                    bundle.putString("currentVideoId", currentVideoId);
                }
                bundle.putString("module",moduleName);
                bundle.putString("courseId",courseKey);
                // The saved group when one is set, otherwise expandedGroup; with groupIndex -1 and
                // expandedGroup 0 the first group opens.
                bundle.putInt("expandIndex", groupIndex != -1 ? groupIndex : expandedGroup);
                fragments.get(position).setArguments(bundle);
            } else if (position == 1) {
                // The handout page gets the current courseware link, the product id and the
                // current video name.
                bundle.putString("kejianurl", coursewareUrl);
                bundle.putString("kpid", productId);
                bundle.putString("title", currentVideoName);
                fragments.get(position).setArguments(bundle);
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void refreshTabs() {
            // Every fragment held by the manager is removed in one transaction, not only the two
            // pages.
            List<Fragment> fragmentList = fragmentManager.getFragments();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment fragment : fragmentList) {
                ft.remove(fragment);
            }
            ft.commit();
            // Runs the removal at once so the same instances can be added again when the adapter
            // asks for pages.
            fragmentManager.executePendingTransactions();
            fragments.clear();
            fragments.add(catalogFragment);
            fragments.add(handoutFragment);
            // Combined with getItemPosition, this makes the adapter call getItem again for both
            // pages with fresh arguments.
            pagerAdapter.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone on each data change, which forces both pages to be
            // recreated.
            return POSITION_NONE;
        }
    }

    /**
     * 显示需要购课的对话框
     */
    private void showNeedBuyDialog(String content) {
        // The message text is passed in by the caller; cancel only closes the dialog.
        View view = View.inflate(context, R.layout.dialog_need_buy, null);
        ((TextView) view.findViewById(R.id.id_message)).setText(content);
        final CustomDialog dialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        dialog.show();
        VdsAgent.showDialog(dialog);
        dialog.findViewById(R.id.id_cancel).setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            dialog.dismiss();
        });
        // Confirm opens the service selection screen with the same extras as the buy button.
        dialog.findViewById(R.id.id_commit).setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            Intent intent = new Intent(PlayIntensiveLectureVideoActivityNew.this, SelectServicesActivity.class);
            intent.putExtra("memberSystemid", lecture.getVideoMemberId());// 服务ID
            intent.putExtra("upcoursetag", 1);// 商品分类
            intent.putExtra("IsIL_Transfer", true);// 是否为精讲课堂跳转
            intent.putExtra("courseId", courseKey);//课程ID
            intent.putExtra("module", moduleName);//精讲课堂模块
            startActivity(intent);
        });
    }

    @Override
    public void onBackPressed() {
        // While the player is locked, back does nothing.
        if (videoPlayer.getIsLock()){
            return;
        }
        // Leaving full screen takes priority over leaving the screen.
        if (videoPlayer != null && videoPlayer.isFullScreen()) {
            videoPlayer.setFullScreen(false);
        } else if (!canExit&&hasPlayed){
            //显示评价弹窗
            showEvaluateDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showEvaluateDialog() {
        Dialog dialog=new Dialog(this, R.style.dialog_style);
        View layout = LayoutInflater.from(this).inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        TextView titleTv=layout.findViewById(R.id.title_tv);
        titleTv.setText("视频评价");
        if(window != null){
            window.setGravity(Gravity.CENTER);
            // Called before setContentView below, as Android requires for window features.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full screen width, height sized to the content.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        layout.findViewById(R.id.sevaluate_leave).setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            // Allowing exit first means the repeated back press falls through to the normal back
            // handling instead of reopening this dialog.
            canExit=true;
            onBackPressed();
            dialog.dismiss();
        });
        layout.findViewById(R.id.evaluate_evaluate).setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            // Opens the evaluation screen with the module, type "3" and the id of the last chosen
            // video.
            Intent intent=new Intent(context, VideoEvaluationActivity.class);
            intent.putExtra("module",moduleName);
            intent.putExtra("type","3");
            intent.putExtra("videoid",videoId);
            startActivity(intent);
            dialog.dismiss();
        });
        dialog.setContentView(layout);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    // 定时保存已看时长
    private TimerTask reportPlayTask = new TimerTask() {
        // Saves progress for the current source only while playing with a known video id and
        // module.
        public void run() {
            if (isPlaying && !TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(moduleName)) {
                progressRecorder.saveProgress(videoSource, moduleName);
            }
        }
    };

    // 定时上传学习时长
    private TimerTask saveProgressTask = new TimerTask() {
        // Reads nothing itself; the player position is read in message 2 inside handleMessage.
        public void run() {
            handler.sendEmptyMessage(2);
        }
    };
}
