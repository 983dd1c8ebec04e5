/*
 * Single-choice subject list for a switch dialog: each row shows the title and a check mark when
 * its isSelect field equals "1". The adapter never changes that field itself, so the marks change
 * only when the data changes and the list is redrawn.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.HomeSelectCourse;

import java.util.ArrayList;
import java.util.List;

/**
 * 题库页“切换科目”弹窗的科目单选列表，isSelect 为 "1" 的一项打勾。
 */
public class CourseListAdapter extends BaseAdapter {

    private final Activity activity;
    private List<HomeSelectCourse.CourseListBean> courses = new ArrayList<>();

    public CourseListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setCourseList(List<HomeSelectCourse.CourseListBean> courses) {
        // Null becomes an empty list so getCount never fails.
        this.courses = courses == null ? new ArrayList<>() : courses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public HomeSelectCourse.CourseListBean getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_choose_subject, parent, false);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.choose_subject_title_tv);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.choose_subject_check_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomeSelectCourse.CourseListBean course = courses.get(position);
        // Only "1" counts; null or any other value leaves the row unchecked, and nothing here
        // limits the check to a single row.
        boolean selected = "1".equals(course.getIsSelect());
        holder.titleText.setText(course.getTitle());
        holder.titleText.setSelected(selected);
        // INVISIBLE rather than GONE keeps the mark's space reserved, so the row layout does not
        // shift when the choice moves.
        holder.checkImage.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    static class ViewHolder {
        TextView titleText;
        ImageView checkImage;
    }
}
