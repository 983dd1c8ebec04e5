package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.R;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.bean.ExamByCategory;

import java.util.List;

/**
 * 选择考试页：每行一个考试大类，标题下是该类考试的按钮网格（ExamSelectView）。
 */
public class ExamCategoryAdapter extends BaseAdapter {

    private final SelectExaminActivity activity;
    private final List<ExamByCategory> categories;

    public ExamCategoryAdapter(SelectExaminActivity activity, List<ExamByCategory> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public ExamByCategory getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_exam_category, parent, false);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.exam_category_title_tv);
            holder.examGrid = (RecyclerView) convertView.findViewById(R.id.exam_category_rv);
            holder.examGrid.setLayoutManager(new GridLayoutManager(activity, 3));
            holder.examGrid.setNestedScrollingEnabled(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExamByCategory category = categories.get(position);
        holder.titleText.setText(category.getTitle());
        holder.examGrid.setAdapter(new ExamSelectView(activity, category.getExamList()));
        return convertView;
    }

    static class ViewHolder {
        TextView titleText;
        RecyclerView examGrid;
    }
}
