/*
 * Multi-select subject list whose rows start selected when their id appears among the already
 * chosen subjects. Taps and long taps hand only the row view to the listener, so the page toggles
 * that view's selected state itself. Both lists are held by reference exactly as given.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.R;
import com.prisavan.bean.HomeSelectCourse;

import java.util.List;

/**
 * 选择科目页的科目列表（多选）。行的 selected 状态就是是否选中：初始按已选科目的 id 设置，
 * 之后由页面在点击回调里切换。
 */
public class CourseSelectAdapter extends RecyclerView.Adapter<CourseSelectAdapter.CourseHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view);

        void onItemLongClick(View view);
    }

    private final List<HomeSelectCourse.CourseListBean> courses;
    /**
     * Read only to set the initial selected state; the adapter never adds to it or removes from
     * it.
     */
    private final List<HomeSelectCourse.CourseListBean> selectedCourses;
    private OnItemClickListener listener;

    public CourseSelectAdapter(List<HomeSelectCourse.CourseListBean> courses,
                               List<HomeSelectCourse.CourseListBean> selectedCourses) {
        this.courses = courses;
        this.selectedCourses = selectedCourses;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CourseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_subject, parent, false);
        return new CourseHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CourseHolder holder, int position) {
        HomeSelectCourse.CourseListBean course = courses.get(position);
        holder.titleText.setText(course.getTitle());
        // Each bind sets the state from the chosen list again, overriding whatever selection the
        // recycled view had.
        holder.itemView.setSelected(isSelected(course));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemLongClick(v);
            }
            // Returning true consumes the long press, so a normal click does not also fire.
            return true;
        });
    }

    private boolean isSelected(HomeSelectCourse.CourseListBean course) {
        // With no chosen list, or a course without an id, the row counts as not selected.
        if (selectedCourses == null || course.getId() == null) {
            return false;
        }
        // Linear scan comparing ids, e.g. id "12" is selected if any chosen subject also has id
        // "12".
        for (HomeSelectCourse.CourseListBean selected : selectedCourses) {
            if (course.getId().equals(selected.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return courses == null ? 0 : courses.size();
    }

    static class CourseHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        CourseHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.select_subject_title_tv);
        }
    }
}
