/*
 * RecyclerView adapter that shows the title of each exam in one category. Clicks go to an optional
 * listener set after construction. The listener receives the exam's id and its current position.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.R;
import com.prisavan.bean.ExamByCategory;

import java.util.List;

/**
 * 选课详情页顶部一个大类下的考试网格；点一项回调它的 id（title 参数）与位置。
 */
public class ExamListAdapter extends RecyclerView.Adapter<ExamListAdapter.ExamHolder> {

    public interface ExamListItemClickListener {
        void onItemClick(View view, String title, int position);
    }

    private final List<ExamByCategory.ExamListBean> exams;
    /**
     * Optional; while it is null, tapping a row does nothing.
     */
    private ExamListItemClickListener listener;

    public ExamListAdapter(List<ExamByCategory.ExamListBean> exams) {
        this.exams = exams;
    }

    public void setOnItemClickListener(ExamListItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ExamHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ExamHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ExamHolder holder, int position) {
        ExamByCategory.ExamListBean exam = exams.get(position);
        holder.titleText.setText(exam.getTitle());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when the click happens, so the id lookup stays correct even
                // if the list changed after this row was bound.
                int index = holder.getAdapterPosition();
                listener.onItemClick(v, exams.get(index).getId(), index);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The exam list is read without a null check, so it must not be null.
        return exams.size();
    }

    static class ExamHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        ExamHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.exam_list_title_tv);
        }
    }
}
