/*
 * Builds the answer sheet: one numbered cell per question of paper. Each cell's background is
 * picked from the question's answer state and the study mode. answerState reduces a question, or a
 * composite question's sub-questions, to one isRight string, and stateBackground maps that string
 * to a drawable. The question list is read from paper on every call, so changes made to it show on
 * the next refresh.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.QuestionNew;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.question.QuestionAct;

/**
 * 答题卡：按题号列出试卷中的题目。练习模式区分做对/做错/未做，考试模式只区分已做/未做
 */
public class QuestionGridAdapter extends BaseAdapter {

    private final Context context;
    private final TestPaperNew paper;
    private final QuestionAct.StudyMode studyMode;

    public QuestionGridAdapter(Context context, TestPaperNew paper, QuestionAct.StudyMode studyMode) {
        this.context = context;
        this.paper = paper;
        this.studyMode = studyMode;
    }

    @Override
    public int getCount() {
        // A null question list gives an empty sheet.
        return paper.getQuestionList() == null ? 0 : paper.getQuestionList().size();
    }

    @Override
    public QuestionNew getItem(int position) {
        return paper.getQuestionList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView numberText;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question_grid, parent, false);
            numberText = (TextView) convertView.findViewById(R.id.question_number_tv);
            // The TextView itself is the tag, since it is the only child the cell binds.
            convertView.setTag(numberText);
        } else {
            numberText = (TextView) convertView.getTag();
        }
        // Cells are numbered from 1, so position 0 shows "1".
        numberText.setText(String.valueOf(position + 1));
        numberText.setBackgroundResource(stateBackground(getItem(position)));
        return convertView;
    }

    private int stateBackground(QuestionNew question) {
        String state = answerState(question);
        // Only "0" means unanswered. Every other value, null included, takes the answered branch.
        if ("0".equals(state)) {
            return R.drawable.question_grid_undo;
        }
        if (studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
            // isRight: "1"、"3" 算答对，"2" 答错
            return "2".equals(state) ? R.drawable.question_grid_wrong : R.drawable.question_grid_right;
        }
        // Outside practice mode, right and wrong answers look the same.
        return R.drawable.question_grid_done;
    }

    /**
     * 题目的作答状态（isRight）。组合题（struct 2）取第一个已作答的小题，全部未答为 "0"
     */
    private String answerState(QuestionNew question) {
        // A composite question with a null sub-question list falls through to its own isRight.
        if (question.getStruct() == 2 && question.getSubquestionList() != null) {
            for (int i = 0; i < question.getSubquestionList().size(); i++) {
                String subState = question.getSubquestionList().get(i).isRight();
                // The first answered sub-question decides the state. Sub states "0", "2", "1" give
                // "2", which practice mode draws as wrong.
                if (!"0".equals(subState)) {
                    return subState;
                }
            }
            return "0";
        }
        return question.isRight();
    }
}
