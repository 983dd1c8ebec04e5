/*
 * Each move replaces the content fragment with a new SolutionFragment. It is given the paper
 * index, that index's place among the wrong questions and the isWrong flag. The shared paper comes
 * from App and is only read here. The answer card and the menu reach back through the public
 * fields and showQuesiton.
 */
package cn.talnono.question;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.TestPaper;
import cn.talnono.main.BaseAct;
import cn.talnono.view.QuestionPopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The solutions of the paper just worked, one question at a time, from the question at the extra index (0 when not given);
 * with the extra isWrong only the wrongly answered ones (isRight "2"), whose places in the paper are kept in indexs.
 * The answer card (SelectSolutionFragment) moves between them; the menu is the question's QuestionPopWindow.
 */
public class SolutionAct extends BaseAct implements View.OnClickListener {

    private static final String TAG_SELECT = "select";
    public TestPaper testPaper;
    public boolean isWrong;
    /**
     * Filled once in onCreate with paper positions in ascending order. If the second and fifth
     * questions were wrong it holds [1, 4].
     */
    public List<Integer> indexs = new ArrayList<Integer>();
    private SolutionFragment current;
    private int curIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        setContentView(R.layout.act_solution);
        testPaper = App.getInstance().testPaper;
        isWrong = getIntent().getBooleanExtra("isWrong", false);
        // Built even when isWrong is false, because realIndexs is derived from it for every
        // question shown.
        for (int i = 0; i < testPaper.getQuestionList().size(); i++) {
            if ("2".equals(testPaper.getQuestionList().get(i).isRight())) {
                indexs.add(i);
            }
        }
        findViewById(R.id.title_bar_back).setOnClickListener(this);
        findViewById(R.id.title_select_question_btn).setOnClickListener(this);
        findViewById(R.id.btn_question_menu).setOnClickListener(this);
        // An explicit index extra takes precedence. Without one, wrong-only mode starts at the
        // first wrong question and every other case starts at 0.
        showQuesiton(getIntent().getIntExtra("index", isWrong && !indexs.isEmpty() ? indexs.get(0) : 0));
    }

    /** Shows the solution of the question at position (in the paper). */
    public void showQuesiton(int position) {
        Bundle args = new Bundle();
        args.putInt("index", position);
        // The position's place in indexs, e.g. position 4 in [1, 4] gives 1. A position not in the
        // list gives -1 from indexOf, which is clamped to 0.
        args.putInt("realIndexs", Math.max(indexs.indexOf(position), 0));
        args.putBoolean("isWrong", isWrong);
        current = new SolutionFragment();
        current.setArguments(args);
        // Tracks the question on screen so the menu opens for that question.
        curIndex = position;
        // Every call creates a new fragment and replace removes the earlier one, so
        // showOrHideExplainView only reaches the newest.
        getSupportFragmentManager().beginTransaction().replace(R.id.solution_content, current).commit();
    }

    public void showOrHideExplainView() {
        if (current != null) {
            current.showOrHideExplainView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_select_question_btn:
                // the answer card hides itself when closed and is shown again here
                Fragment select = getSupportFragmentManager().findFragmentByTag(TAG_SELECT);
                if (select == null) {
                    getSupportFragmentManager().beginTransaction()
                            .add(android.R.id.content, new SelectSolutionFragment(), TAG_SELECT).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().show(select).commit();
                }
                break;
            case R.id.btn_question_menu:
                // Opens as a drop-down under the menu button for the question currently shown.
                new QuestionPopWindow(this, false, curIndex).showAsDropDown(v);
                break;
            default:
                finish();
                break;
        }
    }
}
