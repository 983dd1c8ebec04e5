/*
 * Plays a course's knowledge-point videos, each one a leaf of a three-level chapter list, beside a
 * two-tab pager that holds the point list and its handout. Intent extras give the course, the list
 * and the starting point. loadKnowPointDetail fetches one point, and onJsonResponse passes the
 * result to the player, the pager and the purchase and evaluation flags. Code 25139 is both the
 * list request and the handler message that builds or rebuilds the pager, and 776 is the
 * point-detail request. When a video ends, playNextVideo walks the list to the following point,
 * and switches to points that are neither bought nor free are rate-limited.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import settings.AppSettings;
import dialog.ActionSheet;

import util.LiveWatchRecorder;
import util.LivePoller;
import util.PrefsHelper;
import util.LoginChecker;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ClassListBaen;
import com.prisavan.bean.HandoutBean;
import com.prisavan.exoplayer.BaseVideoActivity;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationDetector;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.fragments.NationalIntensiveFragment;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 国家教材精讲
 */
public class TvActivity extends BaseVideoActivity implements View.OnClickListener {

    /**
     * 标题
     */
    private String title;
    /**
     * 标题
     */
    private TextView titleText;

    /**
     * 返回按钮
     */
    private ImageView backView;

    /**
     * 视频标签布局
     */
    private LinearLayout previewLayout;

    /**
     * 视频标签文字
     */
    private TextView previewText;

    /**
     * 讲义背景
     */
    private LinearLayout lectureLayout;

    /**
     * 讲义文字
     */
    private TextView lectureText;

    /**
     * 课程ID
     */
    private String courseId;

    /**
     * 知识点ID
     */
    public String knowPointId;

    /**
     * 知识点名称
     */
    public String knowPointName;

    /**
     * 章节考点列表
     */
    public ClassListBaen classList;

    /**
     * Preference store. playNextVideo writes the next point ID and the course ID to it after each
     * advance.
     */
    private PrefsHelper prefs;

    /**
     * 视频标签下方线条
     */
    private View preBuyLine1;
    /**
     * 讲义下方线条
     */
    private View preBuyLine2;

    public ExoVideoView videoView;// 视频播放控件

    /**
     * 为1时加载章节数据
     */
    public int classType;

    /**
     * 讲义信息
     */
    private HandoutBean handoutBean;

    /**
     * Page 0 is the point list and page 1 is the handout. onPageSelected and onClick keep the tab
     * styling matched to the current page.
     */
    private ViewPager viewPager;

    /**
     * Backs the adapter: getItem returns these same instances after setting their arguments, and
     * refreshFragments swaps both for new ones. Index 0 must stay a NationalIntensiveFragment,
     * because code casts it to reach its listAdapter.
     */
    private List<Fragment> pageFragments;

    /**
     * Stays null until the first list message or detail response creates it; every later one calls
     * refreshFragments instead.
     */
    private TvActivity.TabPagerAdapter pagerAdapter;

    /**
     * Set when the user leaves through the evaluate dialog, or when the detail response has
     * isEvaluation "1". Once set, the dialog is no longer offered.
     */
    private boolean evaluated = false;

    /**
     * Set the first time the player reports PLAYING and never reset, so Back only asks for an
     * evaluation after some playback.
     */
    private boolean hasStarted = false;

    /**
     * Sent with each detail request, and overwritten by loadKnowPointDetail with the module it was
     * called with.
     */
    public String module;

    /**
     * Set on each detail response to the app-wide course title, or to an empty string when there
     * is no course; getPlayTitle puts it in front of the point name.
     */
    private String titlePrefix;

    /**
     * 切换到下一个考点的标志，为true时同步列表的选中项
     */
    public boolean switchingPoint = false;

    /**
     * 是否正在播放
     */
    public boolean isPlaying = false;

    /**
     * Passed to the package-selection screen when the purchase comes from a home video.
     */
    private String memberSystemId;

    /**
     * Picks which purchase screen onBuyClick opens.
     */
    private boolean isHomeVideo;

    /**
     * Its timer task posts message 2, so the player is read and the progress saved inside
     * handleMessage.
     */
    private LiveWatchRecorder progressRecorder;
    /**
     * Reports the current point through presenterTask, but only while a video is playing.
     */
    private LivePoller recordPresenter;
    /**
     * Held in milliseconds after the first read in handleMessage case 2; -1 before that.
     */
    private long lastPosition = -1; // 当前播放位置

    /**
     * Order matters: readIntent must fill classType, classList and knowPointId before initViews
     * calls reloadCourse. presenterTask and positionTask are field initialisers, so they already
     * exist when they are handed to the recorders here.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_tv);
        prefs = new PrefsHelper(context, null, 0);
        readIntent(getIntent());
        initViews();
        bindListeners();
        recordPresenter = new LivePoller(context);
        recordPresenter.setTimerTask(presenterTask);
        progressRecorder = new LiveWatchRecorder(context);
        // Progress is tied to the app-wide current course as it stands when the activity is
        // created.
        progressRecorder.setCourse(App.getInstance().currentCourse);
        progressRecorder.setTimerTask(positionTask);

    }

    /**
     * classList arrives as a JSON string; Gson gives null for a missing extra, and loadCourseData
     * then fetches the list from the server. isClass defaults to 1, which is the only value that
     * enables loading.
     */
    private void readIntent(Intent intent) {
        courseId = intent.getStringExtra("courseId");
        classList = new Gson().fromJson(intent.getStringExtra("ClassListBaen"), ClassListBaen.class);
        knowPointId = getIntent().getStringExtra("kpid");
        title = getIntent().getStringExtra("title");
        if (title == null) {
            title = "国家教材精讲";
        }
        module = getIntent().getStringExtra("module");
        classType = getIntent().getIntExtra("isClass", 1);

        isHomeVideo = intent.getBooleanExtra("isHomeVideo", false);
        memberSystemId = intent.getStringExtra("memberSystemid");

    }

    /**
     * videoView must be found before reloadCourse, because loadKnowPointDetail reads its
     * definition for the request. initViewPager can come afterwards: message 25139 from
     * loadCourseData is queued on the handler, so it is handled after pageFragments exists.
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.id_view_pager);
        videoView = (ExoVideoView) findViewById(R.id.exo_video_player);
        videoView.setCompletionTip("视频已播放完成，点击重新播放\n即将自动进入下一个视频");

        previewLayout = (LinearLayout) findViewById(R.id.shiping_ll);
        lectureLayout = (LinearLayout) findViewById(R.id.jiangyi_ll);

        previewText = (TextView) findViewById(R.id.shiping_tv);
        lectureText = (TextView) findViewById(R.id.jiangyi_Tv);

        preBuyLine1 = findViewById(R.id.lineforbuypre1s);
        preBuyLine2 = findViewById(R.id.lineforbuypre2s);

        titleText = (TextView) findViewById(R.id.title_bar_name);
        titleText.setText(title);
        backView = (ImageView) findViewById(R.id.act_tv_back);

        reloadCourse();

        initViewPager();
    }

    private void initViewPager() {
        // With only two pages, a limit of 2 keeps both fragments alive off screen.
        viewPager.setOffscreenPageLimit(2);
        pageFragments = new ArrayList<Fragment>();
        pageFragments.add(new NationalIntensiveFragment());
        pageFragments.add(new HandOutFragment());
    }

    private void reloadCourse() {
        loadCourseData(true);
    }

    /**
     * Does nothing unless classType is 1. A missing list is fetched, and an existing one goes
     * straight to the pager through message 25139. The detail is requested only when a point ID is
     * known. After a definition change the same point is requested again, so that the new
     * definition goes into the request.
     */
    private void loadCourseData(boolean isFirst) {
        if (classType == 1) {
            if (classList == null) {
                loadClassList();
            } else {
                handler.sendEmptyMessage(25139);
            }
            if (knowPointId != null) {
                loadKnowPoint(courseId, module, knowPointId);
            }
        }
    }


    private void bindListeners() {
        previewLayout.setOnClickListener(this);
        lectureLayout.setOnClickListener(this);
        backView.setOnClickListener(this::onBackClick);

        videoView.setPlayerListener(new ExoVideoView.PlayerListener() {
            @Override
            public void onDownloadClick(boolean isTrial) {
                ActionSheet actionSheet = new ActionSheet(TvActivity.this, new ActionSheet.ActionListener() {
                    @Override
                    public void onDownloadVideo() {
                        VideoDownloader.download(TvActivity.this, true, videoView.getDownloadUrl(),
                                getPlayTitle(), knowPointId, module, "国家精讲", true, false);
                    }

                    @Override
                    public void onDownloadCourseware() {
                        // Courseware needs the handout from the last detail response; until one
                        // arrives, this choice does nothing.
                        if (handoutBean != null) {
                            CoursewareDownloader.download((BaseActivity) context, handoutBean.getLecturenotes(), getPlayTitle(), knowPointId, getPlayTitle(), true);
                        }
                    }
                });
                actionSheet.show(VideoDownloader.isDownloaded(context, knowPointId, false),
                        CoursewareDownloader.isDownloaded(context, knowPointId, false), getPlayTitle());
            }

            @Override
            public void onDefinitionChanged(int reason) {
                CustomToast cToast = CustomToast.create(context, "正在为您切换" + videoView.getDefinitionName(true), CustomToast.LENGTH_SHORT);
                cToast.show();
                VdsAgent.showToast(cToast);
                loadCourseData(false);
            }

            @Override
            public void onStateChanged(ExoVideoView.PlayState state) {
                // Every state change updates isPlaying, which both timer tasks check before they
                // record or report.
                isPlaying = (state == ExoVideoView.PlayState.PLAYING);
                if (!hasStarted && isPlaying) hasStarted = true;
                if (state == ExoVideoView.PlayState.ENDED) {
                    // skipPending is cleared first, so only a skip that the player flags during
                    // the next 3 s cancels the auto-advance.
                    skipPending = false;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A pending skip drops the advance. Otherwise playNextVideo runs, and
                            // after a further 3 s the playback speed goes back to 1.0.
                            if (skipPending) return;
                            playNextVideo();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    videoView.setSpeed(1.0F);
                                }
                            }, 3000);
                        }
                    }, 3000);
                }

            }

            @Override
            public void onOrientationChanged(OrientationDetector.Orientation orientation) {
                // Landscape hides the status bar, the navigation bar, the status background and
                // the title bar so the video can fill the screen. Portrait shows the status bar
                // and both views again.
                if (orientation == OrientationDetector.Orientation.LANDSCAPE) {
                    LoginChecker.setStatusBarVisible(TvActivity.this, false);
                    LoginChecker.hideNavigationBar(TvActivity.this);
                    View statusView = findViewById(R.id.statu_background);
                    statusView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(statusView, View.GONE);
                    View videoTitle = findViewById(R.id.title_bar);
                    videoTitle.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(videoTitle, View.GONE);
                } else {
                    LoginChecker.setStatusBarVisible(TvActivity.this, true);
                    View statusView = findViewById(R.id.statu_background);
                    statusView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(statusView, View.VISIBLE);
                    View videoTitle = findViewById(R.id.title_bar);
                    videoTitle.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(videoTitle, View.VISIBLE);
                }
            }

            @Override
            public void onSkipPendingChanged(boolean pending) {
                // Lets the player cancel the auto-advance that was scheduled on ENDED.
                skipPending = pending;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Swiping the pager restyles the tabs; any index other than 0 or 1 is ignored.
                switch (i) {
                    case 0:
                        showVideoTab();
                        break;
                    case 1:
                        showHandoutTab();
                        break;
                }
            }
        });
    }

    /**
     * The back arrow goes through onBackPressed, so it gets the same lock, full-screen and
     * evaluation handling as the system Back key.
     */
    private void onBackClick(View view) {
        VdsAgent.lambdaOnClick(view);
        onBackPressed();
    }

    /**
     * The video tab shows its underline and takes the theme colour, while the handout tab goes
     * grey and loses its underline. showHandoutTab does the mirror image.
     */
    private void showVideoTab() {
        preBuyLine1.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(preBuyLine1, View.VISIBLE);
        previewText.setTextColor(getResources().getColor(R.color.theme_bar_title));
        lectureText.setTextColor(getResources().getColor(R.color.g333333));
        preBuyLine2.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(preBuyLine2, View.GONE);
    }

    private void showHandoutTab() {
        preBuyLine1.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(preBuyLine1, View.GONE);
        lectureText.setTextColor(getResources().getColor(R.color.theme_bar_title));
        previewText.setTextColor(getResources().getColor(R.color.g333333));
        preBuyLine2.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(preBuyLine2, View.VISIBLE);
    }

    /**
     * Example: prefix "Math " and name "Limits" give "Math Limits". A null or empty prefix gives
     * the name alone.
     */
    public String getPlayTitle() {
        return TextUtils.isEmpty(titlePrefix) ? knowPointName : titlePrefix + knowPointName;
    }

    @Override
    public ExoVideoView getVideoView() {
        return videoView;
    }


    @Override
    public void onResume() {
        // Each recorder is started only if it is not already running, so returning to this screen
        // does not start it twice. A reload refetches the list or the pager, and the current point
        // as well.
        super.onResume();
        if (recordPresenter != null && !recordPresenter.isStarted()) {
            recordPresenter.setStarted(true);
        }
        if (progressRecorder != null && !progressRecorder.isStarted()) {
            progressRecorder.setStarted(true);
        }

        if (AppSettings.getInstance().needsReload(context)) reloadCourse();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recordPresenter != null) {
            recordPresenter.release();
        }
        if (progressRecorder != null) {
            progressRecorder.release();
        }

        // Drops queued messages and the 3 s auto-advance runnables, so none of them runs after the
        // activity is destroyed.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        if (videoView.getIsLock()) {
            return;
        }
        if (videoView != null && videoView.isFullScreen()) {
            videoView.setFullScreen(false);
        } else if (!evaluated && hasStarted) {
            showEvaluateDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showEvaluateDialog() {
        // A centred, full-width dialog with no title and a transparent, unpadded background. Both
        // buttons set evaluated and call onBackPressed again.
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        View view = LayoutInflater.from(this).inflate(R.layout.act_evaluate_dialog,
                null);
        Window win = dialog.getWindow();
        if (win != null) {
            win.setGravity(Gravity.CENTER);
            // This has to come before setContentView further down, which the platform requires for
            // window features.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            win.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
        }
        view.findViewById(R.id.sevaluate_leave).setOnClickListener(v -> onEvaluateLeave(dialog, v));
        view.findViewById(R.id.evaluate_evaluate).setOnClickListener(v -> onEvaluateSubmit(dialog, v));
        dialog.setContentView(view);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    private void onEvaluateLeave(Dialog dialog, View v) {
        VdsAgent.lambdaOnClick(v);
        // evaluated must be set before the second onBackPressed, so that call reaches super
        // instead of opening this dialog again.
        evaluated = true;
        onBackPressed();
        dialog.dismiss();
    }

    private void onEvaluateSubmit(Dialog dialog, View v) {
        VdsAgent.lambdaOnClick(v);
        // Opens the evaluation screen for this module and point, then closes this screen the same
        // way that leaving does.
        startActivity(new Intent(context, VideoEvaluationActivity.class)
                .putExtra("module", module)
                .putExtra("videoid", knowPointId));
        evaluated = true;
        onBackPressed();
        dialog.dismiss();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Each tab button restyles the tabs and moves the pager, so the pager and the tabs stay in
        // step whichever one the user touches.
        int id = view.getId();
        switch (id) {
            case R.id.dwgobcak_iv:
                finish();
                break;
            case R.id.shiping_ll:
                showVideoTab();
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.jiangyi_ll:
                showHandoutTab();
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                break;
        }
    }

    /**
     * Always sends a cancelable request.
     */
    public void loadKnowPoint(String courseid, String module, String kpid) {
        loadKnowPointDetail(courseid, module, kpid, true);
    }

    public void loadKnowPointDetail(String courseid, String module, String kpid, boolean cancelable) {
        // module and knowPointId are updated before the request goes out, so the timer tasks and
        // downloads use the new point even before its detail arrives.
        this.module = module;
        this.knowPointId = kpid;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("kpid", kpid);
        params.put("courseid", courseid);
        params.put("market", App.market);
        // The player's current definition is part of the request, which is why a definition change
        // reloads the detail.
        params.put("definition", videoView.getDefinition());
        params.put("module", module);
        params.put("from", "androidapp");

        String url = App.baseUrl + "/knowPoint/getdetail";
        // The result comes back to onJsonResponse or onError under action 776.
        sendRequest(url, "【章节课】获取考点详情", params, 776, cancelable, true);
    }

    /**
     * Shows loading and requests the chapter list; the result comes back under action 25139.
     */
    public void loadClassList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("courseid", courseId);
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        showLoading(false);
        String method = App.baseUrl + "/knowPoint/getlist";
        sendRequest(method, "【章节课】获取章节考点列表", params, 25139, false, true);
    }

    @Override
    protected void onJsonResponse(JSONObject reponse, int action) {
        switch (action) {
            case 25139:
                // A parsed list is sent to the pager through the handler message with the same
                // code.
                classList = new Gson().fromJson(reponse.toString(), ClassListBaen.class);
                if (classList != null) {
                    handler.sendEmptyMessage(25139);
                } else {
                    showToast(R.string.unknown_error);
                }
                break;
            case 776:
                int errocode = reponse.optInt("errcode");
                // Error code 40036 in a normal response shows the server's message, and nothing is
                // played.
                if (errocode == 40036) {
                    showMessage(reponse.optString("errmsg"));
                } else {
                    handoutBean = new Gson().fromJson(reponse.toString(), HandoutBean.class);
                    if (handoutBean != null) {
                        // The prefix is taken again on each response, so it follows the current
                        // course.
                        titlePrefix = App.getInstance().currentCourse != null ? App.getInstance().currentCourse.getTitle() : "";
                        knowPointName = handoutBean.getName();
                        // lastposition is in seconds and is truncated before it is scaled. For
                        // example, "75.5" becomes 75, then 75000 ms, where playback resumes.
                        videoView.setCover(handoutBean.getCover()).prepare()
                                .play(handoutBean.getVideocode(), knowPointName, Double.valueOf(handoutBean.getLastposition()).longValue() * 1000L);
                        videoView.setChannelNumber(knowPointId);
                        // A point the server marks as evaluated suppresses the evaluate dialog on
                        // Back.
                        if ("1".equals(handoutBean.getIsEvaluation())) {
                            evaluated = true;
                        }

                        // The first response creates the adapter on page 0; later responses
                        // rebuild the fragments, so both pages pick up the new point and handout.
                        if (pagerAdapter == null) {
                            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setCurrentItem(0);
                        } else pagerAdapter.refreshFragments();

                        // After an auto-advance this highlights the new point in the list
                        // fragment. switchingPoint is not cleared here.
                        if (switchingPoint) {
                            ((NationalIntensiveFragment) pageFragments.get(0)).listAdapter.setCurrentKpid(knowPointId);
                        }
                    } else {
                        showToast(R.string.unknown_error);
                    }
                }
                break;
            default:
                super.onJsonResponse(reponse, action);
        }
    }

    @Override
    protected void onError(int action, int what, String msg) {
        // Only list and detail failures are handled here. 10003 offers to sign the agreement and
        // 40036 offers a purchase; either "Back" button finishes the screen.
        if (action == 776 || action == 25139) {
            if (what == 10003) { //还未签订协议
                showChoiceDialog(null, "您还未签署相关协议，\n请签署后再来学习。",
                        "去签署", (which, v) -> onSignClick(which, v),
                        "返 回", (which, v) -> onFinishClick(which, v), true);
            } else if (what == 40036) {//未购买
                showChoiceDialog(null, "您尚未购买，无法学习本视频内容", "去购买",
                        (which, view) -> onBuyClick(which, view),
                        "返 回", (which, view) -> onCloseClick(which, view), true);
            } else super.onError(action, what, msg);
        } else super.onError(action, what, msg);
    }

    private void onSignClick(int which, View v) {
        // Opens the agreement screen for this course without finishing this one.
        context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                .putExtra("courseId", courseId).putExtra("from", false));
    }

    private void onFinishClick(int which, View v) {
        finish();
    }

    private void onBuyClick(int which, View v) {
        // Home-video entries go to package selection with the member system, course and module;
        // all other entries go to the VIP course list.
        if (isHomeVideo) {
            Intent intent = new Intent(this, SelectServicesActivity.class);
            intent.putExtra("memberSystemid", memberSystemId);
            intent.putExtra("upcoursetag", 1);//从首页视频入口进入选套餐页
            intent.putExtra("IsIL_Transfer", true);
            intent.putExtra("courseId", courseId);
            intent.putExtra("module", module);
            startActivity(intent);
        } else {
            context.startActivity(new Intent(context, VIPCoursesActivity.class));
        }
    }

    private void onCloseClick(int which, View v) {
        finish();
    }


    @Override
    protected void handleMessage(Message msg) {
        // 25139 builds or refreshes the pager. It is sent both by loadCourseData and by a parsed
        // list response.
        switch (msg.what) {
            case 25139:
                if (pagerAdapter == null) {
                    pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0);
                } else pagerAdapter.refreshFragments();

                if (switchingPoint) {
                    ((NationalIntensiveFragment) pageFragments.get(0)).listAdapter.setCurrentKpid(knowPointId);
                }
                break;
            case 2:
                // Progress is saved only while playing, with a known point and a positive
                // position. For example, 125400 ms is sent as "125".
                lastPosition = videoView.getCurrentPosition();
                if (!TextUtils.isEmpty(knowPointId) && lastPosition > 0 && isPlaying) {
                    // 记录进度
                    progressRecorder.record(knowPointId, String.valueOf(lastPosition / 1000), module, titlePrefix, courseId);
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }

    /**
     * Runs outside handleMessage and only posts message 2, so the player is read in handleMessage
     * rather than in the task.
     */
    private TimerTask positionTask = new TimerTask() {
        @Override
        public void run() {
            handler.obtainMessage(2).sendToTarget();
        }
    };


    /**
     * Reads knowPointId and isPlaying straight from the fields, with no handler hop.
     */
    private TimerTask presenterTask = new TimerTask() {
        @Override
        public void run() {
            // 播放时上报
            if (!TextUtils.isEmpty(knowPointId) && isPlaying) {
                recordPresenter.report(knowPointId, module);
            }
        }
    };

    /**
     * Set by the player's callback and cleared when a video ends; the delayed advance checks it.
     */
    private boolean skipPending = false;

    /**
     * Finds the current point in the three-level list and moves one leaf forward, wrapping at each
     * level. Example: in the last leaf of 3 in section 1 of 2 in chapter 0, tPos goes 3→0, sPos
     * goes 2→0 and mPos goes to 1. Past the final chapter it wraps to chapter 0.
     */
    public void playNextVideo() {
        int mPos = 0, sPos = 0, tPos = 0;
        // There is no break, so the last match wins. If the point is not found, the position stays
        // at 0/0/0 and the next video is leaf 1 of the first section, or the first leaf of the
        // next section when that section has one leaf.
        for (int m = 0; m < classList.getFst().size(); m++) {
            for (int s = 0; s < classList.getFst().get(m).getSnd().size(); s++) {
                for (int t = 0; t < classList.getFst().get(m).getSnd().get(s).getTrd().size(); t++) {
                    if (TextUtils.equals(classList.getFst().get(m).getSnd().get(s).getTrd().get(t).getId(), knowPointId)) {
                        mPos = m;
                        sPos = s;
                        tPos = t;
                    }
                }
            }
        }
        int mCount = classList.getFst().size();
        int sCount = classList.getFst().get(mPos).getSnd().size();
        int tCount = classList.getFst().get(mPos).getSnd().get(sPos).getTrd().size();
        tPos++;
        if (tPos >= tCount) {
            tPos = 0;
            sPos++;
            if (sPos >= sCount) {
                sPos = 0;
                mPos++;
                if (mPos >= mCount) {
                    mPos = 0;
                }
            }
        }
        ClassListBaen.FstBean.SndBean.TrdBean nextVideo = classList.getFst().get(mPos).getSnd().get(sPos).getTrd().get(tPos);

        String playNext = null;
        if1:
        if ("1".equals(nextVideo.getIsbuy())) {
            switchingPoint = true;
            loadKnowPoint(courseId, module, nextVideo.getId());
            classType = 1;
            videoView.setPurchased(true);
            playNext = nextVideo.getId();
        } else {
            videoView.setPurchased(false);
            if (nextVideo.getIsfree() == 1) {
                switchingPoint = true;
                loadKnowPoint(courseId, module, nextVideo.getId());
                classType = 1;
                playNext = nextVideo.getId();
            } else {
                long now = System.currentTimeMillis();
                // With switchIntervalMs at 4000, a switch at 10000 ms blocks further switches to
                // non-free, unbought points until after 14000 ms. The first one always passes
                // because lastSwitchTime starts at 0.
                if (now - lastSwitchTime > switchIntervalMs) {
                    lastSwitchTime = now;
                    switchingPoint = true;
                    loadKnowPoint(courseId, module, nextVideo.getId());
                    classType = 1;
                    playNext = nextVideo.getId();
                } else break if1;
            }
        }

        // This also runs after the labelled break, and then it stores a null point ID.
        PrefsHelper.PrefsEditor editor = prefs.edit();
        editor.putString("kpid_gjjcjj_lastPlay", playNext).putString("courseid_gjjcjj", courseId);
        editor.apply();
    }

    /**
     * 最近一次切换的时间戳
     */
    private long lastSwitchTime = 0;
    /**
     * 两个切针点之间的最小间隔
     */
    private long switchIntervalMs = 4 * 1000;

    /**
     * Serves the two fixed fragments from pageFragments and can rebuild them in place for a new
     * point.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            if (position == 0) {
                bundle.putString("ClassListBaen", new Gson().toJson(classList));
                bundle.putString("courseId", courseId);
                bundle.putString("kpid", knowPointId);
                bundle.putString("module", module);
                bundle.putBoolean("isUpDataSet", true);
                bundle.putInt("tag", 1);
            } else {
                if (handoutBean != null && handoutBean.getName() != null
                        && handoutBean.getLecturenotes() != null) {
                    bundle.putInt("isClass", classType);
                    bundle.putInt("tag", 1);
                    bundle.putString("kpid", knowPointId);
                    bundle.putString("title", handoutBean.getName());
                    bundle.putString("kejianurl", handoutBean.getLecturenotes());
                }
            }
            // The cached instance is returned with the new arguments, so its contents depend on
            // the state at the time the pager asks for it.
            pageFragments.get(position).setArguments(bundle);
            return pageFragments.get(position);
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }

        /**
         * Removes every fragment the manager holds and creates new ones, so getItem runs again
         * with the current list and handout.
         */
        public void refreshFragments() {
            List<Fragment> fragments = fragmentManager.getFragments();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                ft.remove(fragment);
            }
            ft.commit();
            // The removals run now, so the manager no longer has the old fragments under their
            // page tags; otherwise the pager would reattach them instead of calling getItem.
            fragmentManager.executePendingTransactions();
            pageFragments.clear();
            pageFragments.add(new NationalIntensiveFragment());
            pageFragments.add(new HandOutFragment());
            pagerAdapter.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

}
