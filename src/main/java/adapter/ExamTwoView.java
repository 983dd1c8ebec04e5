package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.R;
import com.prisavan.activities.SelectExaminTwoActivity;
import com.prisavan.bean.ExamByCategory;

import java.util.List;

/**
 * 选择考试页（第二种首页模板）中一个大类下的考试按钮。当前选中的考试（页面的 selectedExam）高亮；
 * 点击把它设为 selectedExam，再回调页面。
 */
public class ExamTwoView extends RecyclerView.Adapter<ExamTwoView.ExamHolder> {

    public interface ExamTwoCallback {
        void onExamItemClick(View view, int position);

        void onItemLongClick(View view);
    }

    private final SelectExaminTwoActivity activity;
    private final List<ExamByCategory.ExamListBean> exams;

    public ExamTwoView(SelectExaminTwoActivity activity, List<ExamByCategory.ExamListBean> exams) {
        this.activity = activity;
        this.exams = exams;
    }

    @NonNull
    @Override
    public ExamHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam_two, parent, false);
        return new ExamHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExamHolder holder, int position) {
        ExamByCategory.ExamListBean exam = exams.get(position);
        holder.titleText.setText(exam.getTitle());
        holder.titleText.setSelected(activity.selectedExam != null && exam.getId() != null
                && exam.getId().equals(activity.selectedExam.getId()));
        holder.itemView.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            activity.selectedExam = exams.get(index);
            activity.onExamItemClick(v, index);
        });
        holder.itemView.setOnLongClickListener(v -> {
            activity.onItemLongClick(v);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return exams == null ? 0 : exams.size();
    }

    static class ExamHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        ExamHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.exam_two_title_tv);
        }
    }
}
