/*
 * Toggle list of subjects: each row's text is marked selected from the item's state flag, and
 * tapping a row flips that flag in place and redraws. The caller reads the choices back from the
 * same list through getItems.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.SelectCourseGridData;

import java.util.List;

/**
 * 升级科目选择：每行一门课程，选中状态（state）的行高亮；点一行切换其选中状态。
 */
public class CourseGridAdapter extends BaseAdapter {

    private final List<SelectCourseGridData> items;
    private final Context context;

    public CourseGridAdapter(List<SelectCourseGridData> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public List<SelectCourseGridData> getItems() {
        // Returns the list given at construction, whose items carry the toggled state.
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SelectCourseGridData getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_grid, parent, false);
        }
        // Views are looked up on every bind because no holder is kept in the tag.
        TextView titleText = (TextView) convertView.findViewById(R.id.course_grid_title_tv);
        SelectCourseGridData item = items.get(position);
        titleText.setText(item.getTitle());
        titleText.setSelected(item.isState());
        // The flag lives on the data item, not the view, so a recycled row shows its new item's
        // state rather than the old one's.
        convertView.setOnClickListener(v -> {
            item.setState(!item.isState());
            notifyDataSetChanged();
        });
        return convertView;
    }
}
