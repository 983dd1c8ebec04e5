/*
 * Drives one answering session over a test paper held by App, with one QuestionFragment page per
 * question in a ViewPager and a title fragment kept in step with the selected page. Answers flow
 * from the pages into saveAnswer, whose successful reply posts SHOW_QUESTION back through the base
 * handler to move the pager. Leaving goes through onBackPressed, which either exits at once or
 * submits the paper; submitting may pass through a subjective scoring screen before ReportAct
 * opens. Two one-minute runnables, started in onCreate and removed on every exit path, report
 * study time and keep the session online. A background counter tracks idle time, and touches reset
 * it.
 */
package cn.talnono.question;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Course;
import cn.talnono.domain.Question;
import cn.talnono.domain.TestPaper;
import cn.talnono.domain.Unit;
import cn.talnono.main.BaseAct;
import cn.talnono.question.adapter.MyFragmentPagerAdapter;
import cn.talnono.util.LogUtil;
import cn.talnono.util.VolleyHttpUtil;
import cn.talnono.view.BaseDialog;
import cn.pelvefen.Errcode;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAct extends BaseAct {
    /**
     * Action id passed to post() by removeIncorrect, so onResponseOk can tell its reply apart from
     * the REQUEST_HAND_IN reply.
     */
    private static final int ACTION_REMOVE = 2;

    /**
     * Message codes for the base handler. SHOW_QUESTION carries the page in arg1, 1 in arg2 for
     * "next", and an optional Boolean noScroll in obj. REQUEST_HAND_IN also serves as a post()
     * action id, and REQUEST_SCORE_SUBJECT as an activity request code.
     */
    public static final int SHOW_QUESTION = 0;
    public static final int CLOSE_QUESTION = 1;
    public static final int HAND_IN_SUCCESS = 3;
    public static final int REQUEST_HAND_IN = 4;
    public static final int REQUEST_SCORE_SUBJECT = 5;
    /**
     * Paper object taken from App in getData. Its question list size fixes the page count and is
     * read throughout, so it must be set before initView runs.
     */
    public TestPaper testPaper;
    /**
     * Running total of wastetime seconds from saveAnswer and saveAnswers, sent as totalwastetime.
     * It is added before the request goes out, so it also counts answers whose save later fails.
     */
    public int time;
    private Course curCourse;
    private String learnType;
    private ViewPager mViewPager;
    private ArrayList<Fragment> fragmentList;
    private Unit curUnit;
    private boolean isloadQuestion;
    protected ImageView fullImg;//全屏按钮
    public double recodeTime = 0;//无操作累计时长（秒）
    /**
     * Loop guard for Thread1. It is cleared on idle timeout, on either back-dialog choice and in
     * onDestroy, and StartRecordTime sets it again.
     */
    public boolean flag = true;
    private Thread countThread;
    /**
     * Last page index applied from a successful save or a SHOW_QUESTION message; swiping alone
     * does not update it.
     */
    public int curIndex = 0;

    /**
     * Page indexes whose question was removed through removeIncorrect. Once it holds as many
     * entries as there are questions, the activity finishes.
     */
    public List<Integer> removeIndexes = new ArrayList<Integer>();

    /**
     * Handles COUNT_CHANGED. The "countable" extra, default true, sets countable, and isPause is
     * set to its negation. When countable is false, both CastTime and setRemainderRunnable skip
     * their time reports.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            isPause = !intent.getBooleanExtra("countable", true);
            countable = intent.getBooleanExtra("countable", true);
        }
    };

    /**
     * Handles COUNT_RESUME by resetting the idle counter and restarting its thread if none is
     * alive.
     */
    private BroadcastReceiver ResumeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            StartRecordTime();
        }
    };

    public boolean isPause = false;

    public String staString = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        getData(getIntent());
        initView();
        // Both receivers registered here are unregistered in onDestroy; the calls must stay
        // paired, because unregistering a receiver that was never registered throws.
        registerReceiver(receiver, new IntentFilter(
                "cn.talnono.question.COUNT_CHANGED"));
        registerReceiver(ResumeReceiver, new IntentFilter(
                "cn.talnono.question.COUNT_RESUME"));
        // The first timed report measures from this moment. Both runnables first fire one minute
        // after creation and then reschedule themselves every minute.
        lastRemainderTime = System.currentTimeMillis();
        handler.postDelayed(setRemainderRunnable, 1 * 60 * 1000);
        handler.postDelayed(setOnlineRunnable, 1 * 60 * 1000);
        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The guide shows only on first launch. The preference defaults to true and is written
        // false right after the dialog is shown.
        boolean showGuide = sharedPreferences.getBoolean("showGuide", true);
        if (showGuide) {
            new GuideDialog(this).show();
            sharedPreferences.edit().putBoolean("showGuide", false).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both callbacks ends their self-rescheduling. Clearing flag lets Thread1's loop
        // end after its current sleep.
        handler.removeCallbacks(setRemainderRunnable);
        handler.removeCallbacks(setOnlineRunnable);
        flag = false;
        unregisterReceiver(receiver);
        unregisterReceiver(ResumeReceiver);
    }

    private void getData(Intent intent) {
        testPaper = App.getInstance().testPaper;
        try {
            curCourse = App.getInstance().curCourse;
            curUnit = App.getInstance().unit;
            // With no unit in App, a placeholder Unit with id -3 is used, so the later getUnitid
            // calls in the save requests always have a value to send.
            if (curUnit == null) {
                curUnit = new Unit();
                curUnit.setUnitid(-3);
            }
            // learnType comes from the launching intent and is copied onto the paper.
            // isPracticeMode, isWrongAndNotRemove and the accuracy choice read it back from there.
            learnType = intent.getStringExtra("learnType");
            testPaper.setLearnType(learnType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        setContentView(R.layout.activity_question);
        fullImg = (ImageView) findViewById(R.id.full_img);
        mViewPager = (ViewPager) findViewById(R.id.view_pager_question);
        int size = testPaper.getQuestionList().size();
        fragmentList = new ArrayList<Fragment>();
        // One page per question, and each fragment gets its position as the "index" argument.
        // Example: 10 questions give pages 0 to 9.
        for (int i = 0; i < size; i++) {
            Fragment fragment = QuestionFragment.getInstance(getIntent());
            Bundle bundle = new Bundle();
            bundle.putInt("index", i);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
        MyFragmentPagerAdapter fragmentAdapter = new MyFragmentPagerAdapter(
                getSupportFragmentManager(), fragmentList);

        mViewPager.setAdapter(fragmentAdapter);
        // Opens at the paper's last question index. The page listener is attached only after this
        // call, so this first selection does not run onPageSelected.
        int lastqid = testPaper.getLastqid();
        mViewPager.setCurrentItem(lastqid);

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
                LogUtil.i(TAG, "onPageScrollStateChanged, arg0=" + arg0);
                System.gc();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // arg0:当前页面，以及你点击滑动的页面
                // arg1:当前页面偏移的百分比
                // arg2:当前页面偏移的像素位置

                System.gc();// tip 回收垃圾
            }

            @Override
            public void onPageSelected(int position) {
                // position：当前所在的page
                System.gc();
                // The title fragment is added once, on the first page change, and afterwards only
                // receives the newly selected question. commitAllowingStateLoss lets the commit go
                // through even after instance state has been saved.
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                TitleFragment titleFragment = (TitleFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_title);

                Question question = testPaper.getQuestionList().get(position);
                if (titleFragment == null) {
                    ft.add(R.id.fragment_title,
                            TitleFragment.newInstance(curUnit, curCourse,
                                    question));
                } else {
                    titleFragment.setQuestion(question);
                }
                ft.commitAllowingStateLoss();
            }
        };
        mViewPager.setOnPageChangeListener(pageChangeListener);

    }

    public void showOrHideExplainView() {
        // Works on the page currently shown, because the explain fragment lives in that page's
        // child fragment manager. If there is none, the call only logs.
        QuestionFragment fragment = (QuestionFragment) fragmentList
                .get(mViewPager.getCurrentItem());
        ExplainFragment explainFragment = (ExplainFragment) fragment
                .getChildFragmentManager().findFragmentById(R.id.lyt_explain);
        if (explainFragment == null) {
            LogUtil.i(TAG, "explainFragment is null");
        } else {
            if (explainFragment.isVisible()) {
                fragment.hideExplainFragment();
            } else {
                fragment.showExplainFragment();
            }
        }
    }

    public int getCurrentIndex() {
        return mViewPager.getCurrentItem();
    }

    /**
     * True for learn type "7" when the current page is not yet among removeIndexes.
     */
    public boolean isWrongAndNotRemove() {
        return TextUtils.equals(testPaper.getLearnType(),
                "7")
                && !removeIndexes.contains(getCurrentIndex());
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SHOW_QUESTION:
                // An arg2 of 1 means "next"; any other value, such as the -1 sent by the save
                // callbacks, means false. A null obj means noScroll is false.
                curIndex = msg.arg1;
                boolean noScroll = msg.obj == null ? false : (Boolean) msg.obj;
                showQuestion(1 == msg.arg2 ? true : false, curIndex, noScroll,
                        false);
                break;
            // Shared end of a hand-in, also reached directly from handIn in practice mode. It
            // marks the user as having answered, opens ReportAct with the same learnType and
            // closes this screen.
            case HAND_IN_SUCCESS:
                Intent intent = new Intent();
                intent.setClass(context, ReportAct.class);
                intent.putExtra("learnType", learnType);
                App.getInstance().isUserAnswer = true;
                startActivity(intent);
                finish();
                if (!isPracticeMode()) {
                    handler.removeCallbacks(setRemainderRunnable);
                    handler.removeCallbacks(setOnlineRunnable);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only moves the pager, and does nothing when noScroll is true. An index past the last
     * question sends CLOSE_QUESTION when isRemove is set, and a toast otherwise. Calls from
     * handleMessage always pass false for isRemove, so they get the toast; for example, with 10
     * questions an index of 10 shows it.
     */
    public void showQuestion(boolean next, int curIndex, boolean noScroll,
                             boolean isRemove) {
        if (!noScroll) {
            if (curIndex < testPaper.getQuestionList().size()) {
                mViewPager.setCurrentItem(curIndex);
            } else {
                if (curIndex >= testPaper.getQuestionList().size()
                        && isRemove) {
                    handler.obtainMessage(CLOSE_QUESTION).sendToTarget();
                } else {
                    handler.obtainMessage(SHOW_TOAST,
                            "已经是最后一题").sendToTarget();
                }
            }
        }
    }


    /**
     * ViewPager clamps an index past the end to the last page, so calling this on the last page
     * leaves it there.
     */
    public void toNextView() {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }

    public void saveAnswer(final String useranswer, final int index,
                           final int wastetime, final boolean next, final boolean noScroll) {
        // The answer is stored on the question before isright, score and letter are read, so those
        // fields come from the object that already holds the new answer.
        Question question = testPaper.getQuestionList().get(index);
        question.setUseranswer(useranswer);
        testPaper.getQuestionList().set(index, question);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("paperid", testPaper.getPaperId());
        params.put("qid", testPaper.getQuestionList().get(index).getqId());
        // curCourse must be set; getData substitutes a placeholder only for curUnit.
        params.put("courseid", "" + curCourse.getCourseId());
        params.put("wastetime", "" + wastetime);
        time += wastetime;
        params.put("useranswer", useranswer);
        params.put("isright", question.isRight());
        params.put("score", question.getScore(testPaper.getFenzhi()));
        params.put("rightnum", testPaper.getRightNum());
        params.put("wrongnum", testPaper.getWrongNum());
        params.put("accuracy", testPaper.getAccuracy());
        params.put("totalwastetime", "" + time);
        params.put("kaoqi", testPaper.getKaoqi());
        params.put("type", learnType);
        params.put("suff", testPaper.getSuff());
        params.put("unitid", String.valueOf(curUnit.getUnitid()));
        // lastqid is sent as the page index, matching how initView uses getLastqid to pick the
        // opening page.
        params.put("lastqid", String.valueOf(index));
        params.put("letter", getletter(useranswer, question));
        VolleyHttpUtil.post("http://api.exam-study.example/App/saveanswerinfo.ashx", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ret) {
                        JSONObject retObj;
                        try {
                            retObj = new JSONObject(ret);
                            // optInt returns 0 when errcode is absent, so a reply without it
                            // counts as success. Only on success is the same index posted back as
                            // SHOW_QUESTION, which moves the pager there unless noScroll is set.
                            // Any other code, a parse error or a network error leaves the page
                            // where it is.
                            int errcode = retObj.optInt("errcode");
                            if (errcode == 0) {
                                curIndex = index;
                                Message msg = handler.obtainMessage(SHOW_QUESTION, curIndex, next ? 1 : -1);
                                msg.obj = noScroll;
                                msg.sendToTarget();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError ve) {
                        ve.printStackTrace();
                    }
                });
    }

    /**
     * Sends the same fields as saveAnswer but with the caller's qid. It leaves the stored answer
     * on the question at index unchanged, yet isright, score and letter are still read from that
     * question.
     */
    public void saveAnswers(final String useranswer, String qid,
                            final int index, final int wastetime, final boolean next, final boolean noScroll) {
        Question question = testPaper.getQuestionList().get(index);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("paperid", testPaper.getPaperId());
        params.put("qid", qid);
        params.put("courseid", "" + curCourse.getCourseId());
        params.put("wastetime", "" + wastetime);
        time += wastetime;
        params.put("useranswer", useranswer);
        params.put("isright", question.isRight());
        params.put("score", question.getScore(testPaper.getFenzhi()));
        params.put("rightnum", testPaper.getRightNum());
        params.put("wrongnum", testPaper.getWrongNum());
        params.put("accuracy", testPaper.getAccuracy());
        params.put("totalwastetime", "" + time);
        params.put("kaoqi", testPaper.getKaoqi());
        params.put("type", learnType);
        params.put("suff", testPaper.getSuff());
        params.put("unitid", String.valueOf(curUnit.getUnitid()));
        params.put("lastqid", String.valueOf(index));
        params.put("letter", getletter(useranswer, question));
        VolleyHttpUtil.post("http://api.exam-study.example/App/saveanswerinfo.ashx", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ret) {
                        JSONObject retObj;
                        try {
                            retObj = new JSONObject(ret);
                            int errcode = retObj.optInt("errcode");
                            if (errcode == 0) {
                                curIndex = index;
                                Message msg = handler.obtainMessage(SHOW_QUESTION, curIndex, next ? 1 : -1);
                                msg.obj = noScroll;
                                msg.sendToTarget();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError ve) {
                        ve.printStackTrace();
                    }
                });
    }

    /**
     * Convenience form with noScroll false, so the pager always moves after a successful save.
     */
    public void saveAnswer(final String useranswer, final int index,
                           final int wastetime, final boolean next) {
        saveAnswer(useranswer, index, wastetime, next, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // The subjective scoring screen returned RESULT_OK, so the paper is handed in. Any
                // other result leaves it unsubmitted.
                case REQUEST_SCORE_SUBJECT:
                    handIn();
                    break;
            }
        }
    }

    public boolean isIsloadQuestion() {
        return isloadQuestion;
    }

    public void setIsloadQuestion(boolean isloadQuestion) {
        this.isloadQuestion = isloadQuestion;
    }

    @Override
    public void onBackPressed() {

        // A fragment placed over android.R.id.content is closed first by the default back
        // handling; dispatchTouchEvent adds EndQuestionFragment there with a back-stack entry.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) != null) {
            super.onBackPressed();
            LogUtil.i(TAG, "SelectFragment is show and close it");
        } else {
            LogUtil.i(TAG, "SelectFragment is not show");
            // Without isUserAnswer set, back leaves at once, with no dialog and no hand-in, and
            // sets the flag to true.
            if (!App.getInstance().isUserAnswer) {
                App.getInstance().isUserAnswer = true;
                super.onBackPressed();
                handler.removeCallbacks(setRemainderRunnable);
                handler.removeCallbacks(setOnlineRunnable);
            } else {
                // Both buttons first report elapsed time through CastTime and then stop the idle
                // counter. The first button goes on to endStudy and the report path; the second
                // submits with state "2" and closes.
                String contentTxt = "您即将退出本次学习？";
                showAlertDialog(getString(R.string.app_alert), contentTxt,
                        "已经完成", new BaseDialog.ButtonClickListener() {
                            @Override
                            public void onButtonClick(int button, View v) {
                                CastTime();
                                endStudy();
                                flag = false;
                                recodeTime = 0;
                            }
                        }, "中途退出", new BaseDialog.ButtonClickListener() {
                            @Override
                            public void onButtonClick(int button, View v) {
                                CastTime();
                                continueStudy();
                                flag = false;
                                recodeTime = 0;
                            }
                        }, true);
            }
        }

    }

    /**
     * Posts the paper with state "2" through the base post without an action id, then removes both
     * timers and closes without a report.
     */
    private void continueStudy() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(this).getSessionid());
        params.put("uid", App.getAccount(this).getUid());
        params.put("state", "2");

        // Reads the paper from App rather than the field. For learn types "5" and "6" accuracy is
        // getRightRecord; otherwise it is getAccuracy. handIn uses the same rule.
        TestPaper testPaper = App.getInstance().testPaper;
        if (TextUtils.equals("5", testPaper.getLearnType())
                || TextUtils.equals("6", testPaper.getLearnType())) {
            params.put("accuracy", String.valueOf(testPaper.getRightRecord()));
        } else {
            params.put("accuracy", testPaper.getAccuracy());
        }
        params.put("paperid", testPaper.getPaperId());
        post("http://api.exam-study.example/App/handinpaper.ashx", params);
        handler.removeCallbacks(setRemainderRunnable);
        handler.removeCallbacks(setOnlineRunnable);
        finish();
    }

    /**
     * Same request as continueStudy but with state "1". Instead of finishing, it goes on to
     * openReport.
     */
    private void endStudy() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(this).getSessionid());
        params.put("uid", App.getAccount(this).getUid());
        params.put("state", "1");

        TestPaper testPaper = App.getInstance().testPaper;
        if (TextUtils.equals("5", testPaper.getLearnType())
                || TextUtils.equals("6", testPaper.getLearnType())) {
            params.put("accuracy", String.valueOf(testPaper.getRightRecord()));
        } else {
            params.put("accuracy", testPaper.getAccuracy());
        }
        params.put("paperid", testPaper.getPaperId());
        post("http://api.exam-study.example/App/handinpaper.ashx", params);
        handler.removeCallbacks(setRemainderRunnable);
        handler.removeCallbacks(setOnlineRunnable);
        openReport();
    }

    private void openReport() {
        // getQuestionData is asynchronous and not awaited, so its wastetime update may arrive
        // after the hand-in below has started.
        getQuestionData();
        List<Question> questions = testPaper.getQuestionList();
        List<Question> subjectQuestions = new ArrayList<Question>();
        for (Question question : questions) {
            int type = question.getEnginemode();
            // Collects questions with engine mode 4 whose isRight is not "0". If there are any,
            // they are stored in App for ScoreSubjectAct, and handIn runs only when that screen
            // returns RESULT_OK. Example: three such questions open the scoring screen, while none
            // leads straight to handIn.
            if (!"0".equals(question.isRight()) && type == 4) {
                subjectQuestions.add(question);
            }
        }
        if (0 == subjectQuestions.size()) {
            handIn();
        } else {
            App.getInstance().subjectQuestions = subjectQuestions;

            Intent intent = new Intent(context, ScoreSubjectAct.class);
            startActivityForResult(intent, REQUEST_SCORE_SUBJECT);
        }
    }

    public void handIn() {
        // Practice modes skip the server and send HAND_IN_SUCCESS directly. Other modes post with
        // action id REQUEST_HAND_IN, and onResponseOk turns that reply into the same message.
        if (isPracticeMode()) {
            handler.sendEmptyMessage(HAND_IN_SUCCESS);
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("sessionid", App.getAccount(context).getSessionid());
            params.put("uid", App.getAccount(context).getUid());
            params.put("state", "1");
            if (TextUtils.equals("5", testPaper.getLearnType())
                    || TextUtils.equals("6", testPaper.getLearnType())) {
                params.put("accuracy",
                        String.valueOf(testPaper.getRightRecord()));
            } else {
                params.put("accuracy", testPaper.getAccuracy());
            }
            params.put("paperid", testPaper.getPaperId());
            post("http://api.exam-study.example/App/handinpaper.ashx", params, REQUEST_HAND_IN);
        }
    }

    /**
     * Maps each option whose id appears in the comma-split answer to a letter by its position, A
     * for the first option through F for the sixth. Letters are comma-joined in option order, not
     * answer order, and positions past the sixth add nothing. Example: options
     * ["11","12","13","14"] with answer "14,12" give "B,D".
     */
    private String getletter(String useranswer, Question question) {
        String letterString = "";
        String[] optionIds = question.getOptionIDs();
        String[] answers = useranswer.split(",");
        for (int i = 0; i < optionIds.length; i++) {
            for (int j = 0; j < answers.length; j++) {
                if (optionIds[i].equals(answers[j])) {
                    // A needs no comma check because the outer loop visits position 0 first, so
                    // nothing can come before it.
                    if (i == 0) {
                        letterString += "A";
                    }
                    if (i == 1) {
                        if ("".equals(letterString)) {
                            letterString += "B";
                        } else {
                            letterString += ",B";
                        }

                    }
                    if (i == 2) {
                        if ("".equals(letterString)) {
                            letterString += "C";
                        } else {
                            letterString += ",C";
                        }
                    }
                    if (i == 3) {
                        if ("".equals(letterString)) {
                            letterString += "D";
                        } else {
                            letterString += ",D";
                        }
                    }
                    if (i == 4) {
                        if ("".equals(letterString)) {
                            letterString += "E";
                        } else {
                            letterString += ",E";
                        }
                    }
                    if (i == 5) {
                        if ("".equals(letterString)) {
                            letterString += "F";
                        } else {
                            letterString += ",F";
                        }
                    }
                }
            }
        }
        return letterString;
    }

    /**
     * Fetches the paper's server record only to copy its wastetime onto testPaper; videosource is
     * a fixed value.
     */
    private void getQuestionData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("paperid", testPaper.getPaperId());
        params.put("videosource", "blws");
        VolleyHttpUtil.post("http://api.exam-study.example/App/loadinitbylid_v2.ashx", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ret) {
                        JSONObject retObj;
                        try {
                            retObj = new JSONObject(ret);
                            int errcode = retObj.optInt("errcode");
                            // An expired-session code triggers refreshSessionId, but wastetime is
                            // still set from the same reply. optInt gives 0 when wastetime is
                            // missing.
                            if (Errcode.OVERTIME_UID == errcode) {
                                refreshSessionId(App.getAccount(context).getSessionid());
                            }
                            testPaper.setWastetime(retObj.optInt("wastetime"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError ve) {
                        ve.printStackTrace();
                    }
                });
    }

    /**
     * Targets the question on the current page. ACTION_REMOVE routes the reply to onResponseOk.
     */
    public void removeIncorrect() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("kaoqi", testPaper.getKaoqi());
        params.put("qid", testPaper.getQuestionList().get(getCurrentIndex())
                .getqId());
        params.put("suff", testPaper.getSuff());
        post("http://api.exam-study.example/App/removeincorrect.ashx", params, ACTION_REMOVE);
    }

    @Override
    protected void onResponseOk(JSONObject jsonObject, int actionId) {
        super.onResponseOk(jsonObject, actionId);
        // Records the current page as removed, moves one page on, and finishes once removals reach
        // the question count. Example: with 4 questions, the fourth success makes 4 <= 4 true and
        // closes the screen.
        if (actionId == ACTION_REMOVE) {
            removeIndexes.add(getCurrentIndex());
            toNextView();
            showToast("已经将本题从错题库中移除");
            if (testPaper.getQuestionList().size() <= removeIndexes.size()) {
                finish();
            }
        } else if (actionId == REQUEST_HAND_IN) {
            handler.sendEmptyMessage(HAND_IN_SUCCESS);
        }
    }

    /**
     * Practice mode means learn type "2", "12", "7", "13", "15" or "16". Any other value,
     * including null, is not practice.
     */
    public boolean isPracticeMode() {
        return (TextUtils.equals("2", testPaper
                .getLearnType())
                || TextUtils.equals("12", testPaper
                .getLearnType())
                || TextUtils.equals("7", testPaper
                .getLearnType()) || TextUtils.equals(
                "13", testPaper.getLearnType()))
                || TextUtils.equals("15",
                testPaper.getLearnType()) ||
                TextUtils.equals("16",
                        testPaper.getLearnType());
    }

    /**
     * Raw screen coordinates of the last down and up events. y holds the absolute vertical travel,
     * used to check that a swipe was mainly horizontal.
     */
    float x1 = 0;
    float x2 = 0;
    float y1 = 0;
    float y2 = 0;
    float y = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any down or up event resets the idle counter that Thread1 compares with 300
                // seconds.
                recodeTime = 0;
                x1 = event.getRawX();
                y1 = event.getRawY();
                System.out.println("ACTION_DOWN");
                break;
            case MotionEvent.ACTION_UP:
                recodeTime = 0;
                x2 = event.getRawX();
                y2 = event.getRawY();

                int pos = mViewPager.getCurrentItem();
                // Middle pages break early and leave swiping entirely to the ViewPager; only the
                // first and last pages get edge handling.
                if (pos > 0 && pos < testPaper.getQuestionList().size() - 1) {
                    break;
                }
                System.out.println("x2=" + x2);
                System.out.println("x1=" + x1);
                System.out.println("after" + (x2 - x1));

                if (y2 - y1 > 0) {
                    y = y2 - y1;
                } else {
                    y = y1 - y2;
                }

                // On the first page, a rightward swipe that is more horizontal than vertical shows
                // a toast. With a single question, page 0 is also the last page, but this branch
                // breaks first, so a swipe never opens the end screen.
                if (pos == 0) {
                    if (x2 - x1 > 0 && x2 - x1 > y) {
                        showToast("已经是第一题");
                    }
                    break;
                }

                if (pos == testPaper.getQuestionList().size() - 1) {
                    // On the last page, a leftward, mainly horizontal swipe overlays
                    // EndQuestionFragment carrying the title's time value, on the back stack so
                    // back closes it. Example: down at (500,300) and up at (200,340) gives dx -300
                    // and y 40; since 300 > 40, it opens.
                    if (x2 - x1 < 0 && x1 - x2 > y) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("time", TitleFragment.lbltime);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.add(android.R.id.content, EndQuestionFragment.newInstance(bundle)).addToBackStack(null).commit();
                    }
                    break;
                }
                break;
            case MotionEvent.ACTION_CANCEL:

                break;
            default:

                break;
        }
        // The event is always passed on, so the pager still sees every touch.
        return super.dispatchTouchEvent(event);
    }

    /**
     * One-off form of the minute report, used when leaving: seconds since the last report, capped
     * at 60, without the offline backlog that setRemainderRunnable adds. Example: 95 seconds
     * elapsed are sent as "60". The time mark moves forward even when nothing is posted.
     */
    public void CastTime() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", String.valueOf(curCourse.getCourseId()));
        String times = "" + (System.currentTimeMillis() - (lastRemainderTime)) / 1000;
        tempTime = System.currentTimeMillis();
        if (Integer.parseInt(times) > 60) {
            times = "60";
        }
        params.put("times", times);
        params.put("type", learnType);
        params.put("uid", App.getAccount(context).getUid());
        // Posts only while the activity is in front, counting is on and the learn type is not
        // "15".
        if (isFront() && countable && !learnType.equals("15")) {
            VolleyHttpUtil.post("http://api.exam-study.example/App/setremainder.ashx", params,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String ret) {
                            JSONObject retObj;
                            try {
                                retObj = new JSONObject(ret);
                                retObj.optInt("errcode");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.obtainMessage(SHOW_TOAST, "Json格式错误").sendToTarget();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError ve) {
                            ve.printStackTrace();
                        }
                    });
        }
        lastRemainderTime = tempTime;
    }


    /**
     * A new thread starts only when none is alive, which keeps a single counting loop. flag is set
     * first, so a thread that is still running keeps going.
     */
    public void StartRecordTime() {
        flag = true;
        recodeTime = 0;
        if (countThread == null || !countThread.isAlive()) {
            countThread = new Thread(new Thread1());
            countThread.start();
        }
    }

    @Override
    public void onResume() {
        // Every return to the screen resets the idle count to zero before the base resume runs.
        StartRecordTime();
        super.onResume();
    }

    /**
     * Idle counter: every 230 ms sleep adds 0.23 to recodeTime. It stops when flag clears or the
     * thread is interrupted.
     */
    class Thread1 implements Runnable {

        @Override
        public void run() {
            while (flag == true) {
                try {
                    Thread.sleep(230);
                    recodeTime += 0.23;
                    handler1.sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        /**
         * handler1 is created when Thread1 is constructed, which happens in StartRecordTime on the
         * main thread, so the checks run there. After more than 300 counted seconds without a
         * touch, about 1305 ticks of 0.23, it stops the loop, resets the count and broadcasts
         * COUNT_PASUE.
         */
        Handler handler1 = new Handler() {

            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        if (recodeTime > 300) {
                            flag = false;
                            recodeTime = 0;
                            sendBroadcast(new Intent("cn.talnono.question.COUNT_PASUE"));
                        }
                        break;
                }
            }
        };
    }

    /**
     * Time of the last timed report in milliseconds. It is set in onCreate and advanced by
     * CastTime and setRemainderRunnable whether or not they post.
     */
    private long lastRemainderTime = 0;
    private long tempTime = 0;
    /**
     * Count of minute reports that failed with a network error. Each adds 60 seconds to the next
     * report, and the count resets to 0 after a reply with errcode 0.
     */
    private int noNetworkTime = 0;
    public boolean countable = true;

    /**
     * 答题计时
     */
    private Runnable setRemainderRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run reports the seconds since lastRemainderTime, capped at 60, plus 60 for
            // every earlier network failure. Example: two failed runs followed by a successful one
            // after 60 seconds send 60 + 2*60 = 180. When the gate below skips the post, that
            // interval is lost, because lastRemainderTime still advances.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("sessionid", App.getAccount(context).getSessionid());
            params.put("courseid", String.valueOf(curCourse.getCourseId()));
            String times = "" + (System.currentTimeMillis() - (lastRemainderTime)) / 1000;
            tempTime = System.currentTimeMillis();
            if (Integer.parseInt(times) > 60) {
                times = "60";
            }
            params.put("times", String.valueOf(Integer.parseInt(times) + noNetworkTime * 60));
            params.put("type", learnType);
            params.put("uid", App.getAccount(context).getUid());
            if (isFront() && countable && !learnType.equals("15")) {
                VolleyHttpUtil.post("http://api.exam-study.example/App/setremainder.ashx", params,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String ret) {
                                JSONObject retObj;
                                try {
                                    retObj = new JSONObject(ret);
                                    int errcode = retObj.optInt("errcode");
                                    if (errcode == 0) {
                                        noNetworkTime = 0;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    handler.obtainMessage(SHOW_TOAST, "Json格式错误").sendToTarget();
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError ve) {
                                ve.printStackTrace();
                                // Only transport errors increment the count; a reply with a
                                // nonzero errcode neither increments nor resets it.
                                noNetworkTime++;
                            }
                        });
            }
            lastRemainderTime = tempTime;
            handler.postDelayed(this, 1 * 60 * 1000);
        }
    };


    /**
     * 每隔一分钟发送请求保持用户在线
     */
    private Runnable setOnlineRunnable = new Runnable() {
        @Override
        public void run() {
            // Posts a presence request every minute while in front, regardless of countable or
            // learn type. The runnable reschedules itself even when nothing was sent.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("sessionid", App.getAccount(context).getSessionid());
            params.put("courseid", String.valueOf(curCourse.getCourseId()));
            params.put("type", learnType);
            params.put("uid", App.getAccount(context).getUid());
            if (isFront()) {
                VolleyHttpUtil.post("http://api.exam-study.example/App/setonline.ashx", params,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String ret) {
                                JSONObject retObj;
                                try {
                                    retObj = new JSONObject(ret);
                                    int errcode = retObj.optInt("errcode");
                                    // On errcode 40057 a dialog appears, and its button stops both
                                    // runnables and closes the screen. Other codes are ignored.
                                    if (errcode == 40057) {
                                        showToast("您的账号在其他地方登录学习，您将被迫退出", new BaseDialog.ButtonClickListener() {
                                            @Override
                                            public void onButtonClick(int button, View v) {
                                                handler.removeCallbacks(setRemainderRunnable);
                                                handler.removeCallbacks(setOnlineRunnable);
                                                finish();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    handler.obtainMessage(SHOW_TOAST, "Json格式错误").sendToTarget();
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError ve) {
                                ve.printStackTrace();
                            }
                        });
            }
            handler.postDelayed(this, 1 * 60 * 1000);
        }
    };

    public interface onSwithQuestionListener {
        void saveAnswer(boolean isother);
    }
}
