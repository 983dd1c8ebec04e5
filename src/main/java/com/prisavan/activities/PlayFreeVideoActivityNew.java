/*
 * Plays free trial videos for the current course and stops playback once the position reaches a
 * time limit. onCreate reads the term and grade extras, posts the free-video list request, and
 * schedules two timers. One timer reports the watched video while playing; the other posts message
 * 2 so handleMessage checks the position on the handler thread. The list reply picks a starting
 * video and its limit, then requests that video's detail. The detail reply loads the player and
 * posts message 821, which lazily builds a two-page pager (handout, catalog) fed by videoId,
 * expandIndex, motionVideoData, freeVideo and videoGroup.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import util.LiveWatchRecorder;
import util.LivePoller;
import util.LoginChecker;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.FreeVideo;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.exoplayer.BaseVideoActivity;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationDetector;
import com.prisavan.fragments.FreeCatalogFragment;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own tab click listener and as the player listener, so the player calls back
 * onPlayStateChanged, onSwitchDefinition and onOrientationChanged here.
 */
public class PlayFreeVideoActivityNew extends BaseVideoActivity implements View.OnClickListener, ExoVideoView.PlayerListener {

    private ExoVideoView videoView;

    /**
     * Set only by onPlayStateChanged and showTrialEndDialog; both timer paths check it, so nothing
     * is reported or recorded while paused.
     */
    public boolean playing = false;
    private LivePoller recordTimer;
    private LiveWatchRecorder progressTimer;
    /**
     * Last sampled position divided by 1000, the same unit that limitedTime is compared in.
     */
    private long playPosition = 0;
    private String moduleId;
    /**
     * Trial limit; it stays 0 until the list reply sets it, so isWithinTrial is false for every
     * position until then.
     */
    private long limitedTime = 0;
    private MotionVideoData motionVideoData;
    private String courseId;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private VideoPagerAdapter pagerAdapter;
    private FreeVideo freeVideo;
    /**
     * Built only for grade "1", where the reply is a flat list; the catalog page receives it as
     * videoList, while grade "2" fills freeVideo instead.
     */
    private FreeVideo.ListBean videoGroup;
    /**
     * Id of the video being requested or played; set by requestVideoDetail and the list reply,
     * used by both timers, and passed to both pages as kpid.
     */
    public  String videoId;
    /**
     * Index of the group in freeVideo's list that holds the current video, or -1 when started
     * through playVideo; forwarded to the catalog page.
     */
    public  int expandIndex;
    private RelativeLayout handoutLayout;
    private RelativeLayout catalogLayout;
    private RelativeLayout teacherLayout;
    private TextView handoutText;
    private TextView catalogText;
    private TextView teacherText;
    private View handoutLine;
    private View catalogLine;
    private View teacherLine;
    private String termId;
    private String grade;
    private View statusBar;

    /**
     * Runs off the main thread, so it only posts message 2 and the player is read later in
     * handleMessage.
     */
    private TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            handler.obtainMessage(2).sendToTarget();
        }
    };

    private TimerTask recordTask = new TimerTask() {
        @Override
        public void run() {
            // Reports only while playing with both ids set, so paused time and the period before
            // the first list reply are never reported.
            if (playing && !TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(moduleId)) { //记录观看记录
                recordTimer.report(videoId, moduleId);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_play_class);
        Intent intent = getIntent();
        termId = intent.getStringExtra("termid");
        grade = intent.getStringExtra("grad");
        // Fixed module id, also sent literally as module in requestVideoDetail.
        moduleId = "99999";
        courseId = App.getInstance().currentCourse.getId();
        // Views and player are set up before the list request, so the reply handlers find
        // videoView and viewPager ready; requestVideoDetail reads the player's definition.
        initViews();
        initPlayer();
        loadVideoList();
        // The timers are only scheduled here; onResume starts them when they are not already
        // running, and onDestroy stops them.
        recordTimer = new LivePoller(context);
        recordTimer.schedule(recordTask);
        progressTimer = new LiveWatchRecorder(context);
        progressTimer.schedule(progressTask);
    }

    private void loadVideoList() {
        requestFreeVideoList();
    }

    private void initViews() {
        fragments = new ArrayList<>();
        // List order fixes the page indexes: 0 is the handout page and 1 the catalog page,
        // matching updateTabState, onClick and getItem; refreshPages rebuilds it in the same
        // order.
        fragments.add(new HandOutFragment());
        fragments.add(new FreeCatalogFragment());
        statusBar = findViewById(R.id.exo_status_bar);
        handoutLayout = (RelativeLayout) findViewById(R.id.handout_rl);
        handoutLayout.setOnClickListener(this);
        catalogLayout = (RelativeLayout) findViewById(R.id.catalog_rl);
        catalogLayout.setOnClickListener(this);
        teacherLayout = (RelativeLayout) findViewById(R.id.teacher_rl);
        teacherLine   = findViewById(R.id.teacher_line);
        teacherLayout.setOnClickListener(this);
        // The teacher tab stays hidden, and updateTabState and onClick handle only positions 0 and
        // 1.
        teacherLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(teacherLayout, View.GONE);
        handoutText = (TextView) findViewById(R.id.handout_tv);
        catalogText = (TextView) findViewById(R.id.catalog_tv);
        teacherText = (TextView) findViewById(R.id.teacher_tv);
        handoutLine = findViewById(R.id.handout_line);
        catalogLine = findViewById(R.id.catalog_line);
        viewPager = (ViewPager) findViewById(R.id.id_view_pager);
        // Keeps the tab highlight in step when the page changes by swipe as well as by tab click.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabState(position);
            }
        });
    }

    public void initPlayer() {
        videoView = (ExoVideoView) findViewById(R.id.exo_video_player);
        videoView.setListener(this);
    }

    private void showTrialEndDialog() {
        // Pausing and clearing playing keeps the tick in handleMessage from reopening the dialog
        // on every later tick while the position stays past the limit.
        if (videoView.getPlayWhenReady()) {
            videoView.pause();
            playing = false;
        }
        showDialog("温馨提示", "免费试听已结束，是否继续观看？",
                "继续观看", this::onContinueWatching,
                "取消", this::onCancelWatching
        );
    }

    private void onContinueWatching(int which, View view) {
        // Leaves this screen open and passes the current video, course and module to
        // SelectServicesActivity.
        startActivity(new Intent(this, SelectServicesActivity.class)
                .putExtra("fromid", 4)
                .putExtra("memberSystemid", videoId)
                .putExtra("courseId", courseId)
                .putExtra("module", moduleId)
        );
    }

    private void onCancelWatching(int which, View view) {
        // Leaves the current video loaded and only clears play-when-ready if it is still playing.
        if (videoView.isPlaying()) {
            videoView.setPlayWhenReady(false);
        }
    }

    private boolean isWithinTrial(long playPosition) {
        // Strict comparison: with limitedTime 60, position 59 is inside and 60 is not; with
        // limitedTime still 0, no position is inside.
        return playPosition < limitedTime;
    }

    @Override
    public ExoVideoView getVideoView() {
        return videoView;
    }
    
    private void updateTabState(int position) {
        // Positions other than 0 and 1 leave both tabs unchanged.
        if (position == 0) {
            handoutText.setTextColor(ContextCompat.getColor(context, R.color.theme_bar_title));
            handoutLine.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(handoutLine, View.VISIBLE);
            catalogText.setTextColor(ContextCompat.getColor(context, R.color.g333333));
            catalogLine.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(catalogLine, View.GONE);
        } else if (position == 1) {
            handoutText.setTextColor(ContextCompat.getColor(context, R.color.g333333));
            handoutLine.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(handoutLine, View.GONE);
            catalogText.setTextColor(ContextCompat.getColor(context, R.color.theme_bar_title));
            catalogLine.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(catalogLine, View.VISIBLE);
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.handout_rl:
                viewPager.setCurrentItem(0);
                break;
            case R.id.catalog_rl:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each timer is started only when it is not already running, so repeated resumes do not
        // start it twice.
        if (recordTimer != null && !recordTimer.isRunning()) {
            recordTimer.start(true);
        }
        if (progressTimer != null && !progressTimer.isRunning()) {
            progressTimer.start(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recordTimer != null) {
            recordTimer.stop();
        }
        if (progressTimer != null) {
            progressTimer.stop();
        }
        if (handler != null) {
            // Drops pending messages 2 and 821 so handleMessage does not touch the player or pager
            // after destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void requestFreeVideoList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("termid", termId);
        // 13106 is the code handleResponse switches on for this reply.
        postRequest(App.baseUrl + "/video/getFreeVideoList", "【免费试听】获取新版试听视频列表_Cloned", params, 13106);
    }

    public void playVideo(String vid) {
        // Passes expandIndex -1 and resetProgress true; used by the grade "1" path, which has no
        // group index.
        requestVideoDetail(vid, -1, true);
    }

    public void playVideoAt(String vid, int index) {
        // Keeps the given group index and passes false for resetProgress; onSwitchDefinition uses
        // it to reload the same video.
        requestVideoDetail(vid, index, false);
    }

    public void requestVideoDetail(String vid, int expandIndex, boolean resetProgress) {
        // videoId and expandIndex are updated before the reply arrives, so the pages built on
        // message 821 see the requested video.
        this.videoId = vid;
        this.expandIndex = expandIndex;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("vid", vid);
        params.put("module", "99999");
        // The player's current definition is sent, so switching definition only needs to repeat
        // this request.
        params.put("definition", videoView.getDefinition());
        params.put("courseid", App.getInstance().currentCourse.getId());
        postRequest(App.baseUrl + "/video/getFreeVideoDetail", "【免费试听】获取新版试听视频地址", params, 821, resetProgress, true);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                if (playing) {
                    // Example: a position of 65000 gives 65; with limitedTime 60 that is outside
                    // the trial, so the dialog opens.
                    playPosition = videoView.getCurrentPosition() / 1000;
                    if (isWithinTrial(playPosition)) {
                        // Position 0 is skipped, so nothing is recorded right after a load.
                        if (!TextUtils.isEmpty(videoId) && playPosition > 0) {
                            progressTimer.record(videoId, String.valueOf(playPosition), moduleId, videoView.getTitle(), courseId);
                        }
                    } else {
                        showTrialEndDialog();
                    }
                }
                break;

            case 821:
                // The adapter is created on the first detail reply only, so the pages first get
                // motionVideoData and videoId from that reply, and the catalog page is selected.
                if (pagerAdapter == null) {
                    pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(1);
                }
                // When needRefresh is set on the catalog fragment, the pages are rebuilt; the flag
                // is cleared first so it triggers once.
                if (((FreeCatalogFragment)fragments.get(1)).needRefresh) {
                    ((FreeCatalogFragment)fragments.get(1)).needRefresh = false;
                    pagerAdapter.refreshPages();
                }
                break;
            default:
                break;
        }
        // The base class handles the message after this class.
        super.handleMessage(msg);
    }

    @Override
    public void onSwitchDefinition(int definition) {
        // Reloads the current video with its group index; the new definition is read from the
        // player inside requestVideoDetail.
        playVideoAt(videoId, expandIndex);
        CustomToast toast = CustomToast.makeText(context, "正在为您切换" + videoView.getDefinitionText(true), Toast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
    }

    @Override
    public void onPlayStateChanged(ExoVideoView.PlayState state) {
        // A PLAYING state past the limit, for example after seeking beyond it, opens the dialog
        // instead of setting playing; any other state clears playing so the timers skip.
        if (state == ExoVideoView.PlayState.PLAYING) {
            long currentPosition = videoView.getCurrentPosition() / 1000;
            if (isWithinTrial(currentPosition)) {
                videoView.setPlayWhenReady(true);
                playing = true;
            } else {
                showTrialEndDialog();
            }
        } else {
            playing = false;
        }
    }

    @Override
    public void onOrientationChanged(OrientationDetector.Orientation orientation) {
        if (orientation == OrientationDetector.Orientation.LANDSCAPE) {
            LoginChecker.setImmersive(this, false);
            LoginChecker.setLandscape(this);
            statusBar.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(statusBar, View.GONE);
        } else {
            LoginChecker.setImmersive(this, true);
            statusBar.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(statusBar, View.VISIBLE);
        }
    }

    @Override
    protected void handleResponse(JSONObject response, int respCode) {
        switch (respCode) {
            case 13106:
                // Grade "2" replies are grouped: the first group with a non-empty video list
                // supplies the starting video, and its index becomes expandIndex. Grade values
                // other than "1" and "2" load nothing.
                if ("2".equals(grade)) {
                    freeVideo = new Gson().fromJson(response.toString(), FreeVideo.class);
                    if (freeVideo == null || freeVideo.getList() == null) return;
                    for (int i = 0; i < freeVideo.getList().size(); i++) {
                        if (freeVideo.getList().get(i) != null
                                && freeVideo.getList().get(i).getVideoList() != null
                                && freeVideo.getList().get(i).getVideoList().size() > 0) {
                            videoId = freeVideo.getList().get(i).getVideoList().get(0).getId();
                            // A video's own limit wins; a null one falls back to the list-wide
                            // limit.
                            Long limitedTime = freeVideo.getList().get(i).getVideoList().get(0).getLimitedTime();
                            if (limitedTime == null) {
                                this.limitedTime = freeVideo.getLimitedTime();
                            } else {
                                this.limitedTime = limitedTime.longValue();
                            }
                            requestVideoDetail(videoId, i, true);
                            break;
                        }
                    }
                } else if ("1".equals(grade)) {
                    // Grade "1" replies are read as a flat array under "list" and wrapped into a
                    // single videoGroup for the catalog page.
                    JSONArray videoList = response.optJSONArray("list");
                    if (videoList != null && videoList.length() > 0) {
                        videoGroup = new FreeVideo.ListBean();
                        List<FreeVideo.ListBean.Video> videos = new ArrayList<>();
                        for (int i = 0; i < videoList.length(); i++) {
                            videos.add(new Gson().fromJson(videoList.optJSONObject(i).toString(), FreeVideo.ListBean.Video.class));
                        }
                        videoGroup.setVideoList(videos);
                        if (videos.size() > 0) {
                            videoId = videos.get(0).getId();
                            Long limitedTime = videos.get(0).getLimitedTime();
                            if (limitedTime == null) {
                                // The reply-level limitedTime string is stored on the first video;
                                // if that video still has no limit, 60 is used.
                                videos.get(0).setLimitedTime(response.optString("limitedTime"));
                                this.limitedTime = videos.get(0).getLimitedTime() == null ? 60 : videos.get(0).getLimitedTime();
                            } else {
                                this.limitedTime = limitedTime.longValue();
                            }
                            playVideo(videoId);
                        }
                    }
                }
                break;

            case 821:
                // Loads without autoplay; message 821 is posted even when parsing gives null, so
                // the pager is still built.
                motionVideoData = new Gson().fromJson(response.toString(), MotionVideoData.class);
                if (motionVideoData != null) {
                    videoView.setCover(motionVideoData.getCover())
                            .setAutoPlay(false)
                            .load(motionVideoData.getVideocode(), motionVideoData.getTitle());
                } else {
                    showMessage(R.string.unknown_error);
                }
                handler.sendEmptyMessage(821);
                break;

            default:
                super.handleResponse(response, respCode);
                break;
        }
    }

    @Override
    protected void handleError(int respCode, int errCode, String msg) {
        // Error 10003 on the detail request shows the server message with a button that opens
        // SignAnAgreementActivity and closes this screen; other errors go to the base class.
        if (respCode == 821 && errCode == 10003) {
            showDialog(msg, this::onSignAgreementClick);
        } else {
            super.handleError(respCode, errCode, msg);
        }
    }

    private void onSignAgreementClick(int which, View view) {
        context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                .putExtra("courseId", courseId)
                .putExtra("from", false));
        finish();
    }

    /**
     * Adds no extras; onCreate reads termid and grad, and without grad the list reply loads no
     * video.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, PlayFreeVideoActivityNew.class);
    }

    /**
     * 功能：返回键按下
     */
    @Override
    public void onBackPressed() {
        // Back is ignored while the player is locked.
        if (videoView.getIsLock()) return;
        finish();
    }

    /**
     * Pages over the activity's fragments list; getItem writes fresh arguments into the listed
     * fragment each time the pager asks for a page.
     */
    class VideoPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        public VideoPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            if (position == 0) {
                // Page 0 gets the detail reply and video id as JSON strings.
                bundle.putString("motionVideoData", new Gson().toJson(motionVideoData));
                bundle.putString("kpid", videoId);
                fragments.get(position).setArguments(bundle);
            } else if (position == 1) {
                // Page 1 gets both list shapes; depending on grade, one of freeVideo and
                // videoGroup is null, which Gson writes as the JSON null literal.
                bundle.putString("freeVideo", new Gson().toJson(freeVideo));
                bundle.putString("videoList", new Gson().toJson(videoGroup));
                bundle.putString("kpid", videoId);
                bundle.putInt("expandIndex", expandIndex);
                fragments.get(position).setArguments(bundle);
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        //移除已有的Fragment并重新创建页面
        public void refreshPages() {
            // Removes every fragment the manager holds, not just the pager's, and runs the
            // transaction at once, so the old instances are gone before notifyDataSetChanged asks
            // getItem for pages.
            List<Fragment> fragments = fragmentManager.getFragments();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                fragmentTransaction.remove(fragment);
            }
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
            // New instances replace the old ones in the shared list in the same order.
            PlayFreeVideoActivityNew.this.fragments.clear();
            PlayFreeVideoActivityNew.this.fragments.add(new HandOutFragment());
            PlayFreeVideoActivityNew.this.fragments.add(new FreeCatalogFragment());
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged treat every page as changed, so
            // refreshPages actually swaps in the new fragments.
            return POSITION_NONE;
        }
    }
}
