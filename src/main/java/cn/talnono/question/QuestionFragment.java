/*
 * Shows one question of a test paper inside a pager page, loading its detail from the server on
 * demand and preloading the next one. The question index comes from the fragment arguments, and
 * the paper, course and unit come from the shared App instance. The first time the page becomes
 * visible it posts a SHOW_QUESTION message. The handler either displays a question whose detail is
 * already loaded, or fetches it through loadQuestion, whose success callback posts SHOW_QUESTION
 * again. Displaying a question swaps in a child fragment picked by its engine mode, an explain
 * fragment in practice mode, and updates the shared title fragment.
 */
package cn.talnono.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Course;
import cn.talnono.domain.Question;
import cn.talnono.domain.TestPaper;
import cn.talnono.domain.Unit;
import cn.talnono.main.MainAct;
import cn.talnono.util.DensityUtil;
import cn.talnono.util.LogUtil;
import cn.talnono.util.VolleyHttpUtil;
import cn.talnono.util.XmlUtil;
import cn.talnono.view.MyScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionFragment extends BaseFragment {
    private QuestionAct questionAct;
    private static final String TAG = "QuestionFragment";
    /**
     * Message codes for the handler below; arg1 carries the question index and, for LOAD_QUESTION,
     * obj carries the Boolean atonce flag.
     */
    public static final int SHOW_QUESTION = 0x02;
    private static final int SHOW_TOAST = 0x01;
    private static final int LOAD_QUESTION = 0x03;

    /**
     * Zero-based position of this page's question in the paper's question list, read from the
     * "index" argument in onAttach.
     */
    public int curIndex = 0;

    private ViewGroup loadingLayout;
    private ViewGroup bottomPanel;
    private Unit curUnit;
    private Course curCourse;
    private TextView lblCurIndex;

    private TestPaper testPaper;

    /** 该Fragment对象第一次显示时调用显示界面的方法，只调用一次 */
    private boolean hasLoadView;
    private List<Question> branchque;
    private Question addQuestion;
    /**
     * Remembers whether the page was visible before, so that setUserVisibleHint can tell a
     * visible-to-hidden change from a repeated hidden call.
     */
    private boolean mVisible;
    /**
     * Static, so every instance shares the value set by the most recent getInstance call.
     */
    private static String learnType;
    /**
     * Container of the answer child fragment; scrollToBottom uses its measured height.
     */
    private View view2;
    private int y;
    private MyScrollView myScrollView;
    private ExplainFragment explainFragment;

    /**
     * Runs on the main thread and drives the load/show cycle: SHOW_QUESTION displays a loaded
     * question or starts its load, and LOAD_QUESTION fetches detail without showing it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_TOAST:
                    showToast(String.valueOf(msg.obj));
                    break;
                case SHOW_QUESTION:
                    // Indexes outside the list are ignored. For example, with 10 questions only
                    // arg1 0 to 9 is handled.
                    if (msg.arg1 >= 0 && msg.arg1 <= testPaper.getQuestionList().size() - 1) {
                        Question question = testPaper.getQuestionList().get(msg.arg1);
                        if (question.isHasLoadDetail()) {
                            // The page's own curIndex is passed to the child fragments, not arg1.
                            showQuestion(question, curIndex);
                            // Preloads only the next question: after the paper's interval in
                            // seconds (e.g. 3 gives 3000 ms), LOAD_QUESTION with atonce false
                            // fetches index arg1+1 but neither shows it nor chains further,
                            // because only SHOW_QUESTION schedules a preload.
                            if (msg.arg1 < testPaper.getQuestionList().size() - 1) {
                                Message message = handler.obtainMessage(LOAD_QUESTION, ++msg.arg1, -1, false);
                                handler.sendMessageDelayed(message, testPaper.getLoadQuestionInterval() * 1000);
                            }
                        } else {
                            // Detail not loaded yet: fetch it with atonce true, so the success
                            // callback posts SHOW_QUESTION for this index and this branch runs
                            // again with the detail present.
                            loadQuestion(msg.arg1, true);
                        }
                    }
                    break;
                case LOAD_QUESTION:
                    loadQuestion(msg.arg1, (Boolean) msg.obj);
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        questionAct = (QuestionAct) activity;
        curIndex = getArguments().getInt("index");
        testPaper = App.getInstance().testPaper;
        curCourse = App.getInstance().curCourse;
        curUnit = App.getInstance().unit;
    }

    /**
     * Saves the answer of a multiple-choice child when the page is swiped away, and triggers the
     * first display of the question only once.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mVisible = true;
        } else {
            if (mVisible) { // 若之前可见
                // 保存用户答案
                Fragment childFragment = getChildFragmentManager().findFragmentById(R.id.lyt_title_option);
                // Only the multiple-choice child is saved here; other child types are not touched
                // on hide.
                if(childFragment instanceof MultipleChoiceFragment){
                    ((MultipleChoiceFragment)childFragment).saveAnswer(false);
                }
            }
            mVisible = false;
        }
        // 该Fragment对象第一次显示时调用显示界面的方法
        if (isVisibleToUser && !hasLoadView) {
            handler.obtainMessage(SHOW_QUESTION, curIndex, -1).sendToTarget();
            hasLoadView = true;
        }
    }

    /**
     * Does not set arguments; the caller must supply a Bundle with "index" before the fragment is
     * attached.
     */
    public static Fragment getInstance(Intent act) {
        Fragment fragment = new QuestionFragment();
        learnType = act.getStringExtra("learnType");
        return fragment;
    }

    /**
     * Marks the activity as loading; loadQuestionFinish clears that flag once the question is on
     * screen.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        questionAct.setIsloadQuestion(true);
        View view = inflater.inflate(R.layout.fragment_question, null);
        loadingLayout = (ViewGroup) view.findViewById(R.id.question_loading_layout);
        myScrollView = (MyScrollView) view.findViewById(R.id.myScrollView);
        bottomPanel = (ViewGroup) view.findViewById(R.id.fragment_question_bottom_panel);
        ((TextView) view.findViewById(R.id.unit_name)).setText(curUnit != null && !TextUtils.isEmpty(curUnit.getTitle()) ? curUnit.getTitle()
                : curCourse.getCourseName());
        lblCurIndex = (TextView) view.findViewById(R.id.cur_question);
        // Shown one-based: curIndex 0 displays "1".
        lblCurIndex.setText(String.valueOf(curIndex + 1));
        view2 = (View) view.findViewById(R.id.lyt_title_option);
        ((TextView) view.findViewById(R.id.total_question)).setText(String.valueOf(testPaper.getQuestionList().size()));
        // 若该Fragment已经销毁，UI已有之前的数据，就不用再加载了
        if (hasLoadView) {
            loadQuestionFinish();
        }
        return view;
    }

    /**
     * The Handler is bound to the calling thread's looper, so this must be called from the main
     * thread. The worker sleeps 100 ms so that layout can finish before view2 is measured. It then
     * scrolls past the answer area plus 47 dp: for example, a height of 800 px and a dip2px result
     * of 94 scrolls to 894.
     */
    public void scrollToBottom() {

        final Handler handler = new Handler();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        y = view2.getMeasuredHeight();
                        myScrollView.scrollTo(0, y + DensityUtil.dip2px(context, 47));
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Posts fullScroll(FOCUS_UP) back to the calling thread's looper with no delay; like
     * scrollToBottom, it must be called from the main thread.
     */
    public void scrollToTop() {
        final Handler handler = new Handler();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        myScrollView.fullScroll(View.FOCUS_UP);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Both overloads do nothing when no explain fragment exists, which is always the case outside
     * practice mode.
     */
    public void refreshUserAnswer() {
        if (explainFragment != null) {
            explainFragment.refreshUserAnswer();
        }
    }

    public void refreshUserAnswer(Question question) {
        if (explainFragment != null) {
            explainFragment.refreshUserAnswer(question);
        }
    }

    public void refreshExplainView(Question question) {
        if (question != null && explainFragment != null) {
            explainFragment.setData(question);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Forwards results to every child fragment, since the answer fragments that start activities
     * live in the child manager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * When the detail is already loaded, only posts SHOW_QUESTION if atonce is true. Otherwise it
     * posts the request and fills the Question in the Volley callback. The callback runs later, so
     * the fragment may already be gone, which is why showQuestion checks for a null manager.
     */
    private void loadQuestion(final int index, final boolean atonce) {
        final Question question = testPaper.getQuestionList().get(index);
        if (question.isHasLoadDetail()) {
            if (atonce) {
                handler.obtainMessage(SHOW_QUESTION, index, -1).sendToTarget();
            }
        } else {
            final JSONArray branchlist = testPaper.getBranchlist();
            Map<String, String> params = new HashMap<String, String>();
            params.put("sessionid", App.getAccount(context).getSessionid());
            params.put("courseid", "" + curCourse.getCourseId());
            // "-1" is sent when the paper has no unit.
            params.put("unitid", curUnit == null ? "-1" : ("" + curUnit.getUnitid()));
            params.put("qid", question.getqId());
            params.put("uid", App.getAccount(context).getUid());
            params.put("paperid", testPaper.getPaperId());
            // The rule is looked up by "case" plus the question type; type 3 uses key "case3".
            params.put("tixingguize", testPaper.getTixingguize().get("case" + question.getType()));
            // Screen size is sent doubled; a width of 720 px sends "1440".
            params.put("screenwidth", String.valueOf(MainAct.ScreenWidthPx * 2));
            params.put("screenheight", String.valueOf(MainAct.ScreenHeightPx * 2));
            VolleyHttpUtil.post("http://api.example/App/loadquestion_v2.1.ashx", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String ret) {
                    try {

                        JSONObject jsonObject = new JSONObject(ret);
                        int errcode = jsonObject.optInt("errcode");
                        String errmsg = jsonObject.optString("errmsg");
                        // optInt returns 0 when errcode is absent, so a response without it counts
                        // as success.
                        if (errcode == 0) {
                            // Each sub-question is built as a new Question and stored on the main
                            // question's branch list. The branchque and addQuestion fields are
                            // reassigned on every response.
                            JSONArray branchqueArray = jsonObject.optJSONArray("branchque");
                            if (null != branchqueArray && branchqueArray.length() > 0) {
                                LogUtil.i(TAG, "branchque:" + branchqueArray);
                                branchque = new ArrayList<Question>();
                                for (int i = 0; i < branchqueArray.length(); i++) {
                                    JSONObject addque = branchqueArray.optJSONObject(i);
                                    addQuestion = new Question();
                                    addQuestion.setCollectState(addque.optString("collectstate"));
                                    addQuestion.setNoteContent(addque.optString("notecontent"));
                                    try {
                                        JSONArray zhishidian = addque.optJSONArray("zhishidian");
                                        if (zhishidian != null) {
                                            // Knowledge points are joined by newlines, e.g. three
                                            // points give "a\nb\nc" with no trailing newline.
                                            StringBuffer sb = new StringBuffer();
                                            int zsize = zhishidian.length();
                                            for (int j = 0; j < zsize; j++) {
                                                sb.append(zhishidian.optJSONObject(j).opt("knowpoint"));
                                                if (j < zsize - 1) {
                                                    sb.append("\n");
                                                }
                                            }
                                            addQuestion.setZhishidian(sb.toString());
                                            addQuestion.setKnowcontent(zhishidian.optJSONObject(i).optString("knowpointcode"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    String contentStr = addque.optString("content");
                                    // Content is XML turned into a map; String.valueOf turns a
                                    // missing key into the text "null", not a Java null.
                                    Map<String, Object> content = XmlUtil.xml2Map(contentStr);
                                    LogUtil.i(TAG, "支题题干:" + (i + 1) + content.get("Title"));
                                    addQuestion.setTitle(String.valueOf(content.get("Title")));
                                    addQuestion.setUnitId(String.valueOf(content.get("UnitId")));
                                    addQuestion.setqGuid(String.valueOf(content.get("QGuid")));
                                    addQuestion.setStem(String.valueOf(content.get("Stem")));
                                    addQuestion.setExtent(String.valueOf(content.get("Extent")));
                                    addQuestion.setThisType(String.valueOf(content.get("ThisType")));
                                    addQuestion.setPageCode(String.valueOf(content.get("PageCode")));
                                    addQuestion.setExplanation(String.valueOf(content.get("Explanation")));
                                    addQuestion.setOption(String.valueOf(content.get("Option")));
                                    addQuestion.setOptionID(String.valueOf(content.get("OptionID")));
                                    addQuestion.setqId(String.valueOf(content.get("QId")));
                                    addQuestion.setVideocode(String.valueOf(content.get("videocode")));

                                    // The saved user answer is matched by qid. If several entries
                                    // share a qid, the last one wins. getString throws
                                    // JSONException on a missing key, which the outer catch
                                    // reports as a JSON error.
                                    if (null != branchlist && branchlist.length() > 0) {

                                        for (int j = 0; j < branchlist.length(); j++) {

                                            String qid = branchlist.optJSONObject(j).getString("qid");
                                            String useranswer = branchlist.optJSONObject(j).getString("useranswer");

                                            if (qid.equals(content.get("QId"))) {
                                                addQuestion.setUseranswer(useranswer);
                                            }
                                        }

                                    }
                                    branchque.add(addQuestion);
                                }

                                question.setBranchque(branchque);
                            }
                            // The main question is taken from the first element of "mainque" and
                            // filled in place. It keeps its own qId, which is not overwritten from
                            // the content.
                            JSONObject mainque = jsonObject.optJSONArray("mainque").optJSONObject(0);
                            JSONArray zhishidian = mainque.optJSONArray("zhishidian");
                            if (zhishidian != null) {
                                StringBuffer sb = new StringBuffer();
                                int zsize = zhishidian.length();
                                for (int i = 0; i < zsize; i++) {
                                    sb.append(zhishidian.optJSONObject(i).opt("knowpoint"));
                                    // Overwritten on each pass, so knowcontent ends with the code
                                    // of the last knowledge point.
                                    question.setKnowcontent((String) zhishidian.optJSONObject(i).opt("knowpointcode"));
                                    if (i < zsize - 1) {
                                        sb.append("\n");
                                    }
                                }
                                question.setZhishidian(sb.toString());
                            }
                            question.setNoteContent(mainque.optString("notecontent"));
                            question.setCollectState(mainque.optString("collectstate"));

                            String contentStr = mainque.optString("content");
                            Map<String, Object> content = XmlUtil.xml2Map(contentStr);
                            question.setUnitId(String.valueOf(content.get("UnitId")));
                            question.setqGuid(String.valueOf(content.get("QGuid")));
                            question.setStem(String.valueOf(content.get("Stem")));
                            question.setTitle(String.valueOf(content.get("Title")));
                            question.setExtent(String.valueOf(content.get("Extent")));
                            question.setThisType(String.valueOf(content.get("ThisType")));
                            question.setPageCode(String.valueOf(content.get("PageCode")));
                            question.setExplanation(String.valueOf(content.get("Explanation")));
                            question.setOption(String.valueOf(content.get("Option")));
                            question.setOptionID(String.valueOf(content.get("OptionID")));
                            // Marking it loaded is what lets a later SHOW_QUESTION display it
                            // instead of fetching again.
                            question.setHasLoadDetail(true);
                            testPaper.getQuestionList().set(index, question);
                            if (atonce) {
                                handler.obtainMessage(SHOW_QUESTION, index, -1).sendToTarget();
                            }
                        } else {
                            // On a server error only a toast is shown, so the loading layout stays
                            // visible.
                            showToast(errmsg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(R.string.unknown_json);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError e) {
                    e.printStackTrace();
                    showToast(R.string.network_error);
                }
            });
        }
    }

    /**
     * The title fragment lives in the parent manager and is shared, so it is created once and then
     * only updated. The answer fragment lives in this page's child manager.
     */
    private void showQuestion(Question question, int index) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            LogUtil.i(TAG, "fragmentManager is null");
        } else {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            TitleFragment titleFragment = (TitleFragment) fragmentManager.findFragmentById(R.id.fragment_title);
            if (titleFragment == null) {
                ft.add(R.id.fragment_title, TitleFragment.newInstance(curUnit, curCourse, question));
            } else {
                titleFragment.setQuestion(question);
            }

            FragmentTransaction childFt = getChildFragmentManager().beginTransaction();

            // 练习模式，创建解析页签
            if (isPracticeMode()) {
                Bundle arguments = new Bundle();
                arguments.putSerializable("question", question);
                arguments.putInt("index", index);
                arguments.putString("learnType", learnType);
                createExplainFragment(arguments);
            }

            // Engine mode picks the answer view: 1 single choice, 2 multiple choice, 3 judgement,
            // 4 subject. Any other value leaves the container unchanged.
            switch (question.getEnginemode()) {
                case 1:
                    childFt.replace(R.id.lyt_title_option, SingleChoiceFragment.newInstance(question, index));
                    break;
                case 2:
                    childFt.replace(R.id.lyt_title_option, MultipleChoiceFragment.newInstance(question, index));
                    break;
                case 3:
                    childFt.replace(R.id.lyt_title_option, JudgementFragment.newInstance(question, index));
                    break;
                case 4:
                    childFt.replace(R.id.lyt_title_option, SubjectFragment.newInstance(question, index));
                    break;
                default:
                    break;
            }

            // State loss is allowed because this can run from an asynchronous network callback
            // after the activity has saved its state.
            childFt.commitAllowingStateLoss();
            ft.commitAllowingStateLoss();

            // Hides the loading layout even when the engine mode matched no child fragment.
            loadQuestionFinish();
        }
    }

    /**
     * The fragment is added and then shown or hidden in separate commits. Learn type "13" shows it
     * at once and scrolls to the bottom; every other type keeps it hidden.
     */
    private void createExplainFragment(Bundle bundle) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        explainFragment = ExplainFragment.newInstance(bundle);
        ft.add(R.id.lyt_explain, explainFragment).commitAllowingStateLoss();

        if (TextUtils.equals("13", testPaper.getLearnType())) {
            showExplainFragment();
        } else {
            hideExplainFragment();
        }
    }

    /**
     * Differs from showExplainFragments only in scroll direction: this one scrolls below the
     * answer area, the other scrolls to the top.
     */
    public void showExplainFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.show(explainFragment).commitAllowingStateLoss();
        scrollToBottom();
    }

    public void showExplainFragments() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.show(explainFragment).commitAllowingStateLoss();
        scrollToTop();
    }

    /**
     * Assumes explainFragment was created, which happens only in practice mode.
     */
    public void hideExplainFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.hide(explainFragment).commitAllowingStateLoss();
    }

    /**
     * Hides the loading layout, shows the scroll view and bottom panel, and clears the loading
     * flag set in onCreateView.
     */
    private void loadQuestionFinish() {
        loadingLayout.setVisibility(View.GONE);
        myScrollView.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        questionAct.setIsloadQuestion(false);
    }

    /**
     * Delegates navigation to the activity with fixed flags.
     */
    public void getQuetion(int curIndex) {
        questionAct.showQuestion(false, curIndex, false, true);
    }

    /**
     * True for any of six learn type codes. Only in these modes does showQuestion create an
     * explain fragment.
     */
    public boolean isPracticeMode() {
        return TextUtils.equals("2", testPaper.getLearnType()) || TextUtils.equals("12", testPaper.getLearnType())
                || TextUtils.equals("7", testPaper.getLearnType()) || TextUtils.equals("13", testPaper.getLearnType())
                || TextUtils.equals("15", testPaper.getLearnType()) || TextUtils.equals("16", testPaper.getLearnType());
    }

}
