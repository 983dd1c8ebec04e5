/*
 * Builds a request for a question paper from fixed course and learn-type settings plus optional
 * ids, loads it over HTTP, and on success stores the paper on the App instance and opens
 * QuestionAct with matching extras. start, launch and resumeFromPaper post to the same load path
 * and differ only in the paper id and the fresh flag. startTest posts the intelligent-test
 * settings to a separate path. Call the setters before loading, because baseParams and openPaper
 * read the fields when the request is built and when its answer arrives.
 */
package util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.question.QuestionAct;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a paper of questions (a practice of a learn type, a chapter, a know point, a paper to
 * resume, an intelligent test) and opens it in {@link QuestionAct}.
 */
public class MockExamLauncher {

    private static final String TAG = "MockExamLauncher";

    private final Activity activity;
    private final int learnType;
    private final String typeTitle;
    private final String courseId;
    /**
     * Optional ids start empty, and the setters turn null into empty, so these fields never send
     * null.
     */
    private String kpId = "";
    private String unitId = "";
    private String studyType = "";
    /**
     * Passed to QuestionAct as isAnalysisMode. setExtra replaces it only with a non-empty value.
     */
    private String analysisMode = "0";
    private String from = "";
    private String type = "";

    // Intelligent test settings, see setTestInfo.
    private String times = "";
    /**
     * Also decides the zq extras: openPaper adds them only when this title is non-empty, and a
     * null title counts as empty.
     */
    private String testTitle = "";
    private String questionNum = "";
    private String testType = "";
    private String level = "";
    /**
     * Replaced by the id field of a loaded answer when one is present, so QuestionAct receives the
     * server's id as zqId.
     */
    private String testId = "";

    public MockExamLauncher(Activity activity, int learnType, String typeTitle, String courseId) {
        this.activity = activity;
        this.learnType = learnType;
        this.typeTitle = typeTitle;
        this.courseId = courseId;
    }

    public MockExamLauncher(Activity activity, int learnType, String typeTitle, String courseId, String kpId) {
        this(activity, learnType, typeTitle, courseId);
        this.kpId = kpId == null ? "" : kpId;
    }

    public MockExamLauncher(Activity activity, int learnType, String typeTitle, String courseId, String kpId, String unitId) {
        this(activity, learnType, typeTitle, courseId, kpId);
        this.unitId = unitId == null ? "" : unitId;
    }

    public MockExamLauncher setUnitId(String unitId) {
        this.unitId = unitId == null ? "" : unitId;
        return this;
    }

    public void setStudyType(String studyType) {
        this.studyType = studyType == null ? "" : studyType;
    }

    /** The answer screen's mode as saved with the last practice ("0" practice, "1" analysis...). */
    public void setExtra(String analysisMode) {
        if (!TextUtils.isEmpty(analysisMode)) {
            this.analysisMode = analysisMode;
        }
    }

    public void setFrom(String from) {
        this.from = from == null ? "" : from;
    }

    public void setType(String type) {
        this.type = type == null ? "" : type;
    }

    /**
     * Values are stored as given, without the null-to-empty step of the other setters.
     */
    public void setTestInfo(String times, String title, String questionNum, String type, String level, String testId) {
        this.times = times;
        this.testTitle = title;
        this.questionNum = questionNum;
        this.testType = type;
        this.level = level;
        this.testId = testId;
    }

    /** A new practice: the paper starts at its first question with the time at zero. */
    public void start() {
        // Fresh is true only here, which makes openPaper pass isGone as gone. launch and
        // resumeFromPaper pass it empty.
        load("/study/loadpaper", "【考点练习】获取试卷", baseParams(""), true);
    }

    public void start(String unitId) {
        setUnitId(unitId);
        start();
    }

    /** Continues the last practice where it was left. */
    public void launch() {
        load("/study/loadpaper", "【考点练习】获取试卷", baseParams(""), false);
    }

    public void launch(String unitId) {
        setUnitId(unitId);
        launch();
    }

    /** Opens a paper already begun, with its answers. */
    public void resumeFromPaper(String paperId) {
        load("/study/loadpaper", "【考点练习】获取试卷", baseParams(paperId), false);
    }

    /** Opens an intelligent test (see setTestInfo) built on the given paper. */
    public void startTest(String paperId) {
        Map<String, String> params = baseParams(paperId);
        // The category id comes from the app's selected home course, or is empty when none is
        // selected.
        params.put("categoryId", App.getInstance().homeSelectCourse == null ? ""
                : String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
        // Added beside the courseid that baseParams already holds, so both spellings are sent.
        params.put("courseId", courseId);
        params.put("title", testTitle);
        params.put("questionNum", questionNum);
        // Overwrites the type that setType put in baseParams, so this path always sends testType
        // under type.
        params.put("type", testType);
        params.put("level", level);
        params.put("time", times);
        params.put("id", testId);
        load("/study/loadIntelnewpaper", "【考点练习】创建智能组卷", params, false);
    }

    private Map<String, String> baseParams(String paperId) {
        Account account = App.getAccount(activity);
        Map<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("market", App.market);
        params.put("courseid", courseId);
        params.put("learntype", String.valueOf(learnType));
        params.put("unitid", unitId);
        params.put("kpid", kpId);
        params.put("studytype", studyType);
        params.put("paperid", paperId);
        params.put("from", from);
        params.put("type", type);
        return params;
    }

    private void load(String path, String description, Map<String, String> params, boolean fresh) {
        // Each callback hides the indicator before anything else, so an exception while handling
        // the answer leaves it off.
        setLoading(true);
        HttpRequestHelper.request(activity, TAG, App.baseUrl + path, description, params,
                response -> {
                    setLoading(false);
                    onPaperLoaded(response, fresh);
                },
                error -> {
                    setLoading(false);
                    showToast(activity.getString(R.string.network_error));
                });
    }

    private void onPaperLoaded(String response, boolean fresh) {
        try {
            JSONObject json = new JSONObject(response);
            int errcode = json.optInt("errcode");
            // Code 20004 brings up the login prompt instead of a message. Any other nonzero code
            // shows errmsg, and a missing errcode reads as 0 and is handled as success.
            if (errcode == 20004) {
                LoginGuard.showLoginPrompt(activity);
                return;
            }
            if (errcode != 0) {
                showToast(json.optString("errmsg"));
                return;
            }
            TestPaperNew paper = TestPaperNew.parse(json);
            // A paper without questions is not opened; the user gets a toast instead.
            if (paper == null || paper.getQuestionList() == null || paper.getQuestionList().isEmpty()) {
                showToast("暂无试题");
                return;
            }
            if (json.has("id")) {
                testId = json.optString("id");
            }
            openPaper(paper, fresh);
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(activity.getString(R.string.unknown_error));
        }
    }

    private void openPaper(TestPaperNew paper, boolean fresh) {
        // The answer can arrive after the user has left the screen. A finishing activity opens
        // nothing, and the paper is then not stored either.
        if (activity.isFinishing()) {
            return;
        }
        // The paper is not put in the intent. It is left on the App instance in both fields,
        // replacing any paper stored there before.
        App.getInstance().testPaper = paper;
        App.getInstance().currentPaper = paper;
        Intent intent = new Intent(activity, QuestionAct.class);
        intent.putExtra("isAnalysisMode", analysisMode);
        intent.putExtra("learnType", String.valueOf(learnType));
        intent.putExtra("typetitle", typeTitle);
        intent.putExtra("studytype", studyType);
        intent.putExtra("unitid", unitId);
        intent.putExtra("courseId", courseId);
        intent.putExtra("kpId", kpId);
        intent.putExtra("isGone", fresh ? "gone" : "");
        if (!TextUtils.isEmpty(testTitle)) {
            intent.putExtra("zqtimer", times);
            intent.putExtra("zqtitle", testTitle);
            intent.putExtra("zqquestionNum", questionNum);
            intent.putExtra("zqtype", testType);
            intent.putExtra("zqlevel", level);
            intent.putExtra("zqId", testId);
        }
        activity.startActivity(intent);
    }

    private void setLoading(boolean loading) {
        // Loading UI is shown only on BaseActivity screens; other activities load without it.
        if (activity instanceof BaseActivity) {
            if (loading) {
                ((BaseActivity) activity).showLoading();
            } else {
                ((BaseActivity) activity).hideLoading();
            }
        }
    }

    private void showToast(String message) {
        // Null or empty messages are skipped, so an error answer without errmsg shows nothing.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
