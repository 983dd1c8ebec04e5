/*
 * Plays a live class or its replay above a swipeable pane holding a chat and, for replays only, a
 * handout page. Launch extras give the channel, module, course and live parameters; those
 * parameters prepare the player and trigger a nickname request. The nickname answer, a failure, or
 * the nickname-setting screen then leads to setupPager, which starts services and builds the
 * pages. For replays those services are a viewer-count poller, a progress recorder and a study
 * report. Timer work acts only while isPlaying is true and reaches the player through handler
 * messages; lifecycle callbacks pause, resume and stop the helpers.
 */
package com.prisavan.activities;

import download.CoursewareDownloader;
import download.DownloadUtils;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dialog.ActionSheet;

import util.DateUtils;
import util.DisplayUtils;
import util.ImageSaver;
import util.LiveEnterAction;
import util.LiveSessionTracker;
import util.LiveWatchRecorder;
import util.LoginChecker;
import util.LivePoller;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LiveParametersV2;
import com.prisavan.exoplayer.BaseVideoActivity;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationDetector;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.view.CustomToast;
import com.prisavan.zhanshi.fragment.ChatFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 直播聊天室
 */
public class LiveChatRoomActivity extends BaseVideoActivity implements View.OnClickListener, ExoVideoView.PlayerListener {

    /**
     * Used both as the request code for the video-parameter request and as the handler message
     * that starts playback once its reply is parsed.
     */
    private final int videoParamsWhat = 16;
    /**
     * Handler message for one countdown tick; each tick re-enters checkCountdown.
     */
    private final int countdownWhat = 17;
    private View statusBarView;

    private ExoVideoView mExoVideoView;
    private ViewPager viewPager;
    private View mChooseBtn;
    private TextView mChatBtn, mHandoutsBtn;
    private List<Fragment> fragments;

    private LiveParametersV2 liveParameters;

    private String channelNumber;
    private String module;
    private boolean isLivePreview;
    private HomeSelectCourse.CourseListBean course;

    private boolean isLive;

    private LivePoller mPoller;

    private LiveWatchRecorder mRecorder;
    private LiveSessionTracker mSessionTracker;

    private String nickName;
    private String icon;

    /**
     * Null until a message 4882 supplies a definition index in arg1; read only when choosing the
     * play argument in handleMessage.
     */
    private Integer playDefinition;
    /**
     * Playback position in milliseconds, refreshed only on each progress tick (message 2), so a
     * definition switch resumes from the last tick.
     */
    private long playPosition = 0;
    private String roomId;
    private String liveTitle;
    private String startTime;
    /**
     * Milliseconds left before startTime, recomputed on every countdown tick.
     */
    private long countdownMillis;

    /**
     * hasPlayed becomes true on the first PLAYING state and stays true; together with
     * leaveConfirmed it decides whether back shows the evaluation dialog.
     */
    private Boolean leaveConfirmed = false, hasPlayed = false;

    private boolean isPlaying = false;

    /**
     * Does nothing until channel and module are known and the player reports PLAYING.
     * startLiveServices schedules it only for replays, so the live branch is reached when
     * checkCountdown schedules it after the start time has passed.
     */
    private TimerTask pollTask = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(module) && isPlaying) {
                if (isLive) {
                    mPoller.queryLiveCount(channelNumber, module); // 查询当前直播间在线人数
                } else {
                    mPoller.queryReplayCount(channelNumber, module); //查询回放观看人数信息
                }
            }
        }
    };

    /**
     * Scheduled from parseIntent when the screen opens as a preview; startLiveServices stops this
     * poller and replaces it for replays.
     */
    private TimerTask pollPreviewTask = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(module) && isPlaying) {
                mPoller.queryPreviewCount(channelNumber, module); // 查询直播间观看人数信息
            }
        }
    };
    /**
     * Only posts message 2, so the position read and upload run in handleMessage through the
     * handler.
     */
    private TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            handler.obtainMessage(2).sendToTarget();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_chat_room);
        // Views must be bound first, because parseIntent configures mExoVideoView and mChooseBtn.
        bindViews();
        parseIntent(getIntent());
        // Relies on course having been set by parseIntent just before.
        LiveEnterAction.reportEnter(context, handler, "2", course.getId(), module, channelNumber);
    }

    /**
     * 开始在线状态的统计和学习进度的记录
     */
    private void startLiveServices() {

        // The live path starts no poller or recorder; the dialog callback closes the screen.
        if (isLive) {
            showAlertDialog("直播正在完善中，请耐心等待！", (which, view) -> finish());
        } else {
            // This stops any preview poller created in parseIntent before replacing it.
            if (mPoller != null) {
                mPoller.stop();
            }
            mPoller = new LivePoller(this);
            mPoller.setCourse(course);
            mPoller.startTask(pollTask);

            // The recorder drives progressTask, which turns into message 2 and a progress upload.
            mRecorder = new LiveWatchRecorder(this);
            mRecorder.setCourse(course);
            mRecorder.startTask(progressTask);

            // Reported once per setupPager call, after both helpers are running.
            LiveEnterAction.reportStudy(context, handler, course.getId(), module, channelNumber);

        }
    }

    private void parseIntent(Intent data) {

        if (data != null) {

            channelNumber = data.getStringExtra("channelnumber");
            module = data.getStringExtra("module");
            isLivePreview = data.getBooleanExtra("isLivePreview", false);

            String courseId = data.getStringExtra("courseId");
            String course_name = data.getStringExtra("courseName");
            liveParameters = new Gson().fromJson(data.getStringExtra("liveParameters"), LiveParametersV2.class);

            // Without a course id the shared current course object is used as is; otherwise a new
            // bean carries only the id and a title.
            if (TextUtils.isEmpty(courseId)) {
                course = App.getInstance().currentCourse;  //当前科目
            } else {
                course = new HomeSelectCourse.CourseListBean();
                course.setId(courseId);
                if (TextUtils.isEmpty(course_name)) {
                    course.setTitle("直播聊天室");  //默认课程名
                } else {
                    course.setTitle(course_name);  //传递了课程名，使用传递过来的课程名
                }
            }
            // The preview poller starts before live parameters are checked, so it runs even when
            // they fail to parse.
            if (isLivePreview) {
                mPoller = new LivePoller(this);
                mPoller.setCourse(course);
                mPoller.startTask(pollPreviewTask);
            }
            // The tracker is built for every module except "25" and receives module as read from
            // the intent, before the livetype fallback below fills it.
            if (!"25".equals(module)) {
                mSessionTracker = new LiveSessionTracker(this, module, course);
                mSessionTracker.setCourse(course);
            }

            if (liveParameters != null) {
                // Any state other than "vod", including a missing one, counts as live.
                isLive = !"vod".equals((liveParameters.getState()));
                liveTitle = liveParameters.getTitle(); //上传学习进度需要使用
                if (TextUtils.isEmpty(liveTitle)) { //有可能不传title
                    liveTitle = App.getInstance().currentCourse.getTitle(); //取当前其目作为标题
                }
                if (TextUtils.isEmpty(module)) {
                    module = liveParameters.getLivetype();
                }
                roomId = liveParameters.getTalkroomid();
                // The choose button is shown only for replays.
                mChooseBtn.setVisibility(isLive ? View.GONE : View.VISIBLE);
                mExoVideoView.setCover(liveParameters.getCover())
                        .setLive(isLive)
                        .showController(true)
                        .prepare();
                // Replay mode is used only for a plain replay; live and preview playback both turn
                // it off.
                if (!isLive && !isLivePreview) {
                    mExoVideoView.setReplayMode(true);
                } else {
                    mExoVideoView.setReplayMode(false);
                }
                setScreenOn(true);
                // This request is the only path towards setupPager. When the parameters are null
                // only a toast appears and the pager never gets an adapter.
                requestNickname();
            } else {
                showToast(R.string.unknown_error);
            }

        } else {
            showToast(R.string.unknown_error);
        }

    }

    private void setupPager() {

        // Services start before the pages are built; in the live case the alert is shown and the
        // pages are still created behind it.
        startLiveServices();

        fragments = new ArrayList<>();
        ChatFragment mChatFragment = new ChatFragment();
        Bundle chatBundle = new Bundle();
        chatBundle.putBoolean("isLive", isLive);
        chatBundle.putBoolean("isLivePreview", isLivePreview);
        chatBundle.putString("livesource", liveParameters.getLivesource());
        chatBundle.putString("icon", icon);
        chatBundle.putString("liveNickName", nickName);
        chatBundle.putString("roomid", liveParameters.getTalkroomid());
        chatBundle.putString("title", liveTitle);
        chatBundle.putString("channelnumber", channelNumber);
        chatBundle.putString("begintime", liveParameters.getLiveStartTime());
        chatBundle.putString("endtime", liveParameters.getLiveEndTime());
        mChatFragment.setArguments(chatBundle);
        fragments.add(mChatFragment);
        if (!isLive) {  // 回放才显示讲义
            HandOutFragment mHandOutFragment = new HandOutFragment();
            Bundle handOutBundle = new Bundle();
            handOutBundle.putString("kpid", channelNumber);
            handOutBundle.putString("title", liveTitle);
            handOutBundle.putString("kejianurl", liveParameters.getKejian());
            handOutBundle.putInt("tag", 10);
            mHandOutFragment.setArguments(handOutBundle);
            fragments.add(mHandOutFragment);
        }
        // The adapter serves the fragments list filled above, so it must be set after the list is
        // complete.
        viewPager.setAdapter(new ChatPagerAdapter(getSupportFragmentManager()));

    }

    private void bindViews() {
        statusBarView = findViewById(R.id.status_bar);
        mExoVideoView = findViewById(R.id.exo_video_player);
        mExoVideoView.setPlayerListener(this);
        // The controller starts hidden when DisplayUtils.isScreenOrientation(0) holds and shown
        // otherwise; parseIntent later turns it on again through showController(true).
        if (DisplayUtils.isScreenOrientation(0)) {
            mExoVideoView.showController(false);
        } else {
            mExoVideoView.showController(true);
        }
        mChooseBtn = findViewById(R.id.id_choose_btn);
        mChatBtn = findViewById(R.id.chat_text);
        mChatBtn.setOnClickListener(this);
        mHandoutsBtn = findViewById(R.id.handouts_text);
        mHandoutsBtn.setOnClickListener(this);
        viewPager = findViewById(R.id.container_vp);
        // Keeps the tab colours in step when the user swipes instead of tapping a tab.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabColors(position == 0);
            }
        });

    }

    private void requestNickname() {
        HashMap<String, String> params = new HashMap<>(6);
        params.put("uid", App.getUser(context).getUid());
        // The reply is handled in onJsonResponse under code 4889; a failure is handled in
        // onRequestError, which falls back to loadNickname.
        postRequest(App.baseUrl + "/live/getnickname_v2", "【直播】聊天室_获取昵称和头像",
                params, 4889, false, false);
    }

    private void requestVideoParams() {
        HashMap<String, String> params = new HashMap<>(6);
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("channelnumber", channelNumber);
        // Sends the definition currently selected in the player; the reply arrives under
        // videoParamsWhat.
        params.put("definition", mExoVideoView.getDefinition());
        postRequest(App.baseUrl + "/live/getvideocodebychannelnumber_v2"
                , "【班级】读取直播节点相关参数_v2", params, videoParamsWhat, false, true);
    }

    private void updateTabColors(boolean isChatSelected) {
        // The selected tab gets the theme colour and the other tab gets grey.
        mChatBtn.setTextColor(ContextCompat.getColor(this,
                isChatSelected ? R.color.theme_bar_title : R.color.gb3b3b3));
        mHandoutsBtn.setTextColor(ContextCompat.getColor(this,
                isChatSelected ? R.color.gb3b3b3 : R.color.theme_bar_title));
    }

    private void loadNickname() {
        // Takes the nickname stored on the local user; icon keeps whatever the nickname reply
        // held, or null when that request failed.
        nickName = App.getUser(context).getNickname();
        setupPager();
    }

    // 检查距离直播开课的时间
    private void checkCountdown() {
        // The result is treated as the time left. For example, 65,400 ms takes the first branch
        // and keeps counting down, while 800 ms marks the live as started.
        countdownMillis = DateUtils.diffMillis(DateUtils.now(), startTime);
        if (countdownMillis > 1000) { //时差大于1秒
            finishLiveWait();
            updateCountdown();
        } else {
            mExoVideoView.setLiveStarted(true);
            // Any earlier poller, such as the preview one, is stopped so only one poller runs.
            if (mPoller != null) {
                mPoller.stop();
            }
            mPoller = new LivePoller(this);
            mPoller.setCourse(course);
            mPoller.startTask(pollTask);
        }
    }

    // 更新直播倒计时信息
    private void updateCountdown() {
        // Integer division drops the fraction: 65,400 ms is shown as 65 seconds.
        mExoVideoView.setLiveCountDownTxt(DateUtils.formatSeconds(countdownMillis / 1000));
        // Each tick schedules the next, forming a one-second loop. The loop ends when the gap
        // drops to one second or less, or when onDestroy clears the handler.
        handler.sendEmptyMessageDelayed(countdownWhat, 1000);
    }

    @Override
    public void showDownloadOptions(boolean isFromLandscape) {
        // The sheet works on single-element lists holding only the current video's URL and title.
        final ArrayList<String> templeList = new ArrayList<>();
        templeList.add(mExoVideoView.getDownloadUrl());
        final ArrayList<String> titleList = new ArrayList<>();
        titleList.add(mExoVideoView.getTitle());

        try {
            new ActionSheet(this, new ActionSheet.ActionListener() {
                @Override
                public void onDownloadVideo() {
                    DownloadUtils.startDownload(LiveChatRoomActivity.this, true, templeList, titleList, templeList,
                            course.getTitle(), module, "直播正式课", true, false);
                }

                @Override
                public void onDownloadCourseware() {
                    if (liveParameters != null) {
                        CoursewareDownloader.download((BaseActivity) context, liveParameters.getKejian(),
                                LiveChatRoomActivity.this.mExoVideoView.getTitle(), liveParameters.getKejianId(),
                                LiveChatRoomActivity.this.mExoVideoView.getTitle(), true);
                    }
                }
            }).show(DownloadUtils.checkDownload(context, mExoVideoView.getDownloadUrl(), false),
                    CoursewareDownloader.checkDownload(context, liveParameters.getKejianId(), false),
                    mExoVideoView.getTitle());
        } catch (Exception e) {
            // Any exception while building or showing the sheet is only printed, and no sheet
            // appears.
            e.printStackTrace();
        }
    }

    @Override
    public void onDefinitionSelected(int index) {
        // The switch takes effect through the request, its reply under code 16, and message 16,
        // which calls play again with the new video code.
        requestVideoParams();
        CustomToast.makeText(context, "正在为您切换" + mExoVideoView.getDefinitionName(true), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlaybackStateChanged(ExoVideoView.PlayState state) {
        // isPlaying gates both poll tasks, progress uploads and the tracker restart in onResume.
        isPlaying = state == ExoVideoView.PlayState.PLAYING; //开始播放后为true，播放停止时为false
        if (!hasPlayed && isPlaying) {
            hasPlayed = true;
        }
    }

    @Override
    public void onScreenModeChanged(OrientationDetector.Orientation orientation) {
        if (orientation == OrientationDetector.Orientation.LANDSCAPE) { //横屏状态
            // In landscape the system status bar and its placeholder view are hidden; portrait
            // shows both again.
            LoginChecker.setStatusBarVisible(this, false);
            LoginChecker.refreshSystemBars(this);
            statusBarView.setVisibility(View.GONE);
        } else {
            LoginChecker.setStatusBarVisible(this, true);
            statusBarView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void shareLive() {
        String shareUrl;
        String shareTitle;
        String shareContent;
        // Module "26" shares a detail page carrying course and category names; every other module
        // shares a chat-room page carrying only room, channel and title.
        if ("26".equals(module)) {
            shareUrl = "http://www.liveshare.example/live/h5liveDetailsView?cid=" + course.getId()
                    + "&channelnumber=" + channelNumber
                    + "&roomid=" + roomId
                    + "&coursename=" + course.getTitle()
                    + "&livetitle=" + liveTitle
                    + "&source=YTK"
                    + "&categoryname=" + App.getInstance().homeSelectCourse.getTitle();

            if (isLive) {
                shareTitle = "正在直播|" + App.getInstance().homeSelectCourse.getTitle() + "《" + course.getTitle() + "》";
                shareContent = liveTitle;
            } else {
                shareTitle = "直播回放|" + App.getInstance().homeSelectCourse.getTitle() + "《" + course.getTitle() + "》";
                shareContent = "针对零基础学员的直播课程，互动式教学，真人在线直播。";
            }

        } else {
            shareUrl = "http://www.liveshare.example/weixin/chatroom?roomid=" + roomId
                    + "&channelnumber=" + channelNumber
                    + "&url=&source=YTK"
                    + "&title=" + liveTitle;
            if (isLive) {
                shareTitle = "正在直播-" + liveTitle;
                shareContent = liveTitle;
            } else {
                shareTitle = "直播回放-" + liveTitle;
                shareContent = "针对零基础学员的直播课程，互动式教学，真人在线直播。";
            }
        }

        ImageSaver.share(context, shareUrl, shareTitle, shareContent, R.mipmap.live_wx_share_logo);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 2: // 记录学习进度
                // The result is set on every tick, so the caller receives RESULT_OK once any tick
                // has run, even when nothing was uploaded.
                setResult(Activity.RESULT_OK);
                playPosition = mExoVideoView.getCurrentPosition();
                if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(module)
                        && playPosition > 0 && isPlaying) {
                    // Milliseconds become whole seconds, for example 125,400 ms is uploaded as
                    // "125".
                    mRecorder.uploadProgress(channelNumber, String.valueOf(playPosition / 1000), module, liveTitle, course.getId());
                }
                break;
            case videoParamsWhat:
            case 4882:
                if (msg.what == 4882) {
                    playDefinition = msg.arg1;
                }
                // This case handles both a fresh video-parameter response and a message carrying a
                // definition index in arg1. A saved position above 1 ms resumes playback there.
                // Otherwise the stored definition, when set, is passed in the same argument slot.
                finishLiveWait();
                // Example: with a position of 0 and a stored definition of 2, the player receives
                // 2; with no stored definition it receives 0; at position 5,000 it receives 5,000.
                mExoVideoView.play(liveParameters.getVideocode(), liveParameters.getTitle(),
                        playPosition > 1 || playDefinition == null ? playPosition : playDefinition);
                mExoVideoView.setChannelNumber(channelNumber);
                break;
            case 4886:
                // msg.obj must hold a Boolean; any other type would fail the cast.
                leaveConfirmed = (Boolean) msg.obj;
                break;
            case countdownWhat:
                checkCountdown();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    protected void onJsonResponse(JSONObject mJson, int requestCode) {
        switch (requestCode) {
            case videoParamsWhat:
                // The reply replaces liveParameters entirely, including the video code and title
                // that the next play call reads.
                this.liveParameters = new Gson().fromJson(mJson.toString(),
                        LiveParametersV2.class);
                if (liveParameters != null) {
                    // Playback is started through the handler, in the shared case in
                    // handleMessage, not directly here.
                    handler.obtainMessage(videoParamsWhat).sendToTarget();
                } else {
                    showToast(R.string.unknown_error);
                }
                break;
            case 4889:
                this.nickName = mJson.optString("nickName");
                this.icon = mJson.optString("icon");
                if (TextUtils.isEmpty(nickName)) {
                    // Both choices end in loadNickname: "set" goes there after
                    // ModifyNicknameActivity returns with 1792, and "cancel" goes there at once.
                    showConfirmDialog("温馨提示", "请先设置您的昵称~", "立即设置",
                            (which, view) -> startActivityForResult(new Intent(context, ModifyNicknameActivity.class)
                                    .putExtra("title", "编辑昵称"), 1792), "取消",
                            (which, view) -> loadNickname());
                } else {
                    setupPager();
                }
                break;
            default:
                super.onJsonResponse(mJson, requestCode);
                break;
        }
    }

    @Override
    protected void onRequestError(int e, int requestCode, String reqUrl) {
        // Any failed request ends the waiting state; a failed nickname request still builds the
        // pager from the local nickname.
        finishLiveWait();
        if (requestCode == 4889) {
            loadNickname();
        } else {
            super.onRequestError(e, requestCode, reqUrl);
        }
    }

    @Override
    protected void onRequestDone(int requestCode) {
        super.onRequestDone(requestCode);
        // Waiting is also ended after every finished request, whether it succeeded or not.
        finishLiveWait();
    }

    @Override
    public ExoVideoView getVideoPlayer() {
        return mExoVideoView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tracker restarts only if playback was active when the screen returns; the poller and
        // recorder always resume.
        if (mSessionTracker != null && isPlaying) {
            mSessionTracker.start();
        }
        if (mPoller != null && !mPoller.isRunning()) {
            mPoller.setRunning(true);
        }
        if (mRecorder != null && !mRecorder.isRunning()) {
            mRecorder.setRunning(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing stops polling and progress uploads while the screen is hidden; the same objects
        // are resumed in onResume.
        if (mPoller != null && mPoller.isRunning()) {
            mPoller.setRunning(false);
        }
        if (mRecorder != null && mRecorder.isRunning()) {
            mRecorder.setRunning(false);
        }

        if (mSessionTracker != null) {
            mSessionTracker.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPoller != null) {
            mPoller.stop();
        }
        if (mRecorder != null) {
            mRecorder.stop();
        }
        if (mSessionTracker != null) {
            mSessionTracker.stop();
        }
        if (handler != null) {
            // Removes pending ticks, countdown messages and play messages, so none of them reach
            // the player after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        // While the screen is locked, back is ignored completely.
        if (mExoVideoView.getIsLock()) return; // 屏幕锁定中
        if (mExoVideoView != null && mExoVideoView.isFullScreen()) {
            mExoVideoView.setFullScreen(false);
        } else {
            // Leaving is immediate when the user already confirmed or nothing has played yet;
            // otherwise the evaluation dialog is shown first.
            if (leaveConfirmed || !hasPlayed) {
                super.onBackPressed();
            } else {
                showEvaluateDialog();
            }
        }
    }

    @Override
    public void onFullscreenExit() {
        LoginChecker.setNavigationBarVisible(this, false);
        LoginChecker.refreshSystemBars(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_text:
                // Page 1 exists only in replays, where the handout fragment is added.
                viewPager.setCurrentItem(0);
                updateTabColors(true);
                break;
            case R.id.handouts_text:
                viewPager.setCurrentItem(1);
                updateTabColors(false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, including a cancel, rebuilds from the stored nickname.
        if (1792 == requestCode) {
            loadNickname();
        }
    }

    /**
     * Pages come straight from the activity's fragments list.
     */
    class ChatPagerAdapter extends FragmentPagerAdapter {

        ChatPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Reports zero pages until setupPager has filled the list.
            return fragments != null ? fragments.size() : 0;
        }
    }

    // 显示评价的对话框，用户点击评价时进入评价页面
    private void showEvaluateDialog() {

        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        View mView = LayoutInflater.from(this).inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER); // 居中显示
            // The no-title feature is requested before setContentView below, because Android
            // accepts window features only before content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  //设置无标题
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);  //设置透明
            window.getDecorView().setPadding(0, 0, 0, 0);
            // 获得window窗口的属性
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog spans the full width and is only as tall as its content.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // 将属性设置给窗体
            window.setAttributes(lp);
        }
        mView.findViewById(R.id.sevaluate_leave).setOnClickListener(v -> { // 离开
            // The flag is set first, so the second onBackPressed skips the dialog and leaves
            // through the default back handling.
            leaveConfirmed = true;
            onBackPressed();
            dialog.dismiss();
        });
        mView.findViewById(R.id.evaluate_evaluate).setOnClickListener(v -> { // 进入评价页面
            // The evaluation screen receives liveType "2" and uses the channel number as videoid;
            // the chat room is then left behind it.
            startActivity(new Intent(context, LiveEvaluationActivity.class)
                    .putExtra("module", module)
                    .putExtra("courseId", course.getId())
                    .putExtra("liveType", "2")
                    .putExtra("videoid", channelNumber));
            leaveConfirmed = true;
            onBackPressed();
            dialog.dismiss();
        });
        dialog.setContentView(mView);
        dialog.show();
    }

}
