/*
 * Fetches today's daily-practice paper for the course given in the courseId extra, then either
 * shows a message in place or hands the parsed paper to the answer screen. onCreate sends one
 * request, and handleResponse routes its result: an agreement error opens a dialog, any other
 * error or an empty paper is shown as text, and a usable paper is stored app-wide before
 * QuestionAct starts and this screen closes.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.question.QuestionAct;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 每日一练；由班级页带 courseId 打开。取当天的每日一练试卷，进入答题页（learnType 133）。
 */
public class DailyPracticeAct extends BaseActivity {

    /**
     * Request code that lets handleResponse ignore any response other than the paper request sent
     * in onCreate.
     */
    private static final int DAY_EXAM_PAPER = 0x2401;

    private TextView messageText;
    private String courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_daily_practice);
        findViewById(R.id.gobcak_iv).setOnClickListener(v -> finish());
        messageText = findViewById(R.id.daily_message_tv);
        // Kept in a field because both the agreement dialog and the answer-screen intent pass it
        // on.
        courseId = getIntent().getStringExtra("courseId");
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("courseid", courseId);
        // An empty paperid is sent so that the server picks the day's paper.
        params.put("paperid", "");
        params.put("type", "133");
        sendRequest(App.baseUrl + "/dayExam/getDayExamPaper", "【每日一练】获取每日一练试卷", params, DAY_EXAM_PAPER, true, true);
    }

    @Override
    protected void handleResponse(JSONObject json, int code) {
        if (code != DAY_EXAM_PAPER) {
            return;
        }
        int errcode = json.optInt("errcode");
        // Either of these two codes asks the user to sign; 立即签署 opens SignAnAgreementActivity with
        // from=false and leaves this screen open, while 返 回 closes it.
        if (errcode == 10004 || errcode == 10003) {
            showConfirmDialog(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署",
                    (index, v) -> startActivity(new Intent(context, SignAnAgreementActivity.class)
                            .putExtra("courseId", courseId).putExtra("from", false)),
                    "返 回", (index, v) -> finish());
            return;
        }
        if (errcode != 0) {
            messageText.setText(json.optString("errmsg"));
            return;
        }
        TestPaperNew paper;
        // A parse failure is treated like a server error, so the user sees errmsg rather than a
        // crash.
        try {
            paper = TestPaperNew.parse(json);
        } catch (org.json.JSONException e) {
            messageText.setText(json.optString("errmsg"));
            return;
        }
        if (paper.getQuestionList().isEmpty()) {
            messageText.setText("今日暂无练习");
            return;
        }
        // The paper object goes to the answer screen only through this app-wide field, so it must
        // be set before startActivity.
        App.getInstance().currentPaper = paper;
        Intent intent = new Intent(context, QuestionAct.class);
        // State "1" gives isAnalysisMode "1"; any other state, including an empty one, gives "3".
        intent.putExtra("isAnalysisMode", "1".equals(paper.getState()) ? "1" : "3");
        intent.putExtra("learnType", "133");
        intent.putExtra("typetitle", "每日一练");
        intent.putExtra("unitid", paper.getPaperid());
        intent.putExtra("courseId", courseId);
        startActivity(intent);
        // Closing after the launch means Back from the answer screen skips this loading page.
        finish();
    }
}
