/*
 * Collects a star rating for up to five course criteria, plus free-text advice, and posts them as
 * one evaluation. Each FullRatingBar listener turns its star count into a score string from 1 to
 * 10, stores it in its own starScore field and mirrors it in a label through updateGradeText.
 * Module "26" shows the fourth criterion; for other modules that criterion is hidden and
 * submitCheck fills it in as 10. submitCheck must pass before submitEvaluation sends request 289.
 * Its reply finishes the screen and posts a message that onMessage turns into a thank-you toast,
 * while onError gives error code 40003 its own message.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import util.KeyboardUtils;

import cn.udesk.AndroidBug5497Workaround;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.view.FullRatingBar;
import com.prisavan.view.MyScrollView;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 直播评价
 */
public class LiveEvaluationActivity extends BaseActivity implements View.OnClickListener {

    private EditText adviseEdit;// 建议
    /**
     * The limit of 200 drives both the warning in the TextWatcher and the length check in
     * submitCheck.
     */
    private final int maxLength = 200;// 输入文字长度

    private FullRatingBar starBar1;
    private FullRatingBar starBar2;
    private FullRatingBar starBar3;

    private FullRatingBar starBar4;
    private FullRatingBar starBar5; // 综合

    private TextView tvGrade1;
    private TextView tvGrade2;
    private TextView tvGrade3;
    private TextView tvGrade4;
    private TextView tvGrade5;
    private TextView tvGrade6;

    /**
     * Each score is "" when its bar is set back to zero, or a string from 1 to 10. It is null
     * before the bar is first touched, which TextUtils.isEmpty treats the same as empty.
     */
    private String starScore1;
    private String starScore2;
    private String starScore3;
    private String starScore4;
    private String starScore5; // 综合
    private String advise = "";
    private String module;// 模块
    private String videoId; // 视频id
    private String courseId; // 课程id
    private String liveType;  // 类型
    private String adviseText;// 建议

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_evaluation);
        AndroidBug5497Workaround.assistActivity(this);
        // readIntent must run before initViews, because initViews branches on module.
        readIntent(getIntent());
        initViews();
        setRatingListeners();
    }

    private void readIntent(Intent intent) {
        courseId = intent.getStringExtra("courseId");
        liveType = intent.getStringExtra("liveType");
        module = intent.getStringExtra("module");
        videoId = intent.getStringExtra("videoid");
        // Without a courseId in the intent, the id of the app's current course is used.
        if (TextUtils.isEmpty(courseId)) courseId = App.getInstance().currentCourse.getId();
    }

    private void initViews() {
        findViewById(R.id.submit_layout).setOnClickListener(this);

        starBar1 = findViewById(R.id.star1);
        starBar2 = findViewById(R.id.star2);
        starBar3 = findViewById(R.id.star3);
        starBar4 = findViewById(R.id.star4);
        starBar5 = findViewById(R.id.star5);

        tvGrade1 = findViewById(R.id.text_grade1);
        tvGrade2 = findViewById(R.id.text_grade2);
        tvGrade3 = findViewById(R.id.text_grade3);
        tvGrade4 = findViewById(R.id.text_grade4);
        tvGrade5 = findViewById(R.id.text_grade5);
        tvGrade6 = findViewById(R.id.text_grade6);
        adviseEdit = findViewById(R.id.act_grade_edit);
        adviseEdit.setMaxLines(maxLength);
        // Only module "26" shows the fourth criterion, together with its stars and score label;
        // every other module hides all three views.
        if (TextUtils.equals("26", module)) {
            tvGrade4.setText("讲师亲和力强，与学员互动及时。");
            tvGrade5.setText("您对本次课程的综合评分是？");
            tvGrade6.setText("其他建议");
            tvGrade4.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvGrade4, View.VISIBLE);
            starBar4.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(starBar4, View.VISIBLE);
            View textStar4 = findViewById(R.id.text_star4);
            textStar4.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(textStar4, View.VISIBLE);
        } else {
            tvGrade5.setText("您对本次课程的综合评分是？");
            tvGrade6.setText("其他建议");
            tvGrade4.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvGrade4, View.GONE);
            starBar4.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(starBar4, View.GONE);
            View textStar4 = findViewById(R.id.text_star4);
            textStar4.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(textStar4, View.GONE);
        }
        MyScrollView scrollView = findViewById(R.id.scroll_layout);
        scrollView.setScrollViewListener(this::onScrollChanged);

        adviseEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The warning appears on every edit while the text is at or above 200 characters.
                if (s.length() >= maxLength) {
                    CustomToast toast = CustomToast.makeText(context, "最多输入" + maxLength + "字符哦~", 0);
                    toast.show();
                    VdsAgent.showToast(toast);
                    s.subSequence(maxLength, s.length());
                }

            }
        });
    }


    private void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
        // oldy > y means the scroll offset decreased, i.e. the user scrolled back up; the keyboard
        // is hidden then.
        if (oldy > y) KeyboardUtils.hideKeyboard(context);
    }

    private void setRatingListeners() {
        // All five listeners follow one rule: zero stars gives "" (unrated), otherwise the stars
        // are doubled and rounded. So 3.5 stars become "7" and 0.5 stars become "1".
        starBar1.setOnRatingChangeListener(new FullRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                if (ratingCount == 0) starScore1 = "";
                else starScore1 = String.valueOf(Math.round(ratingCount * 2.0f));
                updateGradeText(starScore1, R.id.text_star1);
            }
        });
        starBar2.setOnRatingChangeListener(new FullRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                if (ratingCount == 0) starScore2 = "";
                else starScore2 = String.valueOf(Math.round(ratingCount * 2.0f));
                updateGradeText(starScore2, R.id.text_star2);
            }
        });
        starBar3.setOnRatingChangeListener(new FullRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                if (ratingCount == 0)
                    starScore3 = "";
                else
                    starScore3 = String.valueOf(Math.round(ratingCount * 2.0f));

                updateGradeText(starScore3, R.id.text_star3);
            }
        });
        starBar4.setOnRatingChangeListener(new FullRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                if (ratingCount == 0)
                    starScore4 = "";
                else
                    starScore4 = String.valueOf(Math.round(ratingCount * 2.0f));

                updateGradeText(starScore4, R.id.text_star4);
            }
        });
        starBar5.setOnRatingChangeListener(new FullRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                if (ratingCount == 0)
                    starScore5 = "";
                else
                    starScore5 = String.valueOf(Math.round(ratingCount * 2.0f));

                updateGradeText(starScore5, R.id.text_star5);
            }
        });
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.submit_layout:
                submitCheck();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending callback and message on the inherited handler once the screen is
        // destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * 提交检测
     */
    private void submitCheck() {

        // The checks run in criterion order and return at the first unrated bar, so only one
        // prompt is shown per tap.
        if (TextUtils.isEmpty(starScore1)) {
            showMessage("请完成打分");
            return;
        }
        if (TextUtils.isEmpty(starScore2)) {
            showMessage("请完成打分");
            return;
        }
        if (TextUtils.isEmpty(starScore3)) {
            showMessage("请完成打分");
            return;
        }
        // Outside module "26" the hidden fourth criterion is sent as 10, so the evaluation string
        // always holds five comma-separated scores, e.g. "8,6,10,10,9".
        if (TextUtils.equals("26", module)) {
            if (TextUtils.isEmpty(starScore4)) {
                showMessage("请完成打分");
                return;
            }
        } else
            starScore4 = "10"; // 未显示第四项评分时默认满分

        if (TextUtils.isEmpty(starScore5)) {
            showMessage("请完成打分");
            return;
        }

        adviseText = adviseEdit.getText().toString();
        // Text longer than 200 characters blocks the submit with a warning; text of exactly 200
        // characters is still sent.
        if (adviseText.length() > maxLength) {
            CustomToast toast = CustomToast.makeText(getApplicationContext(), "最多输入" + maxLength + "字符哦~", 0);
            toast.show();
            VdsAgent.showToast(toast);
        } else submitEvaluation();
    }

    /**
     * 提交评价
     */
    public void submitEvaluation() {

        // The loading indicator is shown before the request is sent.
        showLoading("发布中…");
        HashMap<String, String> p = new HashMap<>();
        p.put("sessionid", App.getUser(context).getSessionid());
        p.put("uid", App.getUser(context).getUid());
        p.put("courseid", courseId);
        p.put("module", module);
        p.put("advise", adviseText);
        p.put("clientype", "androidapp");
        p.put("Type", String.valueOf(liveType));
        p.put("vid", videoId);
        // The order of the scores matches the bars: criteria one to four, then the overall score
        // last.
        p.put("evaluation", starScore1 + "," + starScore2 + "," + starScore3 + "," + starScore4 + "," + starScore5);

        // Request code 289 is the one value that onResponse, onError and onMessage all match on.
        sendRequest(App.baseUrl + "/video/evaluateAuditionClass", "【直播】知行官网评价视频、直播", p, 289);
    }

    @Override
    protected void onMessage(Message msg) {
        // Uses the application context because the activity has already called finish() by the
        // time this message arrives.
        if (msg.what == 289) {
            CustomToast toast = CustomToast.makeText(getApplicationContext(), "发布成功，感谢评价~", 0);
            toast.show();
            VdsAgent.showToast(toast);
        }
    }

    @Override
    protected void onError(int which, int errorCode, String errorReason) {
        if (which == 289) {
            // Code 40003 gets a fixed message about special characters; any other error shows the
            // server's own reason.
            if (errorCode == 40003) showMessage("评价语不能包含特殊字符~");
            else showMessage(errorReason);
        }
    }

    @Override
    protected void onResponse(JSONObject response, int which) {
        super.onResponse(response, which);
        // finish() runs first, then message 289 is posted to the handler so that onMessage shows
        // the thank-you toast.
        if (which == 289) {
            finish();
            handler.obtainMessage(289).sendToTarget();
        }
    }

    /**
     * 根据分数显示对应的评价文字
     */
    private void updateGradeText(String grade, int viewId) {
        // Maps each pair of scores to one word: 1–2, 3–4, 5–6, 7–8 and 9–10. For example, "7"
        // shows "7分 满意". An empty grade matches no case, and the label falls back to the rating
        // prompt.
        String gradeStr = "";
        switch (grade) {
            case "1":
            case "2":
                gradeStr = "不满意";
                break;
            case "3":
            case "4":
                gradeStr = "一般";
                break;
            case "5":
            case "6":
                gradeStr = "不错";
                break;
            case "7":
            case "8":
                gradeStr = "满意";
                break;
            case "9":
            case "10":
                gradeStr = "超赞";
                break;
        }

        TextView tv_star = findViewById(viewId);
        if (!TextUtils.isEmpty(grade))
            tv_star.setText(grade + "分 " + gradeStr);
        else
            tv_star.setText("请滑动或点击星星评价");
    }

    @Override
    public void onExit() {
        super.onExit();
    }

}
