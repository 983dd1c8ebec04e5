/*
 * Steps through the subjective questions held on the App singleton one at a time. For each one it
 * shows the stem, the title, the user's answer, the reference answer and the maximum score, and
 * lets a score be typed in. onCreate reads the shared course, unit and question list, then refresh
 * draws the question at curIndex; an index outside the list sets RESULT_OK and closes the screen.
 * Saving checks the typed score against the shown maximum and posts it with the session, user,
 * paper and question ids, and onResponseOk then stores the score on the question and moves on. The
 * next button moves on without saving.
 */
package cn.talnono.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Course;
import cn.talnono.domain.Question;
import cn.talnono.domain.Unit;
import cn.talnono.main.BaseAct;
import cn.talnono.pic.MyImageGetter;
import cn.talnono.util.LogUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ScoreSubjectAct extends BaseAct implements View.OnClickListener {
    /**
     * Index into subjectQuestions of the question on screen; it is only ever incremented, by the
     * next button or by a handled save reply.
     */
    public int curIndex = 0;
    /**
     * Action id passed to post and matched in onResponseOk to pick out the rating reply.
     */
    public static final int SCORE_SUBJECT_SUCCESS = 1;
    private LinearLayout lytStem;
    private LinearLayout lytTitle;
    private TextView lblCurIndex;
    private TextView lblScore;
    private EditText scoreEditText;

    private Question question;
    private Course curCourse;
    private Unit curUnit;
    private List<Question> subjectQuestions;
    /**
     * Score parsed from the input, kept so onResponseOk can store it on the question after the
     * reply arrives.
     */
    private double score;
    private double questionScore;

    public static ScoreSubjectAct getInstance(Intent data) {
        ScoreSubjectAct fragment = new ScoreSubjectAct();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        setContentView(R.layout.activity_subject);
        // Must run before the size and refresh calls below, which both read subjectQuestions.
        getDate();
        scoreEditText = (EditText) findViewById(R.id.score_edit_text);
        ((TextView) findViewById(R.id.score_total_question)).setText(String.valueOf(subjectQuestions.size()));
        refresh(curIndex);
        LogUtil.i("devtag", "第" + (curIndex + 1) + "题,onAttach");
    }

    private void getDate() {
        curCourse = App.getInstance().curCourse;
        curUnit = App.getInstance().unit;
        subjectQuestions = App.getInstance().subjectQuestions;
    }

    private void refresh(int curIndex) {
        // Past the last question (e.g. size 3, index 3) the screen returns RESULT_OK and closes
        // instead of drawing.
        if (curIndex < 0 || curIndex >= subjectQuestions.size()) {
            setResult(RESULT_OK);
            finish();
        } else {
            question = subjectQuestions.get(curIndex);
            ((TextView) findViewById(R.id.score_unit_name)).setText(curUnit == null || TextUtils.isEmpty(curUnit.getTitle()) ? curCourse.getCourseName() : curUnit.getTitle());
            lblCurIndex = (TextView) findViewById(R.id.score_cur_question);
            lblCurIndex.setText(String.valueOf(curIndex + 1));
            TextView lblUserAnser = (TextView) findViewById(R.id.score_user_answer);
            TextView lblRightAnser = (TextView) findViewById(R.id.score_right_answer);
            lblScore = (TextView) findViewById(R.id.score);
            lblUserAnser.setText(question.getUserAnswerTxt());
            lblRightAnser.setText(question.getAnswerTxt());
            // This label is later parsed in onClick as the upper bound for the entered score.
            lblScore.setText(question.getQuestionScore(App.getInstance().testPaper.getFenzhi()));
            // Cleared so a score typed for the previous question is not carried over.
            scoreEditText.setText("");
            lytStem = (LinearLayout) findViewById(R.id.score_lyt_stem);
            if (TextUtils.isEmpty(question.getStem())) {
                lytStem.setVisibility(View.GONE);
            } else {
                lytStem.setVisibility(View.VISIBLE);
                try {
                    // Built with the target TextView and the stem text; the returned object is not
                    // used afterwards.
                    MyImageGetter pic = new MyImageGetter(this,
                            (TextView) findViewById(R.id.score_question_stem), question.getStem());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            lytTitle = (LinearLayout) findViewById(R.id.score_lyt_title);
            if (TextUtils.isEmpty(question.getTitle())) {
                lytTitle.setVisibility(View.GONE);
            } else {
                lytTitle.setVisibility(View.VISIBLE);
                try {
                    // Same pattern as the stem, aimed at the title view.
                    MyImageGetter pic = new MyImageGetter(this,
                            (TextView) findViewById(R.id.score_question_title), question.getTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            findViewById(R.id.score_save).setOnClickListener(this);
            findViewById(R.id.score_next).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.score_save:
                // Blank or whitespace-only input stops here with a toast asking for a score.
                if (TextUtils.isEmpty(scoreEditText.getText().toString().trim())) {
                    showToast("请输入评分");
                    return;
                }
                try {
                    score = Double.parseDouble(scoreEditText.getText().toString().trim());
                    // An empty maximum label parses as 0, so any positive score is then refused by
                    // the check below.
                    questionScore = Double.parseDouble(TextUtils.isEmpty(lblScore.getText().toString().trim()) ? "0" :
                            lblScore.getText().toString().trim());
                } catch (NumberFormatException e) {
                    questionScore = 0;
                    score = 0;
                }
                // With a maximum of 5, an input of 6 is refused, while 5 or 4.5 go through.
                if (score > questionScore) {
                    showToast("输入的分值过大");
                    return;
                }

                HashMap<String, String> params = new HashMap<>();
                params.put("sessionid", App.getAccount(context).getSessionid());
                params.put("uid", App.getAccount(context).getUid());
                params.put("paperid", App.getInstance().testPaper.getPaperId());
                params.put("qid", question.getqId());
                // The trimmed text is sent as typed, not the parsed double.
                params.put("score", scoreEditText.getText().toString().trim());
                post("http://api.exam.example/App/rating.ashx", params, SCORE_SUBJECT_SUCCESS);
                break;
            case R.id.score_next:
                // Pre-increment keeps curIndex and the shown question in step; the skipped
                // question's score is left unchanged.
                refresh(++curIndex);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResponseOk(JSONObject jsonObject, int actionId) {
        super.onResponseOk(jsonObject, actionId);
        switch (actionId) {
            case SCORE_SUBJECT_SUCCESS:
                // Stored as text built from the double, so an input of 4 becomes "4.0".
                question.setScore("" + score);
                // Moving on here rather than in onClick ties the advance to the reply for this
                // action id.
                refresh(++curIndex);
                break;
            default:
				break;
        }
    }
}
