/*
 * Subject list for a picker dialog that checks the rows whose course id matches the id given to
 * setSelectedCourseId. Changing that id redraws the list so the check moves.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.PoseExam;

import java.util.List;

/**
 * 提问页选择科目弹窗的列表；当前选中的科目标出勾选。
 */
public class CourseListAdapter3 extends BaseAdapter {

    private final List<PoseExam.ListBean> courses;
    /**
     * Null until set, which leaves every row unchecked.
     */
    private String selectedCourseId;

    public CourseListAdapter3(List<PoseExam.ListBean> courses) {
        this.courses = courses;
    }

    public void setSelectedCourseId(String courseId) {
        this.selectedCourseId = courseId;
        notifyDataSetChanged();
    }

    /**
     * Same lookup as getItem.
     */
    public PoseExam.ListBean getCourse(int position) {
        return courses.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return courses == null ? 0 : courses.size();
    }

    @Override
    public PoseExam.ListBean getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_course_choice, parent, false);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.course_choice_name_tv);
        ImageView checkImage = (ImageView) convertView.findViewById(R.id.course_choice_check_iv);
        PoseExam.ListBean course = courses.get(position);
        // The match compares course id strings, so two rows sharing the selected id would both be
        // checked.
        boolean selected = selectedCourseId != null && selectedCourseId.equals(course.getCourseid());
        nameText.setText(course.getCourseName());
        nameText.setSelected(selected);
        checkImage.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
