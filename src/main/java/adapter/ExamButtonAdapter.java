/*
 * Base RecyclerView adapter for the exam buttons of one category, used by both exam-selection
 * pages. The page owns the current selection. When binding, the adapter reads that selection
 * through a Supplier to decide which button is highlighted. On a click it writes the selection
 * through a Consumer and then calls the page's Callback. Subclasses supply only the item layout,
 * the title view id and the two accessors.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.ExamByCategory;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * 选择考试页中一个大类下的考试按钮（ExamSelectView、ExamTwoView 共用）。当前选中的考试（页面的 selectedExam）高亮；
 * 点击把它设为 selectedExam，再回调页面。
 */
public abstract class ExamButtonAdapter extends RecyclerView.Adapter<ExamButtonAdapter.ExamHolder> {

    /** 选择考试页的回调 */
    public interface Callback {
        /**
         * Receives the clicked view and its current adapter position within this category's exam
         * list.
         */
        void onExamItemClick(View view, int position);

        void onItemLongClick(View view);
    }

    private final Callback host;
    private final List<ExamByCategory.ExamListBean> exams;
    private final int layoutRes;
    private final int titleId;
    /** 读、写页面的 selectedExam */
    private final Supplier<ExamByCategory.ExamListBean> selectedExam;
    /**
     * Writes the page's selectedExam. A click calls it before host.onExamItemClick, so the page
     * already sees the new selection inside the callback.
     */
    private final Consumer<ExamByCategory.ExamListBean> selectExam;

    protected ExamButtonAdapter(Callback host, List<ExamByCategory.ExamListBean> exams, int layoutRes, int titleId,
                                Supplier<ExamByCategory.ExamListBean> selectedExam,
                                Consumer<ExamByCategory.ExamListBean> selectExam) {
        this.host = host;
        this.exams = exams;
        this.layoutRes = layoutRes;
        this.titleId = titleId;
        this.selectedExam = selectedExam;
        this.selectExam = selectExam;
    }

    @NonNull
    @Override
    public ExamHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new ExamHolder(view, titleId);
    }

    @Override
    public void onBindViewHolder(@NonNull ExamHolder holder, int position) {
        ExamByCategory.ExamListBean exam = exams.get(position);
        ExamByCategory.ExamListBean selected = selectedExam.get();
        holder.titleText.setText(exam.getTitle());
        // Exams are matched by id, not by object identity. With no selection, or an exam whose id
        // is null, the button is not highlighted.
        holder.titleText.setSelected(selected != null && exam.getId() != null && exam.getId().equals(selected.getId()));
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, not captured at bind time, so it stays
            // correct if items moved after binding.
            int index = holder.getAdapterPosition();
            selectExam.accept(exams.get(index));
            host.onExamItemClick(v, index);
        });
        holder.itemView.setOnLongClickListener(v -> {
            host.onItemLongClick(v);
            // Returning true consumes the long press, so it is not also handled as a normal click.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return exams == null ? 0 : exams.size();
    }

    static class ExamHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        ExamHolder(View itemView, int titleId) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(titleId);
        }
    }
}
