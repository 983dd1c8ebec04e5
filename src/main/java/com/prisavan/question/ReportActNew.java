/*
 * Fetches the report of one handed-in paper from the server, parses it into a TestPaperNew and
 * fills the summary and the answer card from it. onCreate copies the intent extras into fields and
 * wires the clicks, then loadReport sends the request. onReportResponse stores the parsed paper,
 * which every later step reads: showReport counts results, the answer card adapter draws one cell
 * per question, and openAnalysis and practiseAgain start the next screen. resultOf is the single
 * place that turns a question into a result code, and both the counts and the cell colours use it,
 * so they always agree.
 */
package com.prisavan.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import util.HttpRequestHelper;
import util.MockExamLauncher;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.QuestionNew;
import com.prisavan.bean.TestPaperNew;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Report of a handed-in paper: accuracy, right / wrong / undone counts, time spent and an answer
 * card; from here the user reads the analysis (all questions or from one question) or practises
 * the same kind of paper again.
 * <p>
 * Extras: reportPaperId, learnType, typetitle, unitid, courseId, kpId, isAnalysisMode and, for a
 * combined test, zqId, zqtimer, zqlevel, zqquestionNum, zqtitle, zqtype.
 */
public class ReportActNew extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the intent once in onCreate and any of them may be null; loadReport sends a null
     * one as an empty string.
     */
    private String paperId, learnType, typeTitle, unitId, courseId, kpId;
    /**
     * Null until a successful response has been parsed; openAnalysis checks for that, and the
     * answer card adapter is attached only after this is assigned.
     */
    private TestPaperNew paper;

    private TextView accuracyText, rightText, wrongText, undoneText, timeText;
    private GridView answerGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_new);
        Intent intent = getIntent();
        paperId = intent.getStringExtra("reportPaperId");
        learnType = intent.getStringExtra("learnType");
        typeTitle = intent.getStringExtra("typetitle");
        unitId = intent.getStringExtra("unitid");
        courseId = intent.getStringExtra("courseId");
        kpId = intent.getStringExtra("kpId");

        ImageView backImage = (ImageView) findViewById(R.id.report_back_iv);
        TextView titleText = (TextView) findViewById(R.id.report_title_tv);
        accuracyText = (TextView) findViewById(R.id.report_accuracy_tv);
        rightText = (TextView) findViewById(R.id.report_right_tv);
        wrongText = (TextView) findViewById(R.id.report_wrong_tv);
        undoneText = (TextView) findViewById(R.id.report_undone_tv);
        timeText = (TextView) findViewById(R.id.report_time_tv);
        answerGrid = (GridView) findViewById(R.id.report_answer_grid);
        TextView analysisText = (TextView) findViewById(R.id.report_analysis_tv);
        TextView againText = (TextView) findViewById(R.id.report_again_tv);

        titleText.setText(TextUtils.isEmpty(typeTitle) ? "练习报告" : typeTitle);
        backImage.setOnClickListener(this);
        analysisText.setOnClickListener(this);
        againText.setOnClickListener(this);
        // The grid position is the question's index in the paper, so tapping a cell opens the
        // analysis at that question.
        answerGrid.setOnItemClickListener((parent, view, position, id) -> openAnalysis(position));
        // Requested last, after every view has been found, because the response callback writes
        // into those views.
        loadReport();
    }

    private void loadReport() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        // Missing extras are sent as empty strings rather than left out, so the request always
        // carries every key.
        params.put("courseid", courseId == null ? "" : courseId);
        params.put("paperid", paperId == null ? "" : paperId);
        params.put("type", learnType == null ? "" : learnType);
        params.put("unitid", unitId == null ? "" : unitId);
        params.put("market", App.market);
        showLoading(false);
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/study/getPaperReport", "【考点练习】获取练习报告",
                params, this::onReportResponse, error -> {
                    // On a request failure only the loading state is cleared and a network error
                    // shown; paper stays null.
                    hideLoading();
                    showNetworkError();
                });
    }

    private void onReportResponse(String response) {
        hideLoading();
        try {
            JSONObject json = new JSONObject(response);
            // A reply without errcode reads as 0 and is taken as success; any other code shows the
            // server's errmsg and leaves the screen unfilled.
            if (json.optInt("errcode") != 0) {
                showToast(json.optString("errmsg"));
                return;
            }
            // The parsed paper is tagged with the learnType from the intent before it is shown or
            // handed on.
            paper = TestPaperNew.parse(json);
            paper.setLearnType(learnType);
            showReport(json);
        } catch (Exception e) {
            // Any parse or display failure, including a malformed body, ends in the generic error
            // toast.
            showToastRes(R.string.unknown_error);
        }
    }

    private void showReport(JSONObject json) {
        // Each question adds to at most one counter; code "3" (answered but not scored) adds to
        // none, so right + wrong + undone can be less than the question count.
        int right = 0, wrong = 0, undone = 0;
        for (QuestionNew question : paper.getQuestionList()) {
            String result = resultOf(question);
            if ("1".equals(result)) {
                right++;
            } else if ("2".equals(result)) {
                wrong++;
            } else if ("0".equals(result)) {
                undone++;
            }
        }
        // The server's accuracy string wins when the key is present, and the computed value is
        // only a fallback; integer division rounds down, e.g. 2 right of 3 gives 66%.
        int scored = right + wrong;
        // Accuracy counts the scored answers only, e.g. 8 right of 10 answered gives "80%".
        String accuracy = json.optString("accuracy", scored == 0 ? "0%" : (right * 100 / scored) + "%");
        accuracyText.setText(accuracy);
        rightText.setText(String.valueOf(right));
        wrongText.setText(String.valueOf(wrong));
        undoneText.setText(String.valueOf(undone));
        // A missing or non-numeric wastetime becomes 0 and shows as 00:00:00.
        timeText.setText(formatSeconds(parseLong(paper.getWastetime())));
        // The adapter is attached only here, after paper is set, because its methods read paper
        // directly.
        answerGrid.setAdapter(new AnswerCardAdapter());
    }

    /** "0" undone, "1" right, "2" wrong, "3" not scored; a combined question counts as answered once any part is. */
    private static String resultOf(QuestionNew question) {
        // Only a combined question (struct 2) with sub-questions is judged from its parts; an
        // empty sub-list falls through to the question's own result. Examples: parts "1","0" give
        // "3", parts "1","2" give "2", parts "0","0" give "0".
        if (question.getStruct() == 2 && !question.getSubquestionList().isEmpty()) {
            boolean answered = false, allRight = true, anyWrong = false;
            for (QuestionNew sub : question.getSubquestionList()) {
                String result = sub.isRight();
                answered |= !"0".equals(result);
                allRight &= "1".equals(result);
                anyWrong |= "2".equals(result);
            }
            return !answered ? "0" : allRight ? "1" : anyWrong ? "2" : "3";
        }
        // An isright of 1, 2 or 3 decides the result; any other value falls back to the string
        // from isRight().
        switch (question.getIsright()) {
            case 1:
                return "1";
            case 2:
                return "2";
            case 3:
                return "3";
            default:
                return question.isRight();
        }
    }

    /**
     * Null, empty or non-numeric text gives 0 instead of throwing.
     */
    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Hours are not wrapped at 24; e.g. 3725 seconds gives 01:02:05.
     */
    private static String formatSeconds(long seconds) {
        return String.format(java.util.Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Opens the paper in analysis mode at the given question. */
    private void openAnalysis(int questionIndex) {
        // Covers the analysis button, which can be tapped before the report has loaded or after
        // loading failed.
        if (paper == null || paper.getQuestionList().isEmpty()) {
            showToastRes(R.string.unknown_error);
            return;
        }
        // The parsed paper goes into the application-wide currentPaper field; only indexes and
        // flags travel in the intent.
        App.getInstance().currentPaper = paper;
        Intent intent = new Intent(this, QuestionAct.class);
        // All extras of this screen, the combined-test ones included, are copied first, so the
        // puts below override isAnalysisMode and add the start position, always at the first
        // sub-question.
        intent.putExtras(getIntent());
        intent.putExtra("isAnalysisMode", "1");
        intent.putExtra("question_index", questionIndex);
        intent.putExtra("subquestion_index", 0);
        startActivity(intent);
    }

    /** Starts a new paper of the same kind. */
    private void practiseAgain() {
        int type;
        try {
            // learnType must be an integer string; null or any other value shows the error toast
            // and nothing is started.
            type = Integer.parseInt(learnType);
        } catch (Exception e) {
            showToastRes(R.string.unknown_error);
            return;
        }
        Intent intent = getIntent();
        MockExamLauncher launcher = new MockExamLauncher(this, type, typeTitle, courseId, kpId == null ? "" : kpId, unitId);
        // The combined-test details are passed only when a non-empty zqId extra is present.
        if (!TextUtils.isEmpty(intent.getStringExtra("zqId"))) {
            launcher.setTestInfo(intent.getStringExtra("zqtimer"), intent.getStringExtra("zqtitle"),
                    intent.getStringExtra("zqquestionNum"), intent.getStringExtra("zqtype"),
                    intent.getStringExtra("zqlevel"), intent.getStringExtra("zqId"));
        }
        launcher.start();
        // The report closes once the new practice has been started, so going back does not return
        // to it.
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The analysis button always opens at the first question, unlike a grid tap.
        if (id == R.id.report_back_iv) {
            finish();
        } else if (id == R.id.report_analysis_tv) {
            openAnalysis(0);
        } else if (id == R.id.report_again_tv) {
            practiseAgain();
        }
    }

    private class AnswerCardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paper.getQuestionList().size();
        }

        @Override
        public Object getItem(int position) {
            return paper.getQuestionList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_answer_card, parent, false);
            }
            TextView numberText = (TextView) convertView.findViewById(R.id.report_number_tv);
            numberText.setText(String.valueOf(position + 1));
            // Cell colour comes from the same resultOf used for the counts; "0" and any unexpected
            // code both get the undone look.
            String result = resultOf(paper.getQuestionList().get(position));
            int background;
            switch (result) {
                case "1":
                    background = R.drawable.shape_sub_question_right;
                    break;
                case "2":
                    background = R.drawable.shape_sub_question_wrong;
                    break;
                case "3":
                    background = R.drawable.shape_sub_question_answered;
                    break;
                default:
                    background = R.drawable.shape_sub_question_undone;
                    break;
            }
            numberText.setBackgroundResource(background);
            return convertView;
        }
    }
}
