package cn.talnono.question;

import android.os.Bundle;
import android.view.View;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.TestPaper;
import cn.talnono.main.BaseAct;

import java.util.ArrayList;
import java.util.List;

/**
 * The solutions of the paper just worked, one question at a time; with the extra isWrong only the wrongly
 * answered ones (isRight "2"), whose places in the paper are kept in indexs.
 */
public class SolutionAct extends BaseAct {

    public TestPaper testPaper;
    public boolean isWrong;
    public List<Integer> indexs = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        setContentView(R.layout.act_solution);
        testPaper = App.getInstance().testPaper;
        isWrong = getIntent().getBooleanExtra("isWrong", false);
        for (int i = 0; i < testPaper.getQuestionList().size(); i++) {
            if ("2".equals(testPaper.getQuestionList().get(i).isRight())) {
                indexs.add(i);
            }
        }
        showQuesiton(isWrong && !indexs.isEmpty() ? indexs.get(0) : 0);
    }

    /** Shows the solution of the question at position (in the paper). */
    public void showQuesiton(int position) {
        Bundle args = new Bundle();
        args.putInt("index", position);
        args.putInt("realIndexs", Math.max(indexs.indexOf(position), 0));
        args.putBoolean("isWrong", isWrong);
        SolutionFragment fragment = new SolutionFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.solution_content, fragment).commit();
    }

    public void showOrHideExplainView() {
        View explain = findViewById(R.id.fqs_explain);
        if (explain != null) {
            explain.setVisibility(explain.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }
}
