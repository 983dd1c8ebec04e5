/*
 * Feeds a list with question-and-answer rows taken from a list of ProblemData, numbering each
 * question from one. Rows are reused through a ViewHolder kept as the view's tag, so the text
 * views are looked up only when a row is first inflated.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.ProblemData;

import java.util.List;

/**
 * 推荐规则页的常见问题列表（问题 + 解答）
 */
public class RulesAdapter extends BaseAdapter {

    private final Context context;
    private final List<ProblemData> problems;

    public RulesAdapter(Context context, List<ProblemData> problems) {
        this.context = context;
        this.problems = problems;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of calling size on null.
        return problems == null ? 0 : problems.size();
    }

    @Override
    public ProblemData getItem(int position) {
        return problems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes whenever the list above it
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rules, parent, false);
            holder = new ViewHolder();
            holder.questionText = (TextView) convertView.findViewById(R.id.rule_question_tv);
            holder.answerText = (TextView) convertView.findViewById(R.id.rule_answer_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProblemData problem = getItem(position);
        // Numbering is one-based: position 0 shows as "1、" followed by the title.
        holder.questionText.setText((position + 1) + "、" + problem.getTitle());
        holder.answerText.setText(problem.getContent());
        return convertView;
    }

    static class ViewHolder {
        TextView questionText;
        TextView answerText;
    }
}
