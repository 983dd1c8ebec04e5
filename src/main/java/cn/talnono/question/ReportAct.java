/*
 * Fills the report from the shared paper in App.getInstance().testPaper: unit name, answered out
 * of total, right, wrong, accuracy and a grid answer sheet over its question list. It then posts
 * the paper id with the session and writes the reply's accuracy into the score view, as points for
 * exams and as a percentage otherwise. Every route to solutions starts SolutionAct, which reads
 * the same shared paper. A grid tap passes the tapped position as index, and the two buttons open
 * all questions or only the wrong ones.
 */
package cn.talnono.question;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Question;
import cn.talnono.domain.TestPaper;
import cn.talnono.main.BaseAct;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The report of the paper just worked (extra learnType): the score the server gives it from the answers it keeps
 * (for an exam, learnType 5 or 6, the points; otherwise the share of the points won, in percent), answered, right and wrong
 * counts, the accuracy, and the answer sheet; a question of the sheet opens its solution, the buttons all or the
 * wrong ones.
 */
public class ReportAct extends BaseAct implements View.OnClickListener {

    /**
     * Action id that routes the score reply in onResponseOk.
     */
    private static final int LOAD_SCORE = 1;
    private TestPaper paper;
    private TextView score;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        setContentView(R.layout.act_report);
        // The screen that ran the paper must set it in App before this one starts; every view
        // below reads it.
        paper = App.getInstance().testPaper;
        TextView unit = (TextView) findViewById(R.id.report_unit_name);
        TextView answered = (TextView) findViewById(R.id.report_answered);
        TextView right = (TextView) findViewById(R.id.report_right);
        TextView wrong = (TextView) findViewById(R.id.report_wrong);
        TextView accuracy = (TextView) findViewById(R.id.report_accuracy);
        score = (TextView) findViewById(R.id.report_score);
        unit.setText(paper.getUnitname());
        // Shown as e.g. "8/10" when 8 of 10 questions were answered.
        answered.setText(paper.getAnsewrNum() + "/" + paper.getQuestionList().size());
        right.setText(paper.getRightNum());
        wrong.setText(paper.getWrongNum());
        accuracy.setText(paper.getAccuracy());
        GridView sheet = (GridView) findViewById(R.id.report_sheet);
        // A transparent selector keeps a tap from painting over the cell colours set in getView.
        sheet.setSelector(new ColorDrawable(Color.TRANSPARENT));
        sheet.setAdapter(new SheetAdapter());
        sheet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position equals the question's index in the paper's list, which
                // SolutionAct reads as its index extra.
                startActivity(new Intent(context, SolutionAct.class).putExtra("index", position));
            }
        });
        findViewById(R.id.btn_report_all).setOnClickListener(this);
        findViewById(R.id.btn_report_wrong).setOnClickListener(this);
        findViewById(R.id.bkw_login_back).setOnClickListener(this);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("paperid", paper.getPaperId());
        params.put("videosource", "blws");
        // The score view is filled only from this reply. Until it arrives the score stays as the
        // layout left it.
        post("http://api.exam.example/App/loadinitbylid_v2.ashx", params, LOAD_SCORE);
    }

    private boolean isExam() {
        // The paper's own learn type takes precedence. The intent extra is used only when that is
        // null or empty, e.g. a paper type of "" with the extra "5" counts as an exam.
        String learnType = TextUtils.isEmpty(paper.getLearnType()) ? getIntent().getStringExtra("learnType") : paper.getLearnType();
        return "5".equals(learnType) || "6".equals(learnType);
    }

    @Override
    protected void onResponseOk(JSONObject jsonObject, int actionId) {
        super.onResponseOk(jsonObject, actionId);
        if (actionId == LOAD_SCORE) {
            String accuracy = jsonObject.optString("accuracy");
            // For example, an accuracy of "85" shows "85分" for an exam and "85%" for any other
            // type.
            score.setText(isExam() ? accuracy + "分" : accuracy + "%");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_report_all:
                startActivity(new Intent(context, SolutionAct.class));
                break;
            case R.id.btn_report_wrong:
                startActivity(new Intent(context, SolutionAct.class).putExtra("isWrong", true));
                break;
            // The back button is the only other view registered with this listener, so the default
            // case handles it.
            default:
                finish();
                break;
        }
    }

    /** The answer sheet: each question's number, coloured unanswered, right or wrong, with the points it won. */
    private class SheetAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One cell per question in the shared paper, in paper order.
            return paper.getQuestionList().size();
        }

        @Override
        public Question getItem(int position) {
            return paper.getQuestionList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are. Number, points, colour and background are all
            // reset below, so nothing from the earlier question stays.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.item_question_report, null);
            TextView number = (TextView) view.findViewById(R.id.ItemText);
            TextView record = (TextView) view.findViewById(R.id.report_item_record);
            Question item = getItem(position);
            number.setText(String.valueOf(position + 1));
            // The points come from the question's getScore, given the paper's getFenzhi value.
            record.setText(item.getScore(paper.getFenzhi()) + "分");
            // isRight "0" is drawn as unanswered and "1" as right. Anything else, including "2"
            // and null, is drawn as wrong.
            if ("0".equals(item.isRight())) {
                number.setTextColor(getResources().getColor(R.color.g3399ff));
                number.setBackgroundResource(R.drawable.answer_btn_cant_be_answered);
            } else if ("1".equals(item.isRight())) {
                number.setTextColor(getResources().getColor(R.color.gffffff));
                number.setBackgroundResource(R.drawable.answer_btn_right);
            } else {
                number.setTextColor(getResources().getColor(R.color.gffffff));
                number.setBackgroundResource(R.drawable.answer_btn_wrong);
            }
            return view;
        }
    }
}
