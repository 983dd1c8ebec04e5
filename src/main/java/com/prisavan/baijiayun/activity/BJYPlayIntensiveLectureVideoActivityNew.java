/*
 * Plays one video from a lecture series in an activity that has a two-tab pager below the player:
 * a catalog tab and a handout tab. On creation it restores the group, child and leaf indexes saved
 * by an earlier visit. It then fetches the series detail and, for each first-level group, that
 * group's child list. Once every child request has returned, message 265 picks the saved video or
 * the first one and calls loadVideoUrl. Its reply, under code 775, carries the player id and
 * token, and message 1 starts playback and refreshes the handout. Two timer tasks report playback
 * while the screen lives, and onDestroy writes the indexes back so the next visit can resume them.
 */
package com.prisavan.baijiayun.activity;

import download.DownloadHelper;

import download.CoursewareDownloader;

import dialog.ActionSheet;

import settings.AppSettings;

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
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import util.LiveWatchRecorder;
import util.LivePoller;
import util.LoginChecker;
import util.HttpRequestHelper;
import util.CryptoUtil;
import util.LoginGuard;
import util.LogUtil;
import util.NetworkUtils;
import util.PrefsHelper;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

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
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.VideoEvaluationActivity;
import com.prisavan.baijiayun.fragment.BJYIntensiveCatalogFragment;
import com.prisavan.baijiayun.view.BJYVideoMediaController;
import com.prisavan.bean.IntensiveLecture;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精讲课堂播放视频类
 */
public class BJYPlayIntensiveLectureVideoActivityNew extends BaseActivity
        implements View.OnClickListener, BJYVideoMediaController.OnScaleChangeListener, BJYVideoMediaController.OnShareListener,
        BJYVideoMediaController.OnNetworkChangeListener, BJYVideoMediaController.OnDownloadListener {
    private RelativeLayout handoutLayout, catalogLayout;
    private TextView handoutTab, catalogTab, consultText;
    private CheckBox collectionCheckBox;
    private TextView buyButton;
    private View handoutLine, catalogLine, statusBarView;
    public BJYPlayerView playerView;
    private IBJYVideoPlayer player;
    private LinearLayout buyLayout;
    /**
     * videoProductId is sent as the id of the detail request and as the commodity id of the
     * collect and uncollect calls.
     */
    private String videoProductId, courseId;         //（该购买列表的视频ID）入参
    /**
     * Static, so it outlives this instance and can be reached without one. Each successful detail
     * response replaces it, and loadChildVideos then fills its groups in place with second-level
     * items.
     */
    public static IntensiveLecture lecture;
    /**
     * Holds the catalog fragment at index 0 and the handout fragment at index 1. The pager adapter
     * indexes into this list, and reloadTabs refills it with the same two instances.
     */
    public List<Fragment> fragments;
    private BJYVideoMediaController mediaController;
    private boolean isPushPage;             //是否是推送页面
    /**
     * Handout URL of the selected video. It comes from the chosen catalog entry and is passed to
     * the handout tab; message 265 sets it to an empty string when the series is neither bought
     * nor free.
     */
    public static String kejianUrl;
    private View videoLayout, controlsView, bottomLayout;
    private PrefsHelper prefs;
    private ViewPager viewPager;            //目录、讲义viewpager
    private LectureTabAdapter pagerAdapter;
    /**
     * Only posts message 2, so the player position is read and reported in handleMessage and not
     * on the thread that runs this task.
     */
    private TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(2);
        }
    };
    /**
     * Sends the catalog id and the module to the play-record poller each time the poller runs this
     * task.
     */
    private TimerTask recordTask = new TimerTask() {
        @Override
        public void run() {
            // Skips reporting until a video has been requested, because currentVid is first set by
            // loadVideoUrl.
            if (player != null && !TextUtils.isEmpty(currentVid)) {
                playRecordReporter.report(currentVid, module);
            }
        }
    };
    private LivePoller playRecordReporter;
    private LiveWatchRecorder watchProgressReporter;
    /**
     * Stays null until the first 775 response arrives, and onDownloadClick refuses to go on while
     * it is null.
     */
    private MotionVideoData motionVideoData = null;     //动态获取视频播放地址实体类
    private String module, currentVideoId, courseTitle, lectureTitle;
    /**
     * Catalog id most recently passed to loadVideoUrl. Both reporters use it, and the download
     * state is keyed by it. It is distinct from videoId, the player id taken from the 775
     * response.
     */
    public String currentVid;
    /**
     * Player id and token parsed from the "parameters" field of the 775 response. playVideo needs
     * both of them non-empty.
     */
    private String videoId, videoToken;
    private long currentPosition = 0L;        //当前播放时长
    /**
     * Group that the catalog opens when the user has chosen none. The adapter uses groupPosition
     * instead whenever groupPosition is not -1.
     */
    public int expandIndex;       //哪一项展开
    /**
     * Set to true when a saved or tapped entry is resumed, and to false on the default first-entry
     * path of message 265.
     */
    public static boolean hasVideoSelected = false;//是否已选中视频
    public static boolean evaluationEnabled = true;
    /**
     * grade sets how deep the catalog is: "2", null and empty give group then item, while any
     * other value adds a third leaf level. playId is the id of the chosen entry and is passed to
     * the catalog tab.
     */
    private String grade, playId;
    private BJYIntensiveCatalogFragment catalogFragment;
    private HandOutFragment handOutFragment;
    public boolean canEvaluate;
    public boolean isReady = false;
    private String shareTitle, shareContent;

    /**
     * Makes the pause-on-prepared rule apply only to the first STATE_PREPARED. Later prepares, for
     * example after switching videos, only hide the overlays.
     */
    private boolean firstPrepare = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_play_intensive_lecture_class_bjy);
        Log.e("王小明", "BJY");

        // courseId comes from the intent extra when that is non-empty, otherwise from the app's
        // current course. loadLectureDetail later overwrites it with the value from the detail.
        if (getIntent() != null) {
            videoProductId = getIntent().getStringExtra("videoProductID");
            isPushPage = getIntent().getBooleanExtra("isPushPage", false);
            if (!TextUtils.isEmpty(getIntent().getStringExtra("courseId"))) {
                courseId = getIntent().getStringExtra("courseId");
            } else {
                courseId = App.getInstance().currentCourse.getId();
            }
            grade = getIntent().getStringExtra("grade");
        }

        prefs = new PrefsHelper(context, null, 0);
        // Views and the player are built before the reporters and initData start, because the
        // callbacks and handler messages those trigger write into the controller and the player.
        initViews();
        initPlayer();
        // Both reporters start enabled. onResume turns either one back on if it was switched off,
        // and onDestroy cancels both.
        playRecordReporter = new LivePoller(context);
        playRecordReporter.setEnabled(true);
        playRecordReporter.schedule(recordTask);
        watchProgressReporter = new LiveWatchRecorder(context);
        watchProgressReporter.setEnabled(true);
        watchProgressReporter.schedule(progressTask);
        initData();
    }

    /**
     * Binds the two tab headers, the buy and consult buttons and the collection checkbox to
     * onClick, and keeps the header styling in step with the pager.
     */
    private void initViews() {
        buyLayout = findViewById(R.id.id_ll_one);
        bottomLayout = findViewById(R.id.act_video_bottom_layout);
        consultText = findViewById(R.id.zixun_tv);
        consultText.setOnClickListener(this);
        collectionCheckBox = findViewById(R.id.collection_cb);
        collectionCheckBox.setOnClickListener(this);
        buyButton = findViewById(R.id.id_to_buy);
        buyButton.setOnClickListener(this);
        statusBarView = findViewById(R.id.exo_status_bar);
        handoutLayout = findViewById(R.id.handout_rl);
        handoutLayout.setOnClickListener(this);
        handoutTab = findViewById(R.id.handout_tv);
        handoutLine = findViewById(R.id.handout_line);
        catalogLayout = findViewById(R.id.catalog_rl);
        catalogLayout.setOnClickListener(this);
        catalogTab = findViewById(R.id.catalog_tv);
        catalogLine = findViewById(R.id.catalog_line);
        viewPager = findViewById(R.id.id_view_pager);
        // onPageSelected fires for swipes as well as for setCurrentItem, so the header styling
        // follows the pager however the page changed.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabState(position);
            }
        });
    }

    /**
     * Builds a player that does not loop, keeps no background audio and remembers break points. It
     * tries definitions in the listed order, from 1080P down to SD, and is handed the activity
     * lifecycle.
     */
    private void initPlayer() {
        videoLayout = findViewById(R.id.fragment_video_layout);
        playerView = findViewById(R.id.activity_new_video_fl);
        mediaController = findViewById(R.id.fragment_video_alivc_controller);

        playerView.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT);
        playerView.setBackgroundResource(R.mipmap.defualt_video_cover_image);
        player = new VideoPlayerFactory.Builder()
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
        player.bindPlayerView(playerView);
        playerView.setRenderType(0);

        // This activity listens to the controller for scale, share, network and download events.
        // The controller gets its parent layout and the player before setPlayerListeners registers
        // the callbacks that write into it.
        mediaController.setOnScaleChangeListener(this);
        mediaController.setShareListener(this);
        mediaController.setNetWorkChangeListener(this);
        mediaController.setOnDownloadListener(this);

        mediaController.setParentLayout(videoLayout);
        mediaController.setPlayer(player);

        setPlayerListeners();
        player.supportLooping(false);
    }

    /**
     * Mirrors player events onto the controller's public views. Time callbacks drive the seek bar
     * and the time labels, and status callbacks drive the loading, play/pause and retry views.
     */
    private void setPlayerListeners() {
        player.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int currentTime, int maxTime) {
                // The callback reports seconds, but the controller keeps milliseconds, so 95
                // becomes 95000. The seek bar and the labels stay in seconds: a maxTime of 3725
                // gives a max of 3725 and the label 01:02:05.
                mediaController.currentTimeMs = currentTime * 1000;
                mediaController.totalTimeMs = maxTime * 1000;
                mediaController.seekBar.setMax(maxTime);
                mediaController.seekBar.setProgress(currentTime);
                mediaController.currentTimeView.setText(formatTime(currentTime));
                mediaController.totalTimeView.setText(formatTime(maxTime));
            }
        });

        player.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus playerStatus) {
                switch (playerStatus) {
                    // A newly set source shows the controls and the loading overlay. STATE_STARTED
                    // or STATE_PREPARED then hides the overlay.
                    case STATE_INITIALIZED:
                        mediaController.controlLayout.setVisibility(View.VISIBLE);
                        mediaController.loadingLayout.setVisibility(View.VISIBLE);
                        break;

                    case STATE_STARTED:
                        mediaController.loadingLayout.setVisibility(View.GONE);
                        mediaController.playPauseButton.setImageResource(R.drawable.zhanshi_icon_pause);
                        break;

                    case STATE_PAUSED:
                        mediaController.playPauseButton.setImageResource(R.mipmap.zhanshi_icon_play);
                        break;

                    // On completion the player is paused explicitly, the controller's last play
                    // position is set back to 0 and the controls are hidden.
                    case STATE_PLAYBACK_COMPLETED:
                        player.pause();
                        mediaController.setLastPlayPosition(0);
                        mediaController.controlLayout.setVisibility(View.GONE);
                        break;

                    case STATE_PREPARED:
                        // Only the very first prepare can honour pauseOnPrepared. The player is
                        // paused and the controller's playerStatus is set to 1, so that its own
                        // state matches the paused view that showPausedState draws.
                        if (firstPrepare && mediaController.pauseOnPrepared) {
                            player.pause();
                            //重新设置 playerStatus 的值
                            mediaController.playerStatus = 1;
                            mediaController.playIcon.setVisibility(View.GONE);
                            mediaController.showPausedState();
                            mediaController.loadingLayout.setVisibility(View.GONE);
                        } else {
                            mediaController.playIcon.setVisibility(View.GONE);
                            mediaController.retryView.setVisibility(View.GONE);
                            mediaController.loadingLayout.setVisibility(View.GONE);
                        }
                        // Cleared after either branch, so any later video prepared in this
                        // activity skips the pause path.
                        firstPrepare = false;
                        break;
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // Restores the indexes, course and module saved by onDestroy. Message 265 resumes them
        // only when savedCourseId and savedModule equal the values from the new detail. Missing
        // keys give -1 indexes, and those keep 265 from resuming even when the course matches.
        groupPosition = prefs.getInt("groupPosition", -1);
        childPosition = prefs.getInt("childPosition", -1);
        lastPosition = prefs.getInt("lastPosition", -1);
        savedCourseId = prefs.getString("courseId", "");
        savedModule = prefs.getString("module", "");
        // The fragment instances are created once here and reused by reloadTabs, so the two tabs
        // keep the same objects across detail refreshes.
        fragments = new ArrayList<>();
        catalogFragment = new BJYIntensiveCatalogFragment();
        handOutFragment = new HandOutFragment();
        fragments.add(catalogFragment);
        fragments.add(handOutFragment);
        loadLectureDetail();
    }

    /**
     * 检查登录状态
     */
    @Override
    public void checkLogin() {
        // Sets up the login checker for this activity with false, then runs the check.
        LoginChecker.init(this, false);
        LoginChecker.check(this);
    }

    /**
     * 切换tab样式
     */
    private void updateTabState(int position) {
        // Page 1 highlights the handout header and page 0 the catalog header, and the underline
        // moves to match. Any other position leaves the styling as it is.
        if (position == 1) {
            //讲义
            handoutTab.setTextColor(ContextCompat.getColor(context, R.color.theme_bar_title));
            catalogTab.setTextColor(ContextCompat.getColor(context, R.color.g333333));
            handoutLine.setVisibility(View.VISIBLE);
            catalogLine.setVisibility(View.GONE);
        } else if (position == 0) {
            //目录
            handoutTab.setTextColor(ContextCompat.getColor(context, R.color.g333333));
            catalogTab.setTextColor(ContextCompat.getColor(context, R.color.theme_bar_title));
            handoutLine.setVisibility(View.GONE);
            catalogLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 播放视频
     */
    private void playVideo(String vid, String playAuth) {
        // Does nothing unless both the id and the token are present. The id must be a decimal
        // number that fits in a long, or Long.parseLong throws NumberFormatException.
        if (!TextUtils.isEmpty(vid) && !TextUtils.isEmpty(playAuth)) {
            player.setupOnlineVideoWithId(Long.parseLong(vid), playAuth);
        }
    }

    @Override
    protected void handleResponse(JSONObject jsonObject, int i) {
        // 775 is the request code that loadVideoUrl attaches. Every other code goes to the base
        // class.
        if (i == 775) {
            // 获取视频地址接口返回
            motionVideoData = new Gson().fromJson(jsonObject.toString(), MotionVideoData.class);
            JSONObject parametersJson = null;
            try {
                // A missing or malformed parameters string leaves parametersJson null, so videoId
                // and videoToken keep their previous values and the title is not updated.
                parametersJson = new JSONObject(jsonObject.optString("parameters").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (parametersJson != null) {
                videoId = parametersJson.optString("vid");
                videoToken = parametersJson.optString("token");
                mediaController.setTitle(motionVideoData.getTitle());
                mediaController.setVodId(videoId);
            }
            // Playback and the handout refresh are deferred to message 1 on the handler.
            if (null != motionVideoData) {
                handler.sendEmptyMessage(1);
            }
        } else {
            super.handleResponse(jsonObject, i);
        }
    }

    @Override
    protected void handleError(int mothodId, int code, String msg) {
        // For 775 errors, code 20003 shows the login dialog. Any other code shows msg, and
        // confirming that dialog closes this screen; for 10003 the agreement screen is opened
        // first.
        if (mothodId == 775) {
            // 获取视频地址接口错误
            if (code == 20003) {
                //登录过期,弹出登录弹框
                showLoginDialog();
            } else {
                showConfirmDialog(msg, (i, view1) -> {
                    if (code == 10003) {
                        // The agreement screen gets courseId and from=false. finish still runs
                        // after it, so this player does not stay on the stack.
                        context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                                .putExtra("courseId", courseId).putExtra("from", false));
                    }
                    dismissLoading();
                    finish();
                });
            }
        } else {
            super.handleError(mothodId, code, msg);
        }
    }

    /**
     * 获取登录过期弹窗
     */
    public void showLoginDialog() {
        // Cannot be cancelled by back or by an outside touch, so the user must choose. Login opens
        // the login screen and keeps this one, while close also finishes this activity.
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View mView = LayoutInflater.from(context).inflate(R.layout.com_brush_login_popw, null);
        // 请求获得dialog的窗口对象
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // 将属性设置给窗体
            dialogWindow.setGravity(Gravity.CENTER);
            // requestWindowFeature runs before setContentView, which Android requires for window
            // features.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The dialog is full width, as tall as its content, and centred.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
        mView.findViewById(R.id.popw_btn).setOnClickListener(v -> {
            startActivity(new Intent(context, ChooseLoginModeActivity.class));
            dialog.dismiss();
        });
        mView.findViewById(R.id.close_iv).setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        dialog.setContentView(mView);
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables either reporter if it was switched off.
        if (playRecordReporter != null && !playRecordReporter.isEnabled()) {
            playRecordReporter.setEnabled(true);
        }
        if (watchProgressReporter != null && !watchProgressReporter.isEnabled()) {
            watchProgressReporter.setEnabled(true);
        }
        // When the settings flag asks for a refresh, the detail and all child lists are fetched
        // again. That ends in message 265 and, with the adapter already set, in reloadTabs.
        if (AppSettings.getInstance().needRefresh(context)) {
            loadLectureDetail();
        }
    }

    @Override
    public void onDestroy() {
        // Stops both reporters and drops queued handler messages, so no pending 1, 2 or 265 runs
        // after teardown; then the player is released.
        super.onDestroy();
        if (playRecordReporter != null) {
            playRecordReporter.cancel();
        }
        if (watchProgressReporter != null) {
            watchProgressReporter.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (player != null) {
            player.release();
        }

        //用于保留当前播放到第几级
        PrefsHelper.PrefsEditor editor = this.prefs.openEditor();
        editor.putInt("groupPosition", groupPosition);
        editor.putInt("childPosition", childPosition);
        editor.putInt("lastPosition", lastPosition);
        editor.putString("courseId", courseId);
        editor.putString("module", module);
        editor.apply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.catalog_rl:
                //目录
                viewPager.setCurrentItem(0);
                break;

            case R.id.handout_rl:
                //讲义
                viewPager.setCurrentItem(1);
                break;

            case R.id.collection_cb:
                //收藏
                if (NetworkUtils.isConnected(this)) {
                    if (App.isTryLogin) {
                        collectionCheckBox.setChecked(false);
                        LoginGuard.showLoginPrompt(context);
                    } else {
                        if (lecture != null) {
                            if (collectionCheckBox.isChecked()) {
                                //收藏视频
                                collectLecture();
                            } else {
                                //取消收藏
                                cancelCollectLecture();
                            }
                        }
                    }
                } else {
                    showToast(R.string.network_error);
                }
                break;

            case R.id.id_to_buy:
                //购买
                Intent buyIntent = new Intent(BJYPlayIntensiveLectureVideoActivityNew.this, SelectServicesActivity.class);
                // lecture must be non-null here. The extras pass the member id, course and module
                // to the service selection screen.
                buyIntent.putExtra("memberSystemid", lecture.getVideoMemberId());
                buyIntent.putExtra("upcoursetag", 1);
                buyIntent.putExtra("IsIL_Transfer", true);
                buyIntent.putExtra("courseId", courseId);
                buyIntent.putExtra("module", module);
                startActivity(buyIntent);
                break;

            case R.id.zixun_tv:
                //咨询
                if (NetworkUtils.isConnected(this)) {
                    // The user id serves both as sdk_token in the profile and as the customer id
                    // of the chat SDK. Nickname and username fill the name and phone fields.
                    String userId = App.getUser(context).getUid();
                    Map<String, String> info = new HashMap<>();
                    info.put("sdk_token", userId);
                    info.put("nick_name", App.getUser(context).getNickname());
                    info.put("cellphone", App.getUser(context).getUsername());
                    info.put("description", "用户");
                    UdeskConfig.Builder builder = new UdeskConfig.Builder();
                    builder.setdefaultUserInfo(info);
                    UdeskSDKManager.getInstance().entryChat(getApplicationContext(), builder.build(), userId);
                } else {
                    showToast(R.string.network_error);
                }
                break;
        }
    }

    /**
     * 收藏视频
     */
    private void collectLecture() {
        // Posts the collection with the product id. On errcode 0 it shows a toast and records the
        // product and module in AppSettings. A failed request is only logged, so the checkbox
        // keeps whatever state the user set.
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("uid", App.getUser(context).getUid());
        dataMap.put("sessionid", App.getUser(context).getSessionid());
        dataMap.put("commodityid", videoProductId);
        dataMap.put("type", "2");
        dataMap.put("categoryId", "1183");
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/commodity/commodityCollect",
                "【选课】收藏商品", dataMap,
                jsonObject -> {
                    try {
                        JSONObject jsonObject1 = new JSONObject(jsonObject);
                        if (jsonObject1.optInt("errcode") == 0) {
                            //收藏成功
                            CustomToast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                            AppSettings.getInstance().saveCollect(context, videoProductId, module);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, BJYPlayIntensiveLectureVideoActivityNew::logCollectError);
    }

    private static void logCollectError(VolleyError volleyError) {
        LogUtil.d("Error", volleyError.getMessage());
    }

    /**
     * 取消收藏视频
     */
    private void cancelCollectLecture() {
        // Sends the same parameters as collectLecture to the delete endpoint. Success only shows a
        // toast, and errors are only logged.
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("uid", App.getUser(context).getUid());
        dataMap.put("sessionid", App.getUser(context).getSessionid());
        dataMap.put("commodityid", videoProductId);
        dataMap.put("type", "2");
        dataMap.put("categoryId", "1183");
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/commodity/deleteCommodityCollect",
                "【选课】取消收藏选课商品", dataMap,
                jsonObject -> {
                    try {
                        JSONObject jsonObject1 = new JSONObject(jsonObject);
                        if (jsonObject1.optInt("errcode") == 0) {
                            //取消成功
                            CustomToast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, BJYPlayIntensiveLectureVideoActivityNew::logCancelCollectError);
    }

    private static void logCancelCollectError(VolleyError volleyError) {
        LogUtil.d("Error", volleyError.getMessage());
    }

    /**
     * 获取系列课详情
     */
    public void loadLectureDetail() {
        // Fetches the series detail into the static lecture, then sends one child request per
        // first-level group. The loading shown here is closed by dismissLoading at the end of
        // message 265.
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("uid", App.getUser(context).getUid());
        dataMap.put("sessionid", App.getUser(context).getSessionid());
        dataMap.put("market", App.market);
        dataMap.put("id", videoProductId);
        showLoading(false);
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/ytkVideo/findVideoGoodsDetail",
                "【动态视频】获取精讲课堂详情", dataMap,
                jsonObject -> {
                    try {
                        JSONObject jsonObject1 = new JSONObject(jsonObject);
                        if (jsonObject1.optInt("errcode") == 0) {
                            lecture = new Gson().fromJson(jsonObject1.toString(), IntensiveLecture.class);
                            if (null != lecture) {
                                // grade from the detail wins only when it is non-empty; otherwise
                                // the intent's grade stays. In this branch module and courseId are
                                // always taken from the detail, and every child request below uses
                                // them.
                                if (lecture.getGrade() != null && !lecture.getGrade().isEmpty()) {
                                    grade = lecture.getGrade();
                                }
                                module = lecture.getModule();
                                courseId = lecture.getCourseId();
                                //判断是否已购买
                                if ("0".equals("" + lecture.getIsBuy())) {
                                    //未购买
                                    if (1 == lecture.getIsfree() || lecture.getPrice() <= 0) {
                                        //免费隐藏底层两个按钮
                                        buyLayout.setVisibility(View.GONE);
                                    } else {
                                        //非免费，没有购买，需要显示底层两个按钮
                                        buyLayout.setVisibility(View.VISIBLE);
                                    }

                                    //获取收藏状态
                                    if ("1".equals(lecture.getIsCollect())) {
                                        collectionCheckBox.setChecked(true);
                                    } else {
                                        collectionCheckBox.setChecked(false);
                                    }
                                } else {
                                    // 已购买
                                    buyLayout.setVisibility(View.GONE);
                                }

                                // The counter is set before any child request goes out, so no
                                // reply can bring it to zero early. Each callback, success or
                                // error, decrements it through onChildListDone.
                                pendingChildLists = lecture.getFst().size();
                                for (int i = 0; i < lecture.getFst().size(); i++) { //加载每一级列表剩余的内容
                                    loadChildVideos(i, lecture.getFst().get(i).getId());
                                }

                                // The catalog is shown once every loadChildVideos request has
                                // returned, so message 265 sees all second-level lists merged
                                // into lecture. With no groups it is shown right away.
                                if (pendingChildLists == 0) {
                                    showLoading(true);
                                    handler.sendEmptyMessage(265);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, BJYPlayIntensiveLectureVideoActivityNew::logDetailError);
    }

    private static void logDetailError(VolleyError volleyError) {
        LogUtil.d("Error", volleyError.getMessage());
    }

    /**
     * Scratch list that each child response replaces before merging. Once all responses are in, it
     * holds the items of whichever response was handled last.
     */
    public List<IntensiveLecture.FstBean.SndBean> secondLevelItems;

    /**
     * 根据父节点id获取二级视频列表
     */
    private void loadChildVideos(final int group, final String fatherId) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("uid", App.getUser(context).getUid());
        dataMap.put("sessionid", App.getUser(context).getSessionid());
        dataMap.put("market", App.market);
        dataMap.put("courseId", courseId);
        dataMap.put("module", module);
        dataMap.put("id", fatherId);
        showLoading(false);
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/ytkVideo/findChildVideo",
                "【动态视频】根据扶节点id获取视频列表", dataMap,
                jsonObject -> {
                    try {
                        secondLevelItems = new ArrayList<>();
                        secondLevelItems.clear();
                        JSONObject jsonObject1 = new JSONObject(jsonObject);
                        if (jsonObject1.optInt("errcode") == 0) {
                            // Each element of the "snd" array is converted to a SndBean by Gson,
                            // in array order.
                            JSONArray jsonArray = jsonObject1.getJSONArray("snd");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
                                IntensiveLecture.FstBean.SndBean snd = new Gson().fromJson(jsonObject2.toString(), IntensiveLecture.FstBean.SndBean.class);
                                secondLevelItems.add(snd);
                            }

                            // Merges only when the response's id matches fatherId, so a reply for
                            // another parent is not appended to this group.
                            if (fatherId.equals(jsonObject1.optString("id"))) {
                                try {
                                    lecture.getFst().get(group).getSnd().addAll(secondLevelItems);     // add到群组Fst下
                                } catch (Exception e) {
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after success, after a non-zero errcode and after a JSON error
                    // alike, so a failing group still counts as done and the catalog still
                    // appears.
                    onChildListDone();
                }, volleyError -> {
                    // A network error also counts the group as done, for the same reason.
                    logChildListError(volleyError);
                    onChildListDone();
                });
    }

    /**
     * Number of child requests still in flight for the current detail load. It reaches 0 once per
     * load, and that is when message 265 is posted.
     */
    private int pendingChildLists;

    /**
     * With three groups, for example, the counter goes 3, 2, 1, 0, and only the last callback
     * posts 265, whatever order the replies arrive in.
     */
    private void onChildListDone() {
        pendingChildLists--;
        if (pendingChildLists == 0) {
            showLoading(true);
            handler.sendEmptyMessage(265);
        }
    }

    private static void logChildListError(VolleyError volleyError) {
        LogUtil.d("Error", volleyError.getMessage());
    }

    /**
     * 根据视频id获取视频播放地址
     */
    public void loadVideoUrl(final String videoId) {
        // currentVid is set before the request is sent, so the reporters and the download sheet
        // use the new id even before the reply. The reply comes back in handleResponse or
        // handleError under code 775.
        currentVid = videoId;
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("uid", App.getUser(context).getUid());
        dataMap.put("sessionid", App.getUser(context).getSessionid());
        dataMap.put("type", module);
        dataMap.put("courseid", courseId);
        dataMap.put("market", App.market);
        dataMap.put("definition", "ld");
        dataMap.put("ip", NetworkUtils.getIpAddress());

        // Pages opened from a push send the id wrapped in a small JSON object with an empty date,
        // then encrypted; for id 123 the plain text is {"vid":"123","date":""}. All other pages
        // send the id as it is.
        if (isPushPage) {
            // 推送页面的vid先组装成json字符串再加密
            String vidString = "{\"vid\":\"" + videoId + "\"" + ",\"date\":\"\"}";
            dataMap.put("vid", CryptoUtil.encrypt(vidString, "VID_ENCRYPT_KEY"));
        } else {
            dataMap.put("vid", videoId);
        }
        postRequest(App.baseUrl + "/video/getvideocode",
                "【动态视频】获取视频地址", dataMap, 775, true, true);
    }

    /**
     * 目录子item点击事件
     */
    public void selectLecture(String video, int position, int childPosition) {
        // Called for two-level entries. It records the group and child indexes that message 1 uses
        // to find the handout and that onDestroy saves, then requests the URL. lastPosition is
        // left as it was.
        videoIdForEvaluate = video;        //为评价接口准备Id
        this.childPosition = childPosition;    //二级节点展开的index
        this.groupPosition = position;
        currentVideoId = video;
        this.loadVideoUrl(video);         //获取视频播放地址
    }

    /**
     * 目录子item点击事件（三级目录最后一项）
     */
    public void selectLectureWithPosition(String video, int position, int childPosition, int lastPosition) {
        // Three-level variant that also records the leaf index. Message 1 reads all three indexes
        // when grade is "3".
        videoIdForEvaluate = video;        //为评价接口准备Id
        this.lastPosition = lastPosition;    //最后一级节点展开的index
        this.childPosition = childPosition;    //二级节点展开的index
        this.groupPosition = position;
        currentVideoId = video;
        this.loadVideoUrl(video);          //获取视频播放地址
    }

    /**
     * -1 means nothing chosen. Message 1 skips the catalog lookup while groupPosition is -1, and
     * message 265 treats a -1 as no saved position.
     */
    private int childPosition = -1;
    private int groupPosition = -1;
    private int lastPosition = -1;
    private String savedCourseId, savedModule;  //上次保存的courseId和module
    private String videoIdForEvaluate;          //评价时传入的视频id

    /**
     * 处理服务器返回数据
     */
    @Override
    protected void handleMessage(Message message) {
        // Message 1 follows a video URL reply, message 2 comes from the progress timer, and
        // message 265 follows the last child list. super.handleMessage runs after the switch for
        // every message, these three included.
        switch (message.what) {
            case 1:
                //视频播放地址获取成功，开始播放
                if (groupPosition != -1) {
                    if (!TextUtils.isEmpty(grade) && grade.equals("3")) {
                        IntensiveLecture.FstBean.SndBean.ListBean listBean = lecture.getFst().get(groupPosition).getSnd()
                                .get(childPosition).getList().get(lastPosition);
                        kejianUrl = listBean.getKejianUrl();
                        hasVideoSelected = true;
                        playId = listBean.getId();
                        //评价字段
                        if ("1".equals(listBean.getIsEvaluation())) {
                            evaluationEnabled = true;
                        }
                    } else {
                        IntensiveLecture.FstBean.SndBean sndBean = lecture.getFst().get(groupPosition)
                                .getSnd().get(childPosition);
                        kejianUrl = sndBean.getKejianUrl();
                        hasVideoSelected = true;
                        //评价字段
                        if ("1".equals(sndBean.getIsEvaluation())) {
                            evaluationEnabled = true;
                        }
                    }
                }

                // The course title falls back to empty, and getVideoTitle then returns the lecture
                // title alone.
                courseTitle = (null != App.getInstance().currentCourse) ? App.getInstance().currentCourse.getTitle() : "";
                lectureTitle = motionVideoData.getTitle();
                // videoId and videoToken are the values parsed from the 775 response just handled.
                if (!TextUtils.isEmpty(videoToken) && !TextUtils.isEmpty(videoId)) {
                    playVideo(videoId, videoToken);
                }
                // The handout tab is refreshed even when no group is chosen, using whatever
                // kejianUrl holds at that moment.
                if (handOutFragment != null) {
                    handOutFragment.updateHandout(kejianUrl, lectureTitle, videoId);
                }
                break;

            case 2:
                //上报观看进度
                if (player != null) {
                    // The position is divided by 1000 before it is reported, so 65000 is sent as
                    // "65". Zero or negative positions are not reported.
                    currentPosition = player.getCurrentPosition();
                    if (!TextUtils.isEmpty(currentVid) && currentPosition > 0) {
                        watchProgressReporter.record(currentVid, String.valueOf(currentPosition / 1000L), module, courseTitle, courseId);
                    }
                }
                break;

            case 265:
                //详情获取完成，展示播放列表
                if (null != lecture) {
                    if (grade != null && !grade.isEmpty() && !grade.equals("2")) {
                        if (savedCourseId.equals(courseId) && savedModule.equals(module)) {
                            // Resuming needs all three saved indexes. If any of them is -1, this
                            // branch does nothing and the code goes straight to the tabs.
                            if (groupPosition != -1 && childPosition != -1 && lastPosition != -1) {
                                if (lecture.getFst().get(groupPosition) != null &&
                                        lecture.getFst().get(groupPosition).getSnd().size() > 0) {
                                    IntensiveLecture.FstBean.SndBean.ListBean listBean = null;
                                    // A child or leaf index that no longer fits the lists throws
                                    // and falls back to leaf 0 of child 0 of group 0, and the
                                    // indexes are rewritten to match. For example, saved 1/5/0
                                    // where group 1 has three children becomes 0/0/0.
                                    try {
                                        listBean = lecture.getFst().get(groupPosition).getSnd().get(childPosition).getList().get(lastPosition);
                                    } catch (Exception e) {
                                        listBean = lecture.getFst().get(0).getSnd().get(0).getList().get(0);
                                        groupPosition = 0;
                                        childPosition = 0;
                                        lastPosition = 0;
                                    }
                                    // A bought series (isBuy 1) or an unbought free one (isBuy 0,
                                    // isfree 1) plays. Any other combination only shows the cover.
                                    if (1 == lecture.getIsBuy() || (0 == lecture.getIsBuy() && 1 == lecture.getIsfree())) {
                                        //已购买或者0元购
                                        kejianUrl = listBean.getKejianUrl();
                                        hasVideoSelected = true;
                                        playId = listBean.getId();
                                        mediaController.setVideocover(listBean.getCover());
                                        currentVideoId = listBean.getId();
                                        loadVideoUrl(currentVideoId);   //播放展开的第一项视频
                                    } else {
                                        mediaController.setVideocover(listBean.getCover());
                                        kejianUrl = "";         //未购买，清空讲义地址
                                    }
                                }
                            }
                        } else {
                            //第一组第一条
                            expandIndex = 0;
                            // No match, so group 0 is opened and its children are scanned for the
                            // first one with a non-empty leaf list. Its leaf 0 is used, and break
                            // stops the scan after that hit; if child 0 has no leaves and child 1
                            // has some, leaf 0 of child 1 is chosen. lastPosition keeps its
                            // restored value.
                            groupPosition = -1;
                            childPosition = -1;
                            if (null != lecture.getFst()) {
                                if (lecture.getFst().size() > 0 && null != lecture.getFst().get(0)) {
                                    if (null != lecture.getFst().get(0).getSnd()) {
                                        for (int i = 0; i < lecture.getFst().get(0).getSnd().size(); i++) {
                                            if (null != lecture.getFst().get(0).getSnd().get(i)) {
                                                if (null != lecture.getFst().get(0).getSnd().get(i).getList() &&
                                                        lecture.getFst().get(0).getSnd().get(i).getList().size() > 0) {
                                                    IntensiveLecture.FstBean.SndBean.ListBean listBeanTwo =
                                                            lecture.getFst().get(0).getSnd().get(i).getList().get(0);
                                                    if (1 == lecture.getIsBuy() || (0 == lecture.getIsBuy() && 1 == lecture.getIsfree())) {
                                                        playId = listBeanTwo.getId();
                                                        kejianUrl = listBeanTwo.getKejianUrl();
                                                        hasVideoSelected = false;
                                                        mediaController.setVideocover(listBeanTwo.getCover());
                                                        currentVideoId = listBeanTwo.getId();
                                                        loadVideoUrl(currentVideoId);   //播放展开的第一项视频
                                                    } else {
                                                        mediaController.setVideocover(listBeanTwo.getCover());
                                                        kejianUrl = "";         //未购买，清空讲义地址
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (grade != null && !grade.isEmpty() && grade.equals("2")) {
                        // Two-level catalog: the saved group and child are resumed, with a
                        // fallback to item 0 of group 0 when the child index is out of range.
                        if (savedCourseId.equals(courseId) && savedModule.equals(module)) {
                            if (groupPosition != -1 && childPosition != -1 && lecture.getFst().get(groupPosition) != null &&
                                    lecture.getFst().get(groupPosition).getSnd().size() > 0) {
                                IntensiveLecture.FstBean.SndBean sndBean;
                                try {
                                    sndBean = lecture.getFst().get(groupPosition).getSnd().get(childPosition);
                                } catch (Exception e) {
                                    sndBean = lecture.getFst().get(0).getSnd().get(0);
                                    groupPosition = 0;
                                    childPosition = 0;
                                }
                                if (1 == lecture.getIsBuy() || (0 == lecture.getIsBuy() && 1 == lecture.getIsfree())) {
                                    kejianUrl = sndBean.getKejianUrl();
                                    hasVideoSelected = true;
                                    mediaController.setVideocover(sndBean.getCover());
                                    currentVideoId = sndBean.getId();
                                    loadVideoUrl(currentVideoId);   //播放展开的第一项视频
                                } else {
                                    mediaController.setVideocover(sndBean.getCover());
                                    kejianUrl = "";         //未购买，清空讲义地址
                                }
                            }
                        } else {
                            //第一组第一条
                            expandIndex = 0;
                            // When the saved course or module differs, item 0 of group 0 is used.
                            // Nothing is selected if group 0 has no items.
                            groupPosition = -1;
                            childPosition = -1;
                            if (lecture.getFst().size() > 0 &&
                                    lecture.getFst().get(0) != null &&
                                    lecture.getFst().get(0).getSnd() != null &&
                                    lecture.getFst().get(0).getSnd().size() > 0) {
                                IntensiveLecture.FstBean.SndBean sndBean2 = lecture.getFst().get(0).getSnd().get(0);
                                if (1 == lecture.getIsBuy() || (0 == lecture.getIsBuy() && 1 == lecture.getIsfree())) {
                                    kejianUrl = sndBean2.getKejianUrl();
                                    hasVideoSelected = false;
                                    mediaController.setVideocover(sndBean2.getCover());
                                    currentVideoId = sndBean2.getId();
                                    loadVideoUrl(currentVideoId);   //播放展开的第一项视频
                                } else {
                                    mediaController.setVideocover(sndBean2.getCover());
                                    kejianUrl = "";         //未购买，清空讲义地址
                                }
                            }
                        }
                    } else {
                        // A null or empty grade gets the same two-level handling as grade "2".
                        if (savedCourseId.equals(courseId) && savedModule.equals(module)) {
                            if (groupPosition != -1 && childPosition != -1 && lecture.getFst().get(groupPosition) != null &&
                                    lecture.getFst().get(groupPosition).getSnd().size() > 0) {
                                //每个Fst下都有好几个Snd, childPosition为点击的Snd的索引.
                                IntensiveLecture.FstBean.SndBean sndBean;
                                try {
                                    sndBean = lecture.getFst().get(groupPosition).getSnd().get(childPosition);
                                } catch (Exception e) {
                                    sndBean = lecture.getFst().get(0).getSnd().get(0);
                                    groupPosition = 0;
                                    childPosition = 0;
                                }
                                if (1 == lecture.getIsBuy() || (0 == lecture.getIsBuy() && 1 == lecture.getIsfree())) {
                                    kejianUrl = sndBean.getKejianUrl();
                                    hasVideoSelected = true;
                                    mediaController.setVideocover(sndBean.getCover());
                                    currentVideoId = sndBean.getId();
                                    loadVideoUrl(currentVideoId);   //播放展开的第一项视频
                                } else {
                                    mediaController.setVideocover(sndBean.getCover());
                                    kejianUrl = "";         //未购买，清空讲义地址
                                }
                            }
                        } else {
                            //第一组第一条
                            expandIndex = 0;
                            groupPosition = -1;
                            childPosition = -1;
                            if (lecture.getFst().size() > 0 &&
                                    lecture.getFst().get(0) != null &&
                                    lecture.getFst().get(0).getSnd() != null &&
                                    lecture.getFst().get(0).getSnd().size() > 0) {
                                IntensiveLecture.FstBean.SndBean sndBean2 = lecture.getFst().get(0).getSnd().get(0);
                                if (1 == lecture.getIsBuy() || (0 == lecture.getIsBuy() && 1 == lecture.getIsfree())) {
                                    kejianUrl = sndBean2.getKejianUrl();
                                    hasVideoSelected = false;
                                    mediaController.setVideocover(sndBean2.getCover());
                                    currentVideoId = sndBean2.getId();
                                    loadVideoUrl(currentVideoId);   //播放展开的第一项视频
                                } else {
                                    mediaController.setVideocover(sndBean2.getCover());
                                    kejianUrl = "";         //未购买，清空讲义地址
                                }
                            }
                        }
                    }

                    // The first completed load attaches the adapter. Later loads, such as a
                    // refresh from onResume, rebuild the pages, so getItem runs again with the new
                    // lecture.
                    if (pagerAdapter == null) {
                        pagerAdapter = new LectureTabAdapter(getSupportFragmentManager());
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(0);
                    } else {
                        pagerAdapter.reloadTabs();
                    }
                } else {
                    // A null detail shows the failure view instead of the tabs.
                    showLoadFailed();
                }
                // Loading is dismissed on both outcomes.
                dismissLoading();
                break;
        }
        super.handleMessage(message);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen. Otherwise the evaluation dialog appears when evaluated is
        // false and shouldShowEvaluateDialog is true, and only in the remaining cases does the
        // activity close.
        if (player != null && mediaController.isFullscreen()) {
            mediaController.setFullscreen(false);
        } else {
            if (!evaluated && shouldShowEvaluateDialog) {
                showEvaluateDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    private boolean evaluated = false;           //是否评论过
    private boolean shouldShowEvaluateDialog = false;        //是否弹评论框

    /**
     * Offers two choices. Evaluate opens the evaluation screen with module, type "3" and the id
     * recorded by the select methods. Leave sets evaluationEnabled, calls onBackPressed again and
     * then dismisses the dialog.
     */
    private void showEvaluateDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        View mView = LayoutInflater.from(this).inflate(R.layout.act_evaluate_dialog, null);
        Window dialogWindow;
        dialogWindow = dialog.getWindow();
        TextView titleTV = mView.findViewById(R.id.title_tv);
        titleTV.setText("视频评价");
        if (dialogWindow != null) {
            // 将属性设置给窗体
            dialogWindow.setGravity(Gravity.CENTER);
            // requestWindowFeature runs before setContentView, as Android requires; the window is
            // centred, full width and as tall as its content.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
        mView.findViewById(R.id.sevaluate_leave).setOnClickListener(v -> {
            evaluationEnabled = true;
            onBackPressed();
            dialog.dismiss();
        });
        mView.findViewById(R.id.evaluate_evaluate).setOnClickListener(v -> {
            startActivity(new Intent(context, VideoEvaluationActivity.class)
                    .putExtra("module", module)
                    .putExtra("type", "3")
                    .putExtra("videoid", videoIdForEvaluate));
            dialog.dismiss();
        });
        dialog.setContentView(mView);
        dialog.show();
    }

    /**
     * Joins the titles with no separator, so course "A" and lecture "B" give "AB". With no course
     * title it returns only the lecture title, which is null before any 775 response.
     */
    public String getVideoTitle() {
        if (!TextUtils.isEmpty(courseTitle)) {
            return courseTitle + lectureTitle;
        } else {
            return lectureTitle;
        }
    }

    private void prepareShare() {
    }

    @Override
    public String[] getShareContent() {
        // The first two elements are whatever shareTitle and shareContent hold at call time. The
        // third is a fixed line of text.
        prepareShare();
        return new String[]{shareTitle, shareContent, "智学堂致力于用人工智能让考试变得更简单，我在这里刷题通过了考试"};
    }

    @Override
    public void onPlaybackModeChange(boolean landscape) {
    }

    @Override
    public void onControlsVisibilityChange(boolean visible) {
        // The bottom bar is the inverse of the player controls: while the controls show, it hides,
        // and when they hide, it shows again.
        if (visible) {
            if (controlsView != null) {
                controlsView.setVisibility(View.GONE);
            }
            bottomLayout.setVisibility(View.GONE);
        } else {
            if (controlsView != null) {
                controlsView.setVisibility(View.VISIBLE);
            }
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDownloadClick(boolean isFullscreen) {
        // Needs a loaded 775 response. The sheet shows the current download state of the video,
        // keyed by currentVid, and of the handout, keyed by the video list id, and its callbacks
        // start the matching download.
        if (null == motionVideoData) {
            showMessage("视频未加载，无法下载");
            return;
        }
        ActionSheet.ActionListener actionListener = new ActionSheet.ActionListener() {
            @Override
            public void onVideoClick() {
                //点击视频按钮
                if (!videoId.isEmpty()) {
                    DownloadHelper.downloadVideo(
                            true,
                            (BaseActivity) context,
                            isFullscreen,
                            currentVid,
                            videoId,
                            videoToken,
                            getVideoTitle(),
                            mediaController.getmTitle(),
                            "14",
                            mediaController.getmTitle(),
                            true,
                            false,
                            DownloadType.Video
                    );
                } else {
                    showMessage("视频ID为空，无法下载");
                }
            }

            @Override
            public void onHandoutClick() {
                //点击讲义按钮
                if (null != motionVideoData) {
                    // The handout download takes the courseware URL from the 775 response, not
                    // kejianUrl.
                    CoursewareDownloader.download(
                            (BaseActivity) context,
                            motionVideoData.getKejianurl(),
                            getVideoTitle(),
                            motionVideoData.getVideoListsId(),
                            getVideoTitle(),
                            true);
                }
            }
        };

        ActionSheet actionSheet = new ActionSheet(BJYPlayIntensiveLectureVideoActivityNew.this, actionListener);
        String reason1 = DownloadHelper.getVideoState(context, currentVid, false);
        String reason2 = CoursewareDownloader.getState(context, motionVideoData.getVideoListsId(), false);

        actionSheet.show(reason1, reason2, getVideoTitle());
    }

    /**
     * Serves the two fragments from fragments and rebuilds their arguments on every getItem call,
     * so each rebuild passes the latest lecture and selection.
     */
    class LectureTabAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        public LectureTabAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int i) {
            Bundle bundle = new Bundle();
            if (i == 0) {
                //目录
                String json = new Gson().toJson(lecture);
                bundle.putString("IntensiveLectureDetails", json);
                bundle.putString("videoProductID", videoProductId);
                bundle.putString("grade", grade);
                bundle.putString("playId", playId);
                if (!TextUtils.isEmpty(currentVideoId)) {
                    //传入当前选中视频id
                    bundle.putString("currentVideoId", currentVideoId);
                }
                bundle.putString("module", module);
                bundle.putString("courseId", courseId);

                //expandIndex为默认首次展开位置,groupPosition为用户选择展开位置
                bundle.putInt("expandIndex", groupPosition != -1 ? groupPosition : expandIndex);
                fragments.get(i).setArguments(bundle);
            } else if (i == 1) {
                //讲义
                bundle.putString("kejianurl", kejianUrl);
                bundle.putString("kpid", videoProductId);
                bundle.putString("title", lectureTitle);
                fragments.get(i).setArguments(bundle);
            }
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged drop and re-add the pages,
            // and that is what lets reloadTabs refresh them.
            return POSITION_NONE;
        }

        public void reloadTabs() {
            // Removes every fragment this manager holds, not only the pager's, and executes the
            // removal at once. The same catalog and handout instances are therefore detached
            // before getItem sets new arguments on them. The list is then refilled in order and
            // the pager is notified.
            List<Fragment> focusedlist = fragmentManager.getFragments();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment frag : focusedlist) {
                ft.remove(frag);
            }
            ft.commit();
            fragmentManager.executePendingTransactions();
            fragments.clear();
            fragments.add(catalogFragment);
            fragments.add(handOutFragment);
            pagerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 格式化时间
     */
    private String formatTime(int timeSeconds) {
        // 3725 seconds gives 3725 % 60 = 5 seconds, 3725 / 60 % 60 = 2 minutes and 3725 / 3600 = 1
        // hour, so "01:02:05". Hours do not wrap, so 360000 gives "100:00:00".
        int totalSeconds = timeSeconds;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

}
