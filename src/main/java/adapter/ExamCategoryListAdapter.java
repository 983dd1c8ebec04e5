/*
 * Shared list adapter for exam categories: each row shows a category title above a RecyclerView
 * grid of its exams. The subclass constructor supplies the layout, view ids and column count, and
 * examAdapter supplies the grid's adapter. Each grid gets its layout manager once, when its row is
 * created, and gets a fresh adapter on every bind.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.ExamByCategory;

import java.util.List;

/**
 * 选择考试页（ExamCategoryAdapter、ExamCategoryTwoAdapter 共用）：每行一个考试大类，
 * 标题下是该类考试的按钮网格（examAdapter）。
 */
public abstract class ExamCategoryListAdapter extends ListDataAdapter<ExamByCategory> {

    private final int layoutRes;
    private final int titleId;
    private final int gridId;
    private final int columns;

    protected ExamCategoryListAdapter(Context context, List<ExamByCategory> categories,
                                      int layoutRes, int titleId, int gridId, int columns) {
        super(context);
        // The categories go into the inherited data at construction, so the list can show rows as
        // soon as it is attached.
        setData(categories);
        this.layoutRes = layoutRes;
        this.titleId = titleId;
        this.gridId = gridId;
        this.columns = columns;
    }

    /** 一个大类下的考试按钮 */
    protected abstract RecyclerView.Adapter<?> examAdapter(List<ExamByCategory.ExamListBean> exams);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(titleId);
            holder.examGrid = (RecyclerView) convertView.findViewById(gridId);
            holder.examGrid.setLayoutManager(new GridLayoutManager(context, columns));
            // Turning off nested scrolling leaves scroll gestures to the outer list, while the
            // inner grid only lays out its buttons inside the row.
            holder.examGrid.setNestedScrollingEnabled(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExamByCategory category = getItem(position);
        holder.titleText.setText(category.getTitle());
        // The grid's adapter is replaced on every bind, so a recycled row shows this category's
        // exams rather than those of the row it last held.
        holder.examGrid.setAdapter(examAdapter(category.getExamList()));
        return convertView;
    }

    static class ViewHolder {
        TextView titleText;
        RecyclerView examGrid;
    }
}
