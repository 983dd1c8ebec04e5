/*
 * Grid adapter whose mode is fixed by the type passed at construction. Type 1 lists the given
 * category's exams and highlights the one at selectedPosition. Any other type lists the cells as
 * question numbers, with a background chosen by each cell's state string. Each mode inflates its
 * own layout and keeps its single TextView as the view's tag. Because the type never changes after
 * construction, a recycled view always carries the tag its mode expects.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.ExamByCategory;
import com.prisavan.bean.SelectCourseGridData;

import java.util.List;

/**
 * 网格适配器，两种用法：
 * 1 列出一个考试大类下的考试，选中的一项高亮；
 * 其他（QuestionAct 传 3）为解析模式的答题卡，题号格子按状态着色（"1" 不判分，"2" 未做，"3" 做对，"4" 做错）。
 */
public class ExamGridAdapter extends BaseAdapter {

    /**
     * The only type value with its own branch; every other value selects the answer-card mode.
     */
    private static final int TYPE_EXAM = 1;

    private final int type;
    private final Context context;
    private final List<SelectCourseGridData> cells;
    private final ExamByCategory category;
    /**
     * -1 matches no position, so no exam is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public ExamGridAdapter(int type, Context context, List<SelectCourseGridData> cells) {
        this(type, context, cells, null);
    }

    public ExamGridAdapter(int type, Context context, List<SelectCourseGridData> cells, ExamByCategory category) {
        this.type = type;
        this.context = context;
        this.cells = cells;
        this.category = category;
    }

    /**
     * Refreshes the whole grid, since both the old and the new highlighted cell have to be
     * redrawn.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (type == TYPE_EXAM) {
            // In exam mode the count comes only from the category's exam list and cells is
            // ignored. A null category or exam list gives an empty grid.
            return category == null || category.getExamList() == null ? 0 : category.getExamList().size();
        }
        return cells == null ? 0 : cells.size();
    }

    @Override
    public Object getItem(int position) {
        return type == TYPE_EXAM ? category.getExamList().get(position) : cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (type == TYPE_EXAM) {
            TextView titleText;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_exam_grid, parent, false);
                titleText = (TextView) convertView.findViewById(R.id.exam_grid_title_tv);
                convertView.setTag(titleText);
            } else {
                titleText = (TextView) convertView.getTag();
            }
            titleText.setText(category.getExamList().get(position).getTitle());
            titleText.setSelected(position == selectedPosition);
            return convertView;
        }
        TextView numberText;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question_grid, parent, false);
            numberText = (TextView) convertView.findViewById(R.id.question_number_tv);
            convertView.setTag(numberText);
        } else {
            numberText = (TextView) convertView.getTag();
        }
        SelectCourseGridData cell = cells.get(position);
        numberText.setText(cell.getTitle());
        numberText.setBackgroundResource(cellBackground(cell.getType()));
        return convertView;
    }

    /**
     * States are checked in the order "3" right, "4" wrong, "2" not done. Anything else, including
     * "1", null or an unknown value, gets the done background. For example, a cell of type "4"
     * gets question_grid_wrong.
     */
    private static int cellBackground(String state) {
        if ("3".equals(state)) {
            return R.drawable.question_grid_right;
        }
        if ("4".equals(state)) {
            return R.drawable.question_grid_wrong;
        }
        if ("2".equals(state)) {
            return R.drawable.question_grid_undo;
        }
        return R.drawable.question_grid_done;
    }
}
