/*
 * Shows a course's subjects in a RecyclerView and highlights the selected row with the theme color
 * and a check mark. The selection is kept as a position. updateCourses either sets it directly or
 * finds it by matching course ids, setSelectedPosition changes it later, and both redraw every
 * row. Clicks go to an optional listener along with the row's current adapter position and its
 * course.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.R;
import com.prisavan.bean.HomeSelectCourse;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择学习科目：列出考试下的科目，当前科目高亮
 */
public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, HomeSelectCourse.CourseListBean course);
    }

    /**
     * The list is never null, because updateCourses replaces a null argument with an empty list.
     */
    private List<HomeSelectCourse.CourseListBean> courses = new ArrayList<>();
    private int selectedPosition = -1;
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 更新科目列表；selectedPosition 为 -1 时按 selectedId 查找当前科目
     */
    public void updateCourses(List<HomeSelectCourse.CourseListBean> courses, int selectedPosition, String selectedId) {
        this.courses = courses == null ? new ArrayList<>() : courses;
        this.selectedPosition = selectedPosition;
        // The loop runs only while no position is known, and it stops after the first id match
        // because the condition checks selectedPosition again on each pass. Example:
        // selectedPosition -1, selectedId "7" and ids "3", "7", "7" give position 1. If no id
        // matches, the value stays -1 and no row is highlighted.
        for (int i = 0; this.selectedPosition < 0 && i < this.courses.size(); i++) {
            if (this.courses.get(i).getId().equals(selectedId)) {
                this.selectedPosition = i;
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SubjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject, parent, false);
        return new SubjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubjectHolder holder, int position) {
        HomeSelectCourse.CourseListBean course = courses.get(position);
        boolean selected = position == selectedPosition;
        holder.titleText.setText(course.getTitle());
        holder.titleText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                selected ? R.color.theme_bar_title : R.color.g333333));
        holder.checkImage.setVisibility(selected ? View.VISIBLE : View.GONE);
        // A new click handler is attached on every bind. It reads the holder's adapter position
        // when the click happens rather than capturing position, so the course passed to the
        // listener matches the row even after items move.
        holder.itemView.setOnClickListener(v -> {
            // With no listener set, clicks do nothing.
            if (listener != null) {
                int adapterPosition = holder.getAdapterPosition();
                listener.onItemClick(v, adapterPosition, courses.get(adapterPosition));
            }
        });
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    static class SubjectHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView checkImage;

        SubjectHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.subject_title_tv);
            checkImage = (ImageView) itemView.findViewById(R.id.subject_check_iv);
        }
    }
}
