/*
 * Runs a question paper screen: one fragment per question in a ViewPager, a running elapsed-time
 * clock with an idle timeout, answer saving as the user leaves a page, collecting,
 * error-correction feedback, an answer card and handing in the paper. The paper comes from
 * App.getInstance().currentPaper, and the study mode (practice, exam or analysis) comes from the
 * "isAnalysisMode" extra; analysis mode skips the timing and saving. Each network call goes out
 * through postRequest with an integer action id, and the onRequest* callbacks decode that id to
 * tell which question or feature replied. Replies for collect and hand-in reach the UI through the
 * handler's message codes 1 to 3, and a successful hand-in opens ReportActNew.
 */
package com.prisavan.question;

import adapter.ExamGridAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import adapter.CoursePagerAdapter;
import adapter.QuestionGridAdapter;

import settings.AppSettings;

import util.KeyboardUtils;
import util.ListUtils;
import util.LiveSessionTracker;
import util.LivePoller;
import util.LogUtil;
import util.LoginGuard;
import util.PrefsHelper;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.QuestionNew;
import com.prisavan.bean.SelectCourseGridData;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Serves as the click listener for the toolbar buttons, the correction dialog's eight checkboxes
 * and its commit button, all dispatched by view id in onClick.
 */
public class QuestionAct extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so the mode chosen by setStudyMode is readable by other classes as
     * QuestionAct.studyMode and stays in place until the next instance calls setStudyMode during
     * onCreate.
     */
    public static StudyMode studyMode = StudyMode.EnumStudyMode_Practice;
    /**
     * 键盘缩回的界面
     */
    private View rootView;
    /**
     * Last ViewPager scroll state seen by onPageScrollStateChanged, kept so that a change from
     * dragging to idle can be detected.
     */
    private int scrollState = 0;
    public FragmentManager fragmentManager;
    public ViewPager viewPager;
    public ArrayList<Fragment> fragments;
    /**
     * Index into paper.getQuestionList() of the page on screen, which is also the fragment index.
     * onPageSelected changes it only after the outgoing page's answer is saved, so saving and
     * timing code still refers to the page being left.
     */
    public int currentIndex = 0;
    /**
     * //试卷
     */
    public TestPaperNew paper;
    /**
     * 用于显示模块名字
     */
    private TextView moduleTitle;
    /**
     * Title-bar collect toggle; updateCollectState sets its checked state from the collect state
     * of the current question, or of its first sub-question.
     */
    private CheckBox collectCheckBox;
    /**
     * Shows wasteTime formatted by formatTime and is redrawn by handler message 0 on each tick.
     */
    private TextView timeLabel;
    private ImageView timerImage;
    /**
     * 设置界面
     */
    private ImageView settingButton;
    /**
     * 提交答案
     */
    private TextView commitAnswerView;
    /**
     * 纠错
     */
    private Dialog errorCorrectionDialog;
    /**
     * 纠错栏目
     */
    private CheckBox checkOne, checkTwo, checkThree, checkFour, checkFive, checkSix, checkSeven, checkEight;
    /**
     * 纠错提交按钮
     */
    private Button commitButton;
    /**
     * 纠错  主观题输入框
     */
    private EditText subjectiveAnswerEdit;
    /**
     * 纠错  输入框字数显示
     */
    private TextView lengthCountText;
    /**
     * 纠错had checked item
     */
    private String selectedType;

    /**
     * Label of the checked range box in the correction dialog, or "" when none is checked;
     * submitCorrection sends it as "range".
     */
    private String selectedRange;

    /**
     * All three must be true before the commit click calls submitCorrection, and before the commit
     * button gets its active background.
     */
    private boolean typeChecked, rangeChecked, descriptionFilled;

    /**
     * Latest text of the correction description, updated on every edit and sent as "content".
     */
    private String descriptionContent;

    /**
     * When the extra is missing or empty, initIntentData falls back to the id of
     * App.getInstance().currentCourse.
     */
    public String courseId;
    public String unitId;
    /**
     * Sent as "type" with most requests; initViews parses it with Integer.parseInt, so it must be
     * a numeric string by then.
     */
    public String learnType;
    public String studyType;
    private String typeTitle;
    private String kpId;
    private String analysisMode;
    /**
     * Read from the intent extras only to be passed on unchanged to ReportActNew after hand-in.
     */
    private String zqId, zqTimer, zqLevel, zqQuestionNum, zqTitle, zqType;
    /**
     * Never null, because an absent "isGone" extra becomes "". The value "gone" resets wasteTime
     * to 0 and opens question 0.
     */
    public String isGone;
    /**
     * 做题用时
     */
    public long wasteTime = 0L;
    /**
     * 每道题目答题剩余时间
     */
    public long reserveTime = 0L;
    public long reserveTimeSecond = 0L;

    //显示上次做题的题目段位
    public int lastQuestionId = -1;

    /**
     * 超时时间，以毫秒为单位
     */
    private int timeoutMillis = 601000;
    /**
     * 最后一次做题时间
     */
    private long lastAnswerTime = 0;
    /**
     * 正确数量
     */
    private int rightCount = 0;
    /**
     * 错误数量
     */
    private int wrongCount = 0;
    /**
     * 错题移除列表
     */
    private ArrayList<String> wrongQuestionIds = new ArrayList<>();
    /**
     * Loaded from AppSettings in initIntentData and written back whenever the switch in the
     * settings dialog changes.
     */
    public boolean isSwitchOn = true;
    /**
     * True while the clock and the idle timeout are running. pauseTimers clears it, resumeTimers
     * sets it, and updateTimers posts or removes both runnables to match.
     */
    public boolean isTiming = true;
    /**
     * 提交成功
     */
    public boolean isPaperSubmitted = true;
    /**
     * 是否到了规定时间答题
     */
    public boolean isTimeUp = false;

    /**
     * 答题卡展示的界面
     */
    private Dialog answerCardDialog;
    private QuestionGridAdapter gridAdapter;
    /**
     * 已经做过的题目
     */
    private HashMap<String, Boolean> answerMap;
    /**
     * Session tracker that is paused and resumed together with the local clock.
     */
    private LiveSessionTracker paperTimer;
    /**
     * Runs uploadTask. onResume and onPause start and stop it, and onDestroy stops it for good.
     */
    private LivePoller uploadScheduler;
    /**
     * Created once by showTimeDialog and reused afterwards; its show and dismiss listeners pause
     * and resume the timers.
     */
    private ElapsedDialog elapsedDialog;

    /**
     * Reports which question is on screen: the paper id, the question id, its knowledge point and
     * the unit. Nothing is posted while no paper is set or while the question's details have not
     * loaded.
     */
    private TimerTask uploadTask = new TimerTask() {
        @Override
        public void run() {
            if (paper == null) {
                return;
            }
            String type = learnType;
            QuestionNew question = paper.getQuestionList().get(currentIndex);

            if (!question.isHasLoadDetail()) {
                return;
            }
            // For a question with sub-questions, the sub-question picked by getCurSubQuestionIndex
            // is reported instead of the parent.
            if (question.getSubquestionList().size() > 0) {
                question = question.getSubquestionList().get(question.getCurSubQuestionIndex());
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("paperid", paper.getPaperid());
            params.put("questionid", question.getQid());
            params.put("knowpointid", question.getKnowcontent());
            params.put("unitid", unitId);
            uploadScheduler.setCourseId(courseId);
            uploadScheduler.upload(params, type);
        }
    };

    /**
     * Bound to the looper of the thread that constructs the activity, so every runnable and
     * message posted to it runs on that thread, where views can be updated.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 0 is sent by tickTask once a second to redraw the clock.
                case 0:
                    timeLabel.setText(formatTime(wasteTime));
                    break;
                // Message 1 means a collect request succeeded; obj holds the question index
                // decoded from action id 200000 + index. The stored state is flipped on the first
                // sub-question when there are any, because that is the one updateCollectState
                // reads.
                case 1: {
                    int position = (Integer) msg.obj;
                    QuestionNew question = paper.getQuestionList().get(position);
                    if (question.getSubquestionList().size() > 0) {
                        question = question.getSubquestionList().get(0);
                    }
                    if (question.getCollectstate().equals("1")) {
                        question.setCollectstate("0");
                        LogUtil.log(tag, "用户取消收藏保存成功！  试题为第" + (position + 1) + "题");
                        CustomToast.makeText(context, "取消收藏成功", 1).show();
                    } else {
                        question.setCollectstate("1");
                        LogUtil.log(tag, "用户添加收藏保存成功！  试题为第" + (position + 1) + "题");
                        CustomToast.makeText(context, "收藏成功", 1).show();
                    }
                }
                break;
                // Message 2 means a collect request failed. The stored state is unchanged, so the
                // toast names the action that failed, and updateCollectState sets the checkbox
                // back, since the click had already toggled it.
                case 2: {
                    int position = (Integer) msg.obj;
                    QuestionNew question = paper.getQuestionList().get(position);
                    if (question.getSubquestionList().size() > 0) {
                        question = question.getSubquestionList().get(0);
                    }
                    if (question.getCollectstate().equals("1")) {
                        CustomToast.makeText(context, "第" + (position + 1) + "题取消收藏失败", 1).show();
                    } else {
                        CustomToast.makeText(context, "第" + (position + 1) + "题添加收藏失败", 1).show();
                    }
                    updateCollectState();
                }
                break;
                // Message 3 follows a successful hand-in (action 99). When isPaperSubmitted is
                // true the report screen opens with the paper id and every context extra; the
                // screen finishes in both cases.
                case 3:
                    if (isPaperSubmitted) {
                        paper.getStudyedSubjectQuestions();
                        Intent intent = new Intent(QuestionAct.this, ReportActNew.class);
                        intent.putExtra("reportPaperId", paper.getPaperid());
                        intent.putExtra("learnType", paper.getLearnType());
                        intent.putExtra("unitid", unitId);
                        intent.putExtra("typetitle", typeTitle);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("kpId", kpId);
                        intent.putExtra("isAnalysisMode", analysisMode);
                        intent.putExtra("zqId", zqId);
                        intent.putExtra("zqtimer", zqTimer);
                        intent.putExtra("zqlevel", zqLevel);
                        intent.putExtra("zqquestionNum", zqQuestionNum);
                        intent.putExtra("zqtitle", zqTitle);
                        intent.putExtra("zqtype", zqType);
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Adds one second to wasteTime and reposts itself after 1000 ms, so it keeps ticking until
     * updateTimers or onDestroy removes it from the handler.
     */
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            ++wasteTime;

            handler.sendEmptyMessage(0);

            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Fires when no touch has arrived for timeoutMillis, which is 601000 ms (ten minutes and one
     * second). It marks time up, shows the elapsed-time dialog and pauses the timers. isTimeUp
     * stays true, which blocks resumeTimers, until the dialog is dismissed.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            isTimeUp = true;
            showTimeDialog();
            setTimerPaused(true);
        }
    };

    /**
     * Formats a count of seconds as MM:SS below an hour and as HH:MM:SS from an hour upward. For
     * example, 125 gives 02:05. For 3725 the hour is 1, the minute is 62 % 60 = 2 and the second
     * is 3725 - 3600 - 120 = 5, giving 01:02:05.
     */
    private String formatTime(long seconds) {
        int second = (int) seconds;
        // Zero and negative counts both display as 00:00.
        if (second <= 0) {
            return "00:00";
        }
        // second / 60 < 60 holds for anything below 3600 seconds, which takes the
        // minutes-and-seconds form.
        if (second / 60 < 60) {
            int minute = second / 60;
            second = second % 60;
            return padTwoDigits(minute) + ":" + padTwoDigits(second);
        }

        int hour = second / 60 / 60;
        // 100 hours or more (360000 seconds and up) is clamped to the largest value the format can
        // show.
        if (hour > 99) {
            return "99:59:59";
        }

        int minute = second / 60 % 60;
        second = second - 3600 * hour - 60 * minute;

        return padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
    }

    /**
     * Zero-pads 0 to 9 to two characters; other values are returned unchanged, for example 7
     * becomes "07" and 42 stays "42".
     */
    private String padTwoDigits(int timeNum) {
        if (timeNum >= 0 && timeNum < 10) {
            return "0" + Integer.toString(timeNum);
        } else {
            return "" + timeNum;
        }
    }

    /**
     * Ties the idle timeout to touches. Every event other than up cancels the pending timeoutTask,
     * and up reposts it for another timeoutMillis. Analysis mode skips all of this, so no timeout
     * runs there, and the event is always passed on to super for normal view dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (studyMode == StudyMode.EnumStudyMode_Analysis) {
                    break;
                }
                handler.removeCallbacks(timeoutTask);
                break;

            case MotionEvent.ACTION_UP:
                if (studyMode == StudyMode.EnumStudyMode_Analysis) {
                    break;
                }
                handler.removeCallbacks(timeoutTask);

                // If the elapsed-time dialog is showing, this touch dismisses it and resumes
                // timing. Resuming already posts a new timeoutTask through updateTimers, so
                // prevent stops a second one from being posted here.
                boolean prevent = false;
                if (elapsedDialog != null && elapsedDialog.isShowing()) {
                    isTimeUp = false;
                    elapsedDialog.dismiss();

                    setTimerPaused(false);

                    prevent = true;
                }

                if (!prevent) {
                    handler.postDelayed(timeoutTask, timeoutMillis);
                }
                break;

            default:
                if (studyMode == StudyMode.EnumStudyMode_Analysis) {
                    break;
                }
                handler.removeCallbacks(timeoutTask);
                break;

        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * The order matters here. setContentView comes first because setStudyMode, called inside
     * initIntentData, looks up views. Paper, mode and learnType must be set before initViews
     * builds the pages and picks the start page. The session tracker starts last, once learnType
     * and courseId are known.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnew);
        rootView = findViewById(R.id.activity_question_layout);

        initIntentData();
        restoreAnswerMap();

        initViews();
        startPaperTimer();
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
    }

    /**
     * Creates the session tracker for this learn type and course and activates it; pauseTimers and
     * resumeTimers later pause and resume it.
     */
    private void startPaperTimer() {
        paperTimer = new LiveSessionTracker(this, learnType, courseId);
        paperTimer.setActive(true);
    }

    //更新计时器
    private void updateTimers() {
        // On resume, the tick is posted one second out together with a fresh idle timeout, and
        // lastAnswerTime restarts so per-question time counts from now.
        if (isTiming) {
            handler.postDelayed(tickTask, 1000);
            handler.postDelayed(timeoutTask, timeoutMillis);
            lastAnswerTime = System.currentTimeMillis();
        } else {
            handler.removeCallbacks(tickTask);
            handler.removeCallbacks(timeoutTask);
            recordWasteTime(false);
            lastAnswerTime = 0;
        }
    }

    //显示时间弹窗
    private void showTimeDialog() {
        // The dialog is built lazily once. Its show listener pauses the timers, and its dismiss
        // listener clears isTimeUp before resuming, because resumeTimers does nothing while
        // isTimeUp is set.
        if (elapsedDialog == null) {
            elapsedDialog = new ElapsedDialog(context);
            elapsedDialog.setTime(formatTime(wasteTime));
            elapsedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isTimeUp = false;
                    resumeTimers();
                }
            });
            elapsedDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    pauseTimers();
                }
            });
        }
        // Works as a toggle: a call while the dialog is showing, or while timing is stopped,
        // dismisses it. Otherwise the dialog shows the current elapsed time.
        if (!isTiming || elapsedDialog.isShowing()) {
            elapsedDialog.dismiss();
        } else {
            elapsedDialog.setTime(formatTime(wasteTime));
            elapsedDialog.show();
        }
    }

    /**
     * 初始化参数
     */
    private void initIntentData() {
        // Reads every launch parameter and sets up shared state before any view is built.
        isSwitchOn = AppSettings.getInstance().isSwitchOn(this);
        Intent intent = getIntent();
        fragmentManager = getSupportFragmentManager();
        // The paper comes from shared app state rather than from the intent, and it may be null.
        paper = App.getInstance().currentPaper;
        //防止为null
        courseId = intent.getStringExtra("courseId");
        if (intent.getStringExtra("courseId") == null || intent.getStringExtra("courseId").equals("")) {
            courseId = App.getInstance().currentCourse.getId();
        }
        learnType = intent.getStringExtra("learnType");
        studyType = intent.getStringExtra("studytype");
        typeTitle = intent.getStringExtra("typetitle");
        kpId = intent.getStringExtra("kpId");
        unitId = intent.getStringExtra("unitid");
        zqTimer = intent.getStringExtra("zqtimer");
        zqTitle = intent.getStringExtra("zqtitle");
        zqQuestionNum = intent.getStringExtra("zqquestionNum");
        zqType = intent.getStringExtra("zqtype");
        zqLevel = intent.getStringExtra("zqlevel");
        zqId = intent.getStringExtra("zqId");
        isGone = intent.getStringExtra("isGone") == null ? "" : intent.getStringExtra("isGone");
        // Stores this launch's learnType on the paper; the report intent reads it back through
        // paper.getLearnType().
        if (null != paper) {
            paper.setLearnType(learnType);
        }
        analysisMode = intent.getStringExtra("isAnalysisMode");
        String unitInfo = paper != null ? paper.getUnitname() + paper.getCoursename() : "";

        // Saves the current study location before the mode is applied. unitInfo is the unit name
        // followed by the course name, or "" when there is no paper.
        AppSettings.getInstance().saveLearnInfo(this, courseId, unitId, String.valueOf(learnType), typeTitle, kpId, analysisMode, unitInfo);
        // The "isAnalysisMode" extra must be present, because switching on a null String throws
        // NullPointerException. "3" and any unrecognised value both select exam mode.
        setStudyMode(analysisMode);

        // Elapsed time continues from the paper's saved wastetime, parsed as a long, unless the
        // launch asked to start over with "gone".
        if (paper != null) {
            if ("gone".equals(isGone)) {
                wasteTime = 0;
            } else {
                wasteTime = Long.valueOf(paper.getWastetime());
            }
        }

        // The poller is given uploadTask here, but it starts only when onResume sets it running.
        uploadScheduler = new LivePoller(context);
        uploadScheduler.setTask(uploadTask);
    }

    /**
     * 恢复答案
     */
    private void restoreAnswerMap() {
        // Copies the answer records held on App so the counts carry on. wrongCount is derived: for
        // example, 8 records with App.rightCount 5 give wrongCount 3. With no records, answerMap
        // stays null and saveAnswer creates it on the first save.
        if (App.answerRecords.size() > 0) {
            answerMap = new HashMap<String, Boolean>();
            answerMap.putAll(App.answerRecords);
            rightCount = App.rightCount;
            wrongCount = answerMap.size() - rightCount;
        }
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // Builds one QuestionFragmentNew per question in list order, so a page index and a
        // question index are the same number throughout the class.
        viewPager = (ViewPager) findViewById(R.id.view_pager_question);
        int count = 0;
        if (paper != null) {
            count = paper.getQuestionList().size();
        }
        fragments = new ArrayList<Fragment>();
        // Without a paper, or with an empty list, the pager gets an adapter with no pages.
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                QuestionFragmentNew frag = QuestionFragmentNew.newInstance(i);
                frag.setQuestion(paper.getQuestionList().get(i));
                fragments.add(frag);
            }
        }
        CoursePagerAdapter adapter = new CoursePagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(adapter);
        // 设置试题的滑动状态
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int currentPage, float v, int i1) {

            }

            // Here currentIndex still holds the page being left, so its answer is saved and its
            // time recorded before currentIndex moves. Outside analysis mode, an answered question
            // is saved. The interval then restarts for the new page, or lastAnswerTime is started
            // if it was 0.
            @Override
            public void onPageSelected(int currentPage) {
                KeyboardUtils.hide(context);
                if (studyMode != StudyMode.EnumStudyMode_Analysis) {
                    if (!TextUtils.isEmpty(paper.getQuestionList().get(currentIndex).getUseranswer())) {
                        recordWasteTime(true);
                        saveAnswer();
                    }
                }
                if (lastAnswerTime != 0) {
                    recordWasteTime(true);
                } else {
                    lastAnswerTime = System.currentTimeMillis();
                }
                currentIndex = currentPage;
                //收藏
                updateCollectState();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 停止状态——0，拖动状态——1，滚动状态——2
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // A drag that ends idle on the last page means the user tried to swipe past
                    // the end. That saves the current answer and opens the answer card, or in
                    // practice mode hands the paper in, which opens the report.
                    if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                        // 已经到头
                        if ((paper.getQuestionList().size() - 1) == currentIndex) {
                            // Repeats the save-and-time steps of onPageSelected, because no page
                            // change happens at the end and nothing else would save the last
                            // answer before the card opens.
                            KeyboardUtils.hide(context);
                            if (studyMode != StudyMode.EnumStudyMode_Analysis) {
                                if (!TextUtils.isEmpty(paper.getQuestionList().get(currentIndex).getUseranswer())) {
                                    recordWasteTime(true);
                                    saveAnswer();
                                }
                            }
                            if (lastAnswerTime != 0) {
                                recordWasteTime(true);
                            } else {
                                lastAnswerTime = System.currentTimeMillis();
                            }
                            // Passing false means practice mode hands the paper in through
                            // checkAndSubmit instead of showing the card.
                            showAnswerCard(false);
                        }
                    }
                }
                // Recorded after the check, so the next callback compares against the state that
                // came before it.
                scrollState = state;
            }
        });
        moduleTitle = (TextView) findViewById(R.id.moduleTitle);
        moduleTitle.setText(typeTitle);
        collectCheckBox = (CheckBox) findViewById(R.id.title_collect_btn);

        timeLabel = (TextView) findViewById(R.id.lbl_time);
        timerImage = (ImageView) findViewById(R.id.id_timer_image);

        settingButton = (ImageView) findViewById(R.id.id_set);
        settingButton.setOnClickListener(this);
        commitAnswerView = (TextView) findViewById(R.id.id_commit_answer);
        commitAnswerView.setOnClickListener(this);
        LinearLayout timerLayout = (LinearLayout) findViewById(R.id.id_rl_three);
        timerLayout.setOnClickListener(this);

        // These learnType codes label the button 交卷; every other code labels it 提交.
        if (Integer.parseInt(learnType) == 294 || Integer.parseInt(learnType) == 11 || Integer.parseInt(learnType) == 5 || Integer.parseInt(learnType) == 154 || Integer.parseInt(learnType) == 333) {
            commitAnswerView.setText("交卷");
        } else {
            commitAnswerView.setText("提交");
        }
        // Only exam mode shows the commit button; analysis mode also hides the timer area.
        if (studyMode == StudyMode.EnumStudyMode_Analysis) {
            timerLayout.setVisibility(View.GONE);
            commitAnswerView.setVisibility(View.GONE);
        } else if (studyMode == StudyMode.EnumStudyMode_Exam) {
            commitAnswerView.setVisibility(View.VISIBLE);
        } else {
            commitAnswerView.setVisibility(View.GONE);
        }

        findViewById(R.id.title_bar_back).setOnClickListener(this);
        findViewById(R.id.id_error_correction).setOnClickListener(this);
        findViewById(R.id.id_answer_card).setOnClickListener(this);
        collectCheckBox.setOnClickListener(this);
        if (paper != null) {
            //读取试卷上次做过的题号
            int lastq = paper.getLastqid();
            // A saved last question strictly between 0 and the page count is used as it is. A
            // value of 0, or one out of range, falls through to scanning the answers.
            if (lastq > 0 && lastq < fragments.size()) {
                lastQuestionId = lastq;
            } else {
                if (paper.getQuestionList() != null) {
                    if (paper.getQuestionList().size() > 0) {
                        String useranswer = paper.getQuestionList().get(0).isRight();
                        // If the first question is unanswered (isRight "0"), the paper starts at
                        // 0. Otherwise the scan finds the first question, or sub-question of a
                        // struct-2 question, still at "0" and points at the one before it. For
                        // example, isRight values 1, 2, 0 give lastQuestionId 1. If no question is
                        // at "0", the last iteration sets it to size - 2.
                        if (!"0".equals(useranswer)) {
                            loop:
                            for (int i = 0; i < paper.getQuestionList().size(); i++) {
                                if (paper.getQuestionList().get(i).getStruct() == 2) {
                                    boolean b = true;
                                    for (int j = 0; j < paper.getQuestionList().get(i).getSubquestionList().size(); j++) {
                                        useranswer = paper.getQuestionList().get(i).getSubquestionList().get(j).isRight();
                                        if ("0".equals(useranswer)) {
                                            lastQuestionId = i - 1;
                                            b = false;
                                            break;
                                        }
                                    }
                                    if (!b) {
                                        break loop;
                                    }
                                } else {
                                    useranswer = paper.getQuestionList().get(i).isRight();
                                    if ("0".equals(useranswer)) {
                                        lastQuestionId = i - 1;
                                        break loop;
                                    }
                                }
                                if (i == paper.getQuestionList().size() - 1) {
                                    lastQuestionId = i - 1;
                                }
                            }
                        } else {
                            lastQuestionId = 0;
                        }


                    }
                }
            }
        }

        // Analysis mode opens the question named by the intent extras, and learnType "133" opens
        // the first question. Other cases open lastQuestionId when it is a valid page; otherwise
        // the pager stays on page 0.
        if (studyMode == StudyMode.EnumStudyMode_Analysis) {
            timerLayout.setVisibility(View.GONE);
            jumpToQuestion(getIntent());
        } else if (learnType.equals("133")) {
            //学习位置永远为第一题
            viewPager.setCurrentItem(0);
        } else {
            if (lastQuestionId >= 0 && lastQuestionId < fragments.size()) {
                viewPager.setCurrentItem(lastQuestionId);
            }
        }
        //  实例化SharedPreferences对象：封装了保存的数据，并获取相应的值
        PrefsHelper helper = new PrefsHelper(context, null, 0);
        //  首先从SharedPreferences中获取showGuide的值，如果不存在，则返回默认值true
        boolean isRegist = helper.getBoolean("showGuide", true);
        if (isRegist) {
            //  需要引导时弹出引导对话框，并把showGuide设置为false
            GuideDialog dialog = new GuideDialog(this);
            dialog.show();
            PrefsHelper.Editor editor = helper.edit();
            editor.putBoolean("showGuide", false);
            editor.apply();
        }
        //跳到第一题
        if ("gone".equals(isGone)) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * @Desc 初始化设置studyMode的值
     */
    public void setStudyMode(String analysisMode) {
        // Analysis mode hides the id_rl_two block and practice mode shows it; exam mode leaves it
        // as the layout defines it.
        switch (analysisMode) {
            case "1":
                studyMode = StudyMode.EnumStudyMode_Analysis;
                RelativeLayout one = (RelativeLayout) findViewById(R.id.id_rl_two);
                one.setVisibility(View.GONE);
                break;
            case "2":
                studyMode = StudyMode.EnumStudyMode_Practice;
                RelativeLayout two = (RelativeLayout) findViewById(R.id.id_rl_two);
                two.setVisibility(View.VISIBLE);
                break;
            case "3":
                studyMode = StudyMode.EnumStudyMode_Exam;
                break;
            default:
                studyMode = StudyMode.EnumStudyMode_Exam;
                break;
        }
    }

    //更新收藏状态
    public void updateCollectState() {
        // Reads the collect state from the first sub-question when there are any, which is where
        // handler message 1 flips it. A null state shows the box unchecked.
        QuestionNew question = paper.getQuestionList().get(currentIndex);
        if (question.getSubquestionList().size() > 0) {
            question = question.getSubquestionList().get(0);
        }
        if (question.getCollectstate() == null) {
            collectCheckBox.setChecked(false);
        } else {
            collectCheckBox.setChecked("1".equals(question.getCollectstate()));
        }
    }

    //收藏操作
    private void toggleCollect() {
        // A null stored state sends no request and only resyncs the checkbox. Otherwise the server
        // is asked to set the opposite of the stored state.
        QuestionNew question = null;
        try {
            question = paper.getQuestionList().get(currentIndex);
        } catch (Exception e) {

        }
        if (question.getSubquestionList().size() > 0) {
            question = question.getSubquestionList().get(0);
        }
        if (question.getCollectstate() == null) {
            updateCollectState();
        } else {
            requestCollect(!("1".equals(question.getCollectstate())));
        }
    }

    /**
     * No request is sent without a courseId. The action id 200000 + currentIndex lets the reply
     * handlers recover the question: for example, the fourth question (index 3) sends 200003,
     * which arrives as message obj 3.
     */
    private void requestCollect(boolean newCollectState) {
        if (courseId == null) {
            return;
        }
        QuestionNew question = paper.getQuestionList().get(currentIndex);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("courseid", courseId);
        params.put("unitid", unitId);
        params.put("qid", question.getQid());
        params.put("type", learnType);
        params.put("state", newCollectState ? "1" : "0");
        postRequest(App.baseUrl + "/study/collectQuestion",
                "【考点练习】收藏取消收藏试题", params, 200000 + currentIndex, false, false, "");
    }

    /**
     * 提交试卷数据，主要是用于学习记录接口
     */
    public void submitPaper(Boolean isPass) {
        // learnType "13" never hands in, and nothing is sent without a paper id. The reply arrives
        // as action 99, which on success posts message 3. isPaperSubmitted is set first so message
        // 3 can decide whether to open the report; each caller in this class passes true.
        if ("13".equals(learnType)) {
            return;
        }
        if (paper == null || paper.getPaperid() == null) {
            return;
        }
        isPaperSubmitted = isPass;
        HashMap<String, String> params = new HashMap<String, String>();
        // 当前用户uid
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("paperid", paper.getPaperid());
        // 试卷状态，1为完成状态，2为未完成状态
        if (isPass) {
            params.put("state", "1");
        } else {
            params.put("state", "2");
        }
        params.put("type", learnType);
        params.put("wastetime", String.valueOf(wasteTime));
        params.put("lastqid", String.valueOf(lastQuestionId));
        postRequest(App.baseUrl + "/study/handinpaper", "【考点练习】提交试卷", params, 99, "");
    }

    /**
     * 保存答案
     */
    public void saveAnswer() {
        // Records the current question's (or sub-question's) result in answerMap, keeps rightCount
        // and wrongCount in step, then posts the answer. lastQuestionId becomes the current page,
        // so hand-in reports where the user stopped.
        if (paper == null) {
            return;
        }
        lastQuestionId = currentIndex;
        QuestionNew question = paper.getQuestionList().get(currentIndex);
        int subQuestionIndex = question.getCurSubQuestionIndex();
        // For a composite question, the sub-question currently shown is saved, provided its index
        // is in range.
        if (question.getSubquestionList().size() > 0 && subQuestionIndex < question.getSubquestionList().size()) {
            question = question.getSubquestionList().get(subQuestionIndex);
        }
        // An answer text of "@" is neither counted nor posted.
        if (TextUtils.equals(question.getUserAnswerTxt(), "@")) {
            return;
        }
        // answerMap holds one entry per question id, and isRight "1" or "3" counts as right. A
        // first save raises one counter. A resave moves a count only when the result changed:
        // right then wrong gives rightCount -1 and wrongCount +1, while an unchanged result leaves
        // both counters alone.
        if (answerMap != null) {
            boolean contains = false;
            for (String qid : answerMap.keySet()) {
                if (qid.equals(question.getQid())) {
                    contains = true;
                    break;
                }
            }

            boolean isRight = ("1".equals(question.isRight()) || "3".equals(question.isRight()));
            if (!contains) {
                if (isRight) {
                    ++rightCount;
                } else {
                    ++wrongCount;
                }
                answerMap.put(question.getQid(), isRight);
            } else {
                if (answerMap.get(question.getQid())) {
                    if (!isRight) {
                        --rightCount;
                        ++wrongCount;

                        answerMap.put(question.getQid(), isRight);
                    }
                } else {
                    if (isRight) {
                        ++rightCount;
                        --wrongCount;

                        answerMap.put(question.getQid(), isRight);
                    }
                }
            }
        } else {
            // On the first save with no restored records, the map is created here and the result
            // counted.
            answerMap = new HashMap<String, Boolean>();
            boolean isRight = false;
            if ("1".equals(question.isRight()) || "3".equals(question.isRight())) {
                ++rightCount;
                isRight = true;
            } else {
                ++wrongCount;
            }
            answerMap.put(question.getQid(), isRight);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // 当前用户uid
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("paperid", paper.getPaperid());
        params.put("qid", question.getQid());
        params.put("courseid", courseId);
        // The per-question time comes from recordWasteTime, or "0" if none was recorded. An empty
        // answer text is sent as letter "A".
        params.put("wastetime", question.getQwastetime() == null ? "0" : question.getQwastetime());
        params.put("useranswer", question.getUseranswer());
        params.put("letter", TextUtils.isEmpty(question.getUserAnswerTxt()) ? "A" : question.getUserAnswerTxt());
        params.put("isright", question.isRight());
        params.put("totalwastetime", "" + wasteTime);
        params.put("kaoqi", paper.getKaoqi());
        params.put("type", learnType);
        params.put("unitid", unitId);
        params.put("suff", paper.getSuff());
        //用户最后一次做题的Id
        params.put("lastqid", String.valueOf(lastQuestionId));
        //正确数量
        params.put("rightnum", "" + rightCount);
        //错误数量
        params.put("wrongnum", "" + wrongCount);
        // The action id is 100000 + index * 100 + sub-question index. For example, the third
        // question's second sub-question gives 100201. The reply handlers split it back with / 100
        // and % 100, which works while the sub-question index stays under 100.
        postRequest(App.baseUrl + "/study/saveanswerinfo", "【考点练习】保存刷题答案", params, 100000 + currentIndex * 100 + subQuestionIndex, false, true, "");
    }

    /**
     * 清除失败数据
     */
    private void clearFailedAnswer(int position) {
        // Takes the action id minus 100000 and splits it: for example, 201 gives index 2 and
        // sub-question 1. That answer is cleared so the user has to answer it again, and the toast
        // counts from 1 (第3题的第2小题).
        int index = position / 100;
        int subIndex = position % 100;
        QuestionNew question = paper.getQuestionList().get(index);
        if (question.getSubquestionList().size() > 0) {
            question.getSubquestionList().get(subIndex).setUseranswer(null);
            CustomToast.makeText(context, "您第" + (index + 1) + "题的第" + (subIndex + 1) + "小题答案保存失败！请重做！", 1).show();
            LogUtil.log(tag, "用户答案保存失败！  答案试题为第" + (index + 1) + "题  第" + (subIndex + 1) + "小题");
        } else {
            question.setUseranswer(null);
            CustomToast.makeText(context, "您第" + (index + 1) + "题答案保存失败！请重做！", 1).show();
            LogUtil.log(tag, "用户答案保存失败！  答案试题为第" + (index + 1) + "题");
        }

    }

    /**
     * 做题时间保存
     */
    public void recordWasteTime(boolean resetSetAnswerStartTime) {
        // Adds the seconds since lastAnswerTime to the current question's or sub-question's
        // qwastetime string. Passing true restarts the interval from now. Passing false leaves it
        // running, and updateTimers then zeroes it.
        if (lastAnswerTime == 0) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastAnswerTime;
        if (resetSetAnswerStartTime) {
            lastAnswerTime = currentTime;
        }
        // A zero or negative interval changes nothing.
        if (timeInterval > 0) {
            if (paper == null || paper.getQuestionList() == null) {
                return;
            }
            if (currentIndex < paper.getQuestionList().size()) {
                QuestionNew question = paper.getQuestionList().get(currentIndex);
                int subQuestionIndex = question.getCurSubQuestionIndex();
                if (question.getSubquestionList().size() > 0 && subQuestionIndex < question.getSubquestionList().size()) {
                    question = question.getSubquestionList().get(subQuestionIndex);
                }
                // Converts milliseconds to whole seconds, dropping any fraction: 12500 ms becomes
                // 12. A stored "30" then becomes "42", while a stored value of 0 or less is
                // replaced by 12.
                int wastetime = (int) timeInterval / 1000;
                if (question.getQwastetime() == null) {
                    question.setQwastetime("" + wastetime);
                    LogUtil.log("mqz", "做题时间：问题" + (currentIndex + 1) + "  小题" + (subQuestionIndex + 1) + "  时间 " + wastetime + "秒");
                } else {
                    int currentCost = Integer.valueOf(question.getQwastetime());
                    if (currentCost > 0) {
                        question.setQwastetime("" + (wastetime + currentCost));
                        LogUtil.log("mqz", "做题时间：问题" + (currentIndex + 1) + "  小题" + (subQuestionIndex + 1) + "  时间 " + currentCost + "+" + wastetime + "秒");
                    } else {
                        question.setQwastetime("" + wastetime);
                        LogUtil.log("mqz", "做题时间：问题" + (currentIndex + 1) + "  小题" + (subQuestionIndex + 1) + "  时间 " + wastetime + "秒");
                    }
                }
            }
        }
    }

    /**
     * Correction and collect both need a real login. A trial session (App.isTryLogin) goes to
     * LoginGuard instead, and the collect box is unchecked again because the click already toggled
     * it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_back:
                KeyboardUtils.hide(context);
                onBackPressed();
                break;
            case R.id.id_error_correction:
                if (App.isTryLogin) {
                    LoginGuard.check(context);
                } else {
                    // Timing pauses while the correction dialog is open; the dialog's dismiss
                    // listener resumes it.
                    pauseTimers();
                    showErrorCorrectionDialog();
                }
                break;
            case R.id.id_answer_card:
                showAnswerCard(true);
                break;
            case R.id.title_collect_btn:
                if (App.isTryLogin) {
                    LoginGuard.check(context);
                    collectCheckBox.setChecked(false);
                } else {
                    toggleCollect();
                }
                break;
            case R.id.id_set:
                showSettingsDialog(isSwitchOn);
                break;
            case R.id.id_commit_answer:
                checkAndSubmit();

                break;
            case R.id.id_rl_three:
                // Tapping the timer opens the elapsed-time dialog with isTimeUp set, so timing
                // cannot resume until the dialog is dismissed.
                isTimeUp = true;
                showTimeDialog();
                break;
            case R.id.id_check_one:
                updateTypeSelection(checkOne, checkOne.isChecked());
                break;
            case R.id.id_check_two:
                updateTypeSelection(checkTwo, checkTwo.isChecked());
                break;
            case R.id.id_check_three:
                updateTypeSelection(checkThree, checkThree.isChecked());
                break;
            case R.id.id_check_four:
                updateTypeSelection(checkFour, checkFour.isChecked());
                break;
            case R.id.id_check_five:
                updateRangeSelection(checkFive, checkFive.isChecked());
                break;
            case R.id.id_check_six:
                updateRangeSelection(checkSix, checkSix.isChecked());
                break;
            case R.id.id_check_seven:
                updateRangeSelection(checkSeven, checkSeven.isChecked());
                break;
            case R.id.id_check_eight:
                updateRangeSelection(checkEight, checkEight.isChecked());
                break;
            case R.id.id_commit:
                // The flags are cleared right after sending, and the dialog stays open until
                // action 20 succeeds and dismisses it. A missing part is reported in a fixed
                // order: type first, then range, then description.
                if (typeChecked && rangeChecked && descriptionFilled) {
                    submitCorrection();
                    typeChecked = false;
                    rangeChecked = false;
                    descriptionFilled = false;
                } else {
                    if (!typeChecked) {
                        CustomToast.makeText(context, "请完善反馈类型~", Toast.LENGTH_SHORT).show();
                    } else if (!rangeChecked) {
                        CustomToast.makeText(context, "请完善纠错范围~~", Toast.LENGTH_SHORT).show();
                    } else if (!descriptionFilled) {
                        CustomToast.makeText(context, "请完善详细描述信息~~", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * 设置定时器暂停或继续
     *
     * @param paused
     */
    private void setTimerPaused(boolean paused) {
        // Analysis mode has no timing, so requests to pause or resume are ignored there.
        if (studyMode == StudyMode.EnumStudyMode_Analysis) {
            return;
        }
        if (paused) {
            pauseTimers();
        } else {
            resumeTimers();
        }
    }

    /**
     * Pauses the session tracker. With isTiming false, updateTimers then removes both runnables
     * and records the current question's time.
     */
    private void pauseTimers() {
        if (paperTimer != null) {
            paperTimer.pause();
        }
        isTiming = false;
        if (studyMode != StudyMode.EnumStudyMode_Analysis) {
            updateTimers();
        }
    }

    /**
     * Does nothing while isTimeUp is set, so the elapsed-time dialog keeps timing stopped until
     * its dismiss listener clears the flag.
     */
    private void resumeTimers() {
        if (!isTimeUp) {
            if (paperTimer != null) {
                paperTimer.resume();
            }
            isTiming = true;
            if (studyMode != StudyMode.EnumStudyMode_Analysis) {
                updateTimers();
            }
        }
    }

    /**
     * In analysis mode the button only closes the screen. Otherwise the current answer is saved
     * first so it counts. Any question or sub-question still at isRight "0" then leads to a
     * confirmation dialog before hand-in.
     */
    private void checkAndSubmit() {
        if (studyMode == StudyMode.EnumStudyMode_Analysis) {
            finish();
            return;
        }
        if (paper == null) {
            showToast(R.string.unknown_error);
            return;
        }
        //写入最后一题做题数据
        String useranswer = paper.getQuestionList().get(currentIndex).getUseranswer();
        if (!TextUtils.isEmpty(useranswer)) {
            recordWasteTime(true);
            saveAnswer();
        }

        boolean hasUnfinished = false;
        for (int i = 0; i < paper.getQuestionList().size(); i++) {
            QuestionNew question = paper.getQuestionList().get(i);
            if (question.getStruct() == 2) {
                for (QuestionNew sQuestion : question.getSubquestionList()) {
                    if ("0".equals(sQuestion.isRight())) {
                        hasUnfinished = true;
                        break;
                    }
                }
            } else {
                if ("0".equals(question.isRight())) {
                    hasUnfinished = true;
                    break;
                }
            }
        }
        if (hasUnfinished) {
            // 询问一下
            showUnfinishedDialog();
        } else {
            confirmSubmit();
        }
    }

    /**
     * Exam and practice modes both hand in as complete. Analysis mode never gets here, because
     * checkAndSubmit finishes first.
     */
    private void confirmSubmit() {
        if (studyMode == StudyMode.EnumStudyMode_Exam) {
            submitPaper(true);
        } else if (studyMode == StudyMode.EnumStudyMode_Practice) {
            submitPaper(true);
        }
    }

    /**
     * Both modes show the same warning with different title and button text. Confirming hands in
     * as complete; cancelling only closes the dialog.
     */
    private void showUnfinishedDialog() {
        if (studyMode == StudyMode.EnumStudyMode_Exam) {
            String message = "检测到您还有未答的题目，确认提交？";

            showConfirmDialog("确认提交", message, "确认", new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(int buttonId, View view) {
                    submitPaper(true);
                }
            }, "取消", new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(int buttonId, View view) {
                    dismissConfirmDialog();
                }
            }, true);

        } else if (studyMode == StudyMode.EnumStudyMode_Practice) {
            String message = "检测到您还有未答的题目，确认提交？";

            showConfirmDialog("是否提交？", message, "提交", new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(int buttonId, View view) {
                    submitPaper(true);
                }
            }, "取消", new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(int buttonId, View view) {
                    dismissConfirmDialog();
                }
            }, true);
        }
    }

    /**
     * Reads "question_index" and, for struct-2 questions, "subquestion_index" from the intent.
     * Having no paper, or an absent or out-of-range question index, shows page 0. An out-of-range
     * sub-question index leaves the fragment's sub-question unchanged.
     */
    public void jumpToQuestion(Intent data) {
        if (paper == null) {
            viewPager.setCurrentItem(0);
            return;
        }

        int questionIndex = data.getIntExtra("question_index", -1);
        if (questionIndex >= 0 && questionIndex < paper.getQuestionList().size()) {
            viewPager.setCurrentItem(questionIndex);
            QuestionNew question = paper.getQuestionList().get(questionIndex);
            if (question.getStruct() == 2) {
                int subQuestionIndex = data.getIntExtra("subquestion_index", -1);
                if (subQuestionIndex >= 0 && subQuestionIndex < question.getSubquestionList().size()) {
                    QuestionFragmentNew frag = (QuestionFragmentNew) fragments.get(questionIndex);
                    frag.setSubQuestionIndex(subQuestionIndex);
                }
            }
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * The upload poller runs only while the screen is in the foreground, and the clock resumes
     * unless the time-up dialog is holding it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (uploadScheduler != null && !uploadScheduler.isRunning()) {
            uploadScheduler.setRunning(true);
        }

        setTimerPaused(false);
    }

    /**
     * Stopping the poller and pausing the timers here means time spent in the background is not
     * counted.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (uploadScheduler != null && uploadScheduler.isRunning()) {
            uploadScheduler.setRunning(false);
        }

        setTimerPaused(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //防止在答题时退出应用，数据没有保存
        if ((studyMode != StudyMode.EnumStudyMode_Analysis) && paper != null && !ListUtils.isEmpty(paper.getQuestionList()) && paper.getQuestionList().size() > currentIndex) {
            String useranswer = paper.getQuestionList().get(currentIndex).getUseranswer();
            if (!TextUtils.isEmpty(useranswer)) {
                recordWasteTime(true);
                saveAnswer();
            }
        }
        // Removes the tick, the idle timeout and any pending message, including a queued hand-in
        // message 3, so none of them runs after destruction.
        handler.removeCallbacksAndMessages(null);

        if (uploadScheduler != null) {
            uploadScheduler.stop();
        }
        // 防止退出App时，依然有键盘弹出
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
        // The card dialog is dismissed and released so it does not outlive the activity's window.
        if (answerCardDialog != null) {
            if (answerCardDialog.isShowing()) {
                answerCardDialog.dismiss();
            }
            answerCardDialog = null;
        }
    }

    /**
     * Exceptions thrown by the default back handling are caught and printed; analysis mode also
     * calls finish().
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (studyMode == StudyMode.EnumStudyMode_Analysis) {
            finish();
        }
    }

    /**
     * Request code 1 with RESULT_OK carries question_index and subquestion_index, which
     * jumpToQuestion uses to open that question.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (Activity.RESULT_OK == resultCode) {
                jumpToQuestion(data);
            }
        }
    }

    /**
     * Action ids fall into ranges. 100000 to 199999 are answer saves, which are only logged.
     * 200000 and up are collect requests, passed on as message 1 with the question index. The
     * small fixed ids work as follows: 98 adds the current question to wrongQuestionIds, 99 posts
     * hand-in message 3, and 20 closes the correction dialog.
     */
    @Override
    protected void onRequestSuccess(JSONObject result, int actionId) {
        if (actionId >= 100000 && actionId < 200000) {
            int actInt = actionId - 100000;
            int index = actInt / 100;
            int subIndex = actInt % 100;
            if (paper.getQuestionList().get(index).getSubquestionList().size() > 0) {
                LogUtil.log(tag, "用户答案保存成功！  答案试题为第" + (index + 1) + "题 第" + (subIndex + 1) + "小题");
            } else {
                LogUtil.log(tag, "用户答案保存成功！  答案试题为第" + (index + 1) + "题");
            }
        } else if (actionId >= 200000) {
            handler.obtainMessage(1, (actionId - 200000)).sendToTarget();
        } else {
            switch (actionId) {
                case 98:
                    QuestionNew question = paper.getQuestionList().get(currentIndex);
                    wrongQuestionIds.add(question.getQid());
                    CustomToast.makeText(context, "移除错题成功", Toast.LENGTH_SHORT).show();
                    break;
                case 99:
                    handler.obtainMessage(3).sendToTarget();
                    break;
                case 20:
                    if (errorCorrectionDialog != null && errorCorrectionDialog.isShowing()) {
                        errorCorrectionDialog.dismiss();
                        CustomToast.makeText(context, "已成功提交纠错内容", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * A failed answer save clears that answer through clearFailedAnswer, and a failed collect
     * posts message 2. Hand-in (99) and 98 only show a toast.
     */
    @Override
    protected void onRequestFailed(int actionId) {
        if (actionId >= 100000 && actionId < 200000) {
            clearFailedAnswer(actionId - 100000);
        } else if (actionId >= 200000) {
            handler.obtainMessage(2, (actionId - 200000)).sendToTarget();
        } else {
            switch (actionId) {
                case 99:
                    if (context == null) {
                        return;
                    }
                    CustomToast.makeText(context, "试卷提交失败！请重新提交！", 1).show();
                    break;
                case 98:
                    CustomToast.makeText(context, "移除错题失败!", 1).show();
                    break;
            }
        }
    }

    /**
     * Handles request errors the same way as failures, using short toasts.
     */
    @Override
    protected void onRequestError(int actionId) {
        if (actionId >= 100000 && actionId < 200000) {
            clearFailedAnswer(actionId - 100000);
        } else if (actionId >= 200000) {
            handler.obtainMessage(2, (actionId - 200000)).sendToTarget();
        } else {
            switch (actionId) {
                case 99:
                    CustomToast.makeText(context, "试卷提交失败！请重新提交！", Toast.LENGTH_SHORT, "").show();
                    break;
                case 98:
                    CustomToast.makeText(context, "移除错题失败", Toast.LENGTH_SHORT, "").show();
                    break;
            }
        }
    }

    /**
     * @Desc 设置dialog里面的View处理事件
     */
    private void showErrorCorrectionDialog() {
        // Builds a new dialog each time, binding the eight checkboxes and filling typeCheckBoxes
        // with the first four and rangeCheckBoxes with the last four. updateTypeSelection and
        // updateRangeSelection treat these as two single-choice groups. Both arrays are field
        // initializers, so they exist before this method runs even though they are declared below
        // it.
        View correctionView = View.inflate(context, R.layout.dialog_error_correction, null);
        errorCorrectionDialog = new Dialog(context, R.style.dialog_style);
        checkOne = (CheckBox) correctionView.findViewById(R.id.id_check_one);
        checkOne.setOnClickListener(this);
        typeCheckBoxes[0] = checkOne;
        checkTwo = (CheckBox) correctionView.findViewById(R.id.id_check_two);
        checkTwo.setOnClickListener(this);
        typeCheckBoxes[1] = checkTwo;
        checkThree = (CheckBox) correctionView.findViewById(R.id.id_check_three);
        checkThree.setOnClickListener(this);
        typeCheckBoxes[2] = checkThree;
        checkFour = (CheckBox) correctionView.findViewById(R.id.id_check_four);
        checkFour.setOnClickListener(this);
        typeCheckBoxes[3] = checkFour;
        checkFive = (CheckBox) correctionView.findViewById(R.id.id_check_five);
        checkFive.setOnClickListener(this);
        rangeCheckBoxes[0] = checkFive;
        checkSix = (CheckBox) correctionView.findViewById(R.id.id_check_six);
        checkSix.setOnClickListener(this);
        rangeCheckBoxes[1] = checkSix;
        checkSeven = (CheckBox) correctionView.findViewById(R.id.id_check_seven);
        checkSeven.setOnClickListener(this);
        rangeCheckBoxes[2] = checkSeven;
        checkEight = (CheckBox) correctionView.findViewById(R.id.id_check_eight);
        checkEight.setOnClickListener(this);
        rangeCheckBoxes[3] = checkEight;
        commitButton = (Button) correctionView.findViewById(R.id.id_commit);
        commitButton.setOnClickListener(this);
        subjectiveAnswerEdit = (EditText) correctionView.findViewById(R.id.id_subjective_questions_answer);
        subjectiveAnswerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current length out of 100, for example "37/100".
                lengthCountText.setText(s.length() + "/" + 100);
                descriptionContent = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A toast warns once the text reaches 100 characters.
                if (descriptionContent.length() >= 100) {
                    CustomToast.makeText(QuestionAct.this, "最多输入100个字~", Toast.LENGTH_SHORT, "").show();
                }
                // descriptionFilled tracks whether any text is present, and the commit button's
                // background shows whether all three parts are ready.
                if (s.length() > 0) {
                    descriptionFilled = true;
                } else {
                    descriptionFilled = false;
                }
                if (typeChecked && rangeChecked && descriptionFilled) {
                    commitButton.setBackgroundResource(R.drawable.shape_adapter_answer_card_commit_btn);
                } else {
                    commitButton.setBackgroundResource(R.drawable.shape_dialog_error_commit);
                }

            }
        });

        lengthCountText = (TextView) correctionView.findViewById(R.id.id_tv_length);
        correctionView.findViewById(R.id.id_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorCorrectionDialog.dismiss();
            }
        });
        errorCorrectionDialog.setContentView(correctionView);
        errorCorrectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Resumes the timing that the correction click in onClick paused.
                resumeTimers();
            }
        });
        errorCorrectionDialog.setCanceledOnTouchOutside(true);
        errorCorrectionDialog.show();
        // The window settings are applied after show(): full screen, aligned to the bottom, with a
        // white background.
        errorCorrectionDialog.getWindow().setGravity(Gravity.BOTTOM);
        errorCorrectionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        errorCorrectionDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * The four feedback-type boxes, filled by showErrorCorrectionDialog in layout order.
     */
    private CheckBox[] typeCheckBoxes = new CheckBox[4];

    /**
     * Works like a radio group. Checking one box unchecks the other three and sets selectedType to
     * its label; unchecking leaves selectedType as "". typeChecked then ends up true only if some
     * box is still checked, so unchecking the only checked box sets it false.
     */
    private void updateTypeSelection(CheckBox curCheckBox, boolean isChecked) {
        selectedType = "";
        if (isChecked) {
            for (CheckBox cb : typeCheckBoxes) {
                if (cb != curCheckBox) {
                    cb.setChecked(false);
                    continue;
                }
                switch (cb.getId()) {
                    case R.id.id_check_one:
                        selectedType = "错别字";
                        break;
                    case R.id.id_check_two:
                        selectedType = "解析不匹配";
                        break;
                    case R.id.id_check_three:
                        selectedType = "答案错误";
                        break;
                    case R.id.id_check_four:
                        selectedType = "其他";
                        break;
                }
            }
        }
        //  是否有选中项
        for (CheckBox cb : typeCheckBoxes) {
            if (cb.isChecked()) {
                typeChecked = true;
                break;
            }
            typeChecked = false;
        }
        if (typeChecked && rangeChecked && descriptionFilled) {
            commitButton.setBackgroundResource(R.drawable.shape_adapter_answer_card_commit_btn);
        } else {
            commitButton.setBackgroundResource(R.drawable.shape_dialog_error_commit);
        }
    }

    /**
     * The four range boxes, filled by showErrorCorrectionDialog in layout order.
     */
    private CheckBox[] rangeCheckBoxes = new CheckBox[4];

    /**
     * Applies the same single-choice logic to the range group, setting selectedRange and
     * rangeChecked.
     */
    private void updateRangeSelection(CheckBox curCheckBox, boolean isChecked) {
        selectedRange = "";
        if (isChecked) {
            for (CheckBox cb : rangeCheckBoxes) {
                if (cb != curCheckBox) {
                    cb.setChecked(false);
                    continue;
                }
                switch (cb.getId()) {
                    case R.id.id_check_five:
                        selectedRange = "试题内容";
                        break;
                    case R.id.id_check_six:
                        selectedRange = "参考答案";
                        break;
                    case R.id.id_check_seven:
                        selectedRange = "解析";
                        break;
                    case R.id.id_check_eight:
                        selectedRange = "其他";
                        break;
                }
            }
        }
        //  是否有选中项
        for (CheckBox cb : rangeCheckBoxes) {
            if (cb.isChecked()) {
                rangeChecked = true;
                break;
            }
            rangeChecked = false;
        }
        if (typeChecked && rangeChecked && descriptionFilled) {
            commitButton.setBackgroundResource(R.drawable.shape_adapter_answer_card_commit_btn);
        } else {
            commitButton.setBackgroundResource(R.drawable.shape_dialog_error_commit);
        }
    }

    /**
     * Sends the chosen type, range and description for the current question as action 20, whose
     * success closes the dialog. Nothing is sent when there is no paper or currentIndex is outside
     * the list.
     */
    private void submitCorrection() {
        if (paper != null &&
                paper.getQuestionList() != null && currentIndex < paper.getQuestionList().size()) {
            QuestionNew question = paper.getQuestionList().get(currentIndex);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", App.getUser(context).getUid());
            params.put("sessionid", App.getUser(context).getSessionid());
            params.put("qid", question.getQid());
            params.put("type", selectedType);
            params.put("range", selectedRange);
            params.put("content", descriptionContent);
            showLoading(true);
            postRequest(App.baseUrl + "/question/questioncorrection", "【考点练习】", params, 20, "");
        }
    }

    /**
     * @Desc 展示选择弹窗
     */
    public void showAnswerCard(boolean isAnswerCard) {
        // The last-page swipe calls this with false, and practice mode then hands the paper in
        // through checkAndSubmit instead of showing the card. Otherwise a new card dialog is built
        // each time, and its commit button shows only in exam mode.
        if (!isAnswerCard && studyMode == StudyMode.EnumStudyMode_Practice) {
            checkAndSubmit();
        } else {
            answerCardDialog = new Dialog(context, R.style.dialog_style);
            View answerCardView = LayoutInflater.from(context).inflate(R.layout.dialog_answer_card, null);
            GridView gridView = (GridView) answerCardView.findViewById(R.id.id_grid_choose);
            fillAnswerCard(gridView, answerCardView);
            answerCardView.findViewById(R.id.id_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answerCardDialog.dismiss();
                }
            });
            TextView commit = (TextView) answerCardView.findViewById(R.id.id_commit);
            if (studyMode == StudyMode.EnumStudyMode_Analysis || studyMode == StudyMode.EnumStudyMode_Practice) {
                commit.setVisibility(View.GONE);
            } else {
                commit.setVisibility(View.VISIBLE);
            }
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (answerCardDialog != null) {
                        answerCardDialog.dismiss();
                    }
                    checkAndSubmit();
                }
            });
            answerCardDialog.setContentView(answerCardView);
            answerCardDialog.setCanceledOnTouchOutside(true);
            answerCardDialog.show();
            Window window = answerCardDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                // The pre-draw listener runs on draw passes after this method returns, so its
                // height replaces the WRAP_CONTENT set below. The card keeps its measured height
                // up to 70% of the screen height; on a 2000 px screen, for example, a 1600 px card
                // is limited to 1400 px.
                answerCardView.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                int measuredHeight = answerCardView.getMeasuredHeight();
                                int measuredWidth = answerCardView.getMeasuredWidth();
                                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                                DisplayMetrics outMetrics = new DisplayMetrics();
                                wm.getDefaultDisplay().getMetrics(outMetrics);
                                int maxHeight = (int) ((double) outMetrics.heightPixels * 0.7);
                                if (measuredHeight < maxHeight) {
                                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, measuredHeight);
                                } else {
                                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, maxHeight);
                                }
                                return true;
                            }
                        }
                );
            }
            if (answerCardDialog.getWindow() != null) {
                answerCardDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
                answerCardDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }

        }
    }


    /**
     * @Desc 展示刷题时候的设置界面
     */
    private void showSettingsDialog(boolean switchSetting) {
        // Shows a bottom dialog with one switch, starting from isSwitchOn; each change updates
        // isSwitchOn and saves it through AppSettings. The dialog's height is limited to 30% of
        // the screen height in the same way as the answer card.
        View settingsView = View.inflate(context, R.layout.dialog_user_set, null);
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        settingsView.findViewById(R.id.id_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Switch btn = (Switch) settingsView.findViewById(R.id.id_switch);
        btn.setChecked(switchSetting);
        btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSwitchOn = isChecked;
                AppSettings.getInstance().setSwitchOn(QuestionAct.this, isSwitchOn);
            }
        });

        dialog.setContentView(settingsView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

        if (window != null) {
            settingsView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {

                            int measuredHeight = settingsView.getMeasuredHeight();
                            int measuredWidth = settingsView.getMeasuredWidth();
                            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                            DisplayMetrics outMetrics = new DisplayMetrics();
                            wm.getDefaultDisplay().getMetrics(outMetrics);
                            int maxHeight = (int) ((double) outMetrics.heightPixels * 0.3);
                            if (measuredHeight < maxHeight) {
                                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, measuredHeight);
                            } else {
                                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, maxHeight);
                            }

                            return true;
                        }
                    }
            );
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Choosing a sub-question in the picker jumps to that question and sub-question and closes the
     * answer card.
     */
    SubQuestionDialog.SubQuestionListener subQuestionListener = new SubQuestionDialog.SubQuestionListener() {
        @Override
        public void onSubQuestionSelected(int questionIndex, int subQuestionIndex) {
            Intent intent = new Intent();
            intent.putExtra("question_index", questionIndex);
            intent.putExtra("subquestion_index", subQuestionIndex);
            jumpToQuestion(intent);
            if (answerCardDialog != null) {
                answerCardDialog.dismiss();
            }
        }
    };

    /**
     * 答题卡选项Item点击事件
     */
    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {

        // Reports the click to the GrowingIO agent first; the grid position is the question index.
        // Struct-2 questions open a sub-question picker, built with a different constructor in
        // analysis mode. Other questions jump straight to their page and close the card.
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> adapter, View arg1, int position,
                                long id) {
            VdsAgent.onItemClick(this,adapter, arg1, position, id);
            if (paper == null) {
                showToast(R.string.unknown_error);
                return;
            }
            if (paper.getQuestionList() == null || paper.getQuestionList().size() < 1) {
                return;
            }

            if (paper.getQuestionList().get(position) == null) {
                return;
            }
            QuestionNew question = paper.getQuestionList().get(position);
            if (question.getStruct() == 2) {
                SubQuestionDialog subQuestionDialog;
                if (studyMode == StudyMode.EnumStudyMode_Analysis) {
                    subQuestionDialog = new SubQuestionDialog(context, question, false, true);
                } else {
                    subQuestionDialog = new SubQuestionDialog(context, question, true);
                }
                subQuestionDialog.questionIndex = position;
                subQuestionDialog.setSubQuestionListener(subQuestionListener);
                subQuestionDialog.show();
            } else {
                Intent data = new Intent();
                data.putExtra("question_index", position);
                data.putExtra("subquestion_index", 0);
                jumpToQuestion(data);
                if (answerCardDialog != null) {
                    answerCardDialog.dismiss();
                }
            }
        }
    };

    /**
     * Analysis mode builds the grid from each question's getIsright value and fills the four
     * counters. Other modes hide the counters and let QuestionGridAdapter draw the paper.
     */
    private void fillAnswerCard(GridView gridView, View answerCardView) {
        if (studyMode == StudyMode.EnumStudyMode_Analysis) {
            TextView rightTextView = (TextView) answerCardView.findViewById(R.id.do_right_tv);
            TextView wrongTextView = (TextView) answerCardView.findViewById(R.id.do_wrong_tv);
            TextView undoTextView = (TextView) answerCardView.findViewById(R.id.not_done_tv);
            TextView freeTextView = (TextView) answerCardView.findViewById(R.id.not_support_tv);
            View toolsLayout = answerCardView.findViewById(R.id.id_tools_ll);
            toolsLayout.setVisibility(View.VISIBLE);
            List<SelectCourseGridData> dataList = new ArrayList<>();
            int right = 0;
            int wrong = 0;
            int undo = 0;
            int free = 0;
            if (paper == null || paper.getQuestionList() == null || paper.getQuestionList().size() < 1) {
                showToast(R.string.unknown_error);
                return;
            }
            for (int i = 0; i < paper.getQuestionList().size(); i++) {
                // isRight 0 without sub-questions gives cell status "2" and one unanswered. With
                // sub-questions, each one counts: an empty answer as unanswered, any other answer
                // as not scored. The cell gets "1" if any sub-question has an answer, else "2";
                // for example, answers "", "A", "" add undo 2, free 1 and cell "1".
                if (paper.getQuestionList().get(i).getIsright() == 0) {
                    if (paper.getQuestionList().get(i).getSubquestionList() == null || paper.getQuestionList().get(i).getSubquestionList().size() == 0) {
                        SelectCourseGridData selectGridData = new SelectCourseGridData("" + (i + 1), "2");
                        dataList.add(selectGridData);
                        ++undo;

                    } else {
                        boolean isAll = false;
                        for (int j = 0; j < paper.getQuestionList().get(i).getSubquestionList().size(); j++) {
                            if ("".equals(paper.getQuestionList().get(i).getSubquestionList().get(j).getUseranswer())) {
                                ++undo;
                            } else {
                                ++free;
                                isAll = true;
                            }
                        }
                        if (isAll) {
                            SelectCourseGridData selectGridData = new SelectCourseGridData("" + (i + 1), "1");
                            dataList.add(selectGridData);
                        } else {
                            SelectCourseGridData selectGridData = new SelectCourseGridData("" + (i + 1), "2");
                            dataList.add(selectGridData);
                        }
                    }

                } else if (paper.getQuestionList().get(i).getIsright() == 1) {
                    // Values 1, 2 and 3 map to cell status "3", "4" and "1" and raise right, wrong
                    // and free in turn; any other value adds no cell.
                    SelectCourseGridData selectGridData = new SelectCourseGridData("" + (i + 1), "3");
                    dataList.add(selectGridData);
                    ++right;
                } else if (paper.getQuestionList().get(i).getIsright() == 2) {
                    SelectCourseGridData selectGridData = new SelectCourseGridData("" + (i + 1), "4");
                    dataList.add(selectGridData);
                    ++wrong;
                } else if (paper.getQuestionList().get(i).getIsright() == 3) {
                    ++free;
                    SelectCourseGridData selectGridData = new SelectCourseGridData("" + (i + 1), "1");
                    dataList.add(selectGridData);

                }
            }
            rightTextView.setText("做对(" + right + ")");
            wrongTextView.setText("做错(" + wrong + ")");
            undoTextView.setText("未做(" + undo + ")");
            freeTextView.setText("不支持判分(" + free + ")");
            // The click listener below treats a grid position as a question index.
            gridView.setAdapter(new ExamGridAdapter(3, this, dataList));
            if (gridItemClickListener != null) {
                gridView.setOnItemClickListener(gridItemClickListener);
            }

        } else {
            View toolsLayout = answerCardView.findViewById(R.id.id_tools_ll);
            toolsLayout.setVisibility(View.GONE);
            try {
                gridAdapter = new QuestionGridAdapter(context, paper,
                        studyMode);
                gridView.setAdapter(gridAdapter);
            } catch (Exception e) {

            }
            if (gridItemClickListener != null) {
                gridView.setOnItemClickListener(gridItemClickListener);
            }
        }
    }

    /**
     * 学习模式
     */
    public enum StudyMode {
        // 练习模式
        EnumStudyMode_Practice,
        // 考试模式
        EnumStudyMode_Exam,
        // 查看解析模式
        EnumStudyMode_Analysis
    }
}
