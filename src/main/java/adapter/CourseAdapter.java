/*
 * Lists the user's VIP courses for one fixed state, binding cover, title and expiry into recycled
 * rows. The state given at construction picks the action shown on every row: a renewal link for
 * state 2, a frozen label for state 3, and nothing otherwise. Renewal opens the commodity details
 * screen for that course's id, started through the owning fragment with an intent built from the
 * activity.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.bean.MyVIPCourseData;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的 VIP 课程列表（按 state：1 未过期，2 已过期，3 已冻结）。已过期的课程可点“续费”打开商品详情。
 */
public class CourseAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Fixed for the adapter's life, so every row in one list takes the same branch in getView.
     */
    private final int state;
    private final Fragment fragment;
    private List<MyVIPCourseData.MyCourseListBean> list = new ArrayList<>();

    public CourseAdapter(Activity activity, int state, Fragment fragment) {
        this.activity = activity;
        this.state = state;
        this.fragment = fragment;
    }

    public void setData(List<MyVIPCourseData.MyCourseListBean> list) {
        // A null list becomes empty so getCount and getView never see null.
        this.list = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MyVIPCourseData.MyCourseListBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_my_vip_course, parent, false);
            holder = new ViewHolder();
            holder.coverImage = (NetworkImageView) convertView.findViewById(R.id.vip_course_cover_iv);
            holder.titleText = (TextView) convertView.findViewById(R.id.vip_course_title_tv);
            holder.validText = (TextView) convertView.findViewById(R.id.vip_course_valid_tv);
            holder.actionText = (TextView) convertView.findViewById(R.id.vip_course_action_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MyVIPCourseData.MyCourseListBean course = list.get(position);
        // The shared App.imageLoader fetches the cover for the NetworkImageView.
        holder.coverImage.setImageUrl(course.getCover(), App.imageLoader);
        holder.titleText.setText(course.getTitle());
        // A missing expiry shows only the label rather than the text "null".
        holder.validText.setText("有效期至：" + (course.getValidTime() == null ? "" : course.getValidTime()));
        if (state == 2) {
            holder.actionText.setVisibility(View.VISIBLE);
            holder.actionText.setText("续费");
            // The listener captures this row's course, and each rebind of a recycled row replaces
            // it with the current one.
            holder.actionText.setOnClickListener(v -> fragment.startActivity(
                    new Intent(activity, CommodityDetailsActivity.class).putExtra("id", course.getId())));
        } else if (state == 3) {
            holder.actionText.setVisibility(View.VISIBLE);
            holder.actionText.setText("已冻结");
            // Clears any listener left on the view, so a frozen row does nothing when tapped.
            holder.actionText.setOnClickListener(null);
        } else {
            holder.actionText.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        NetworkImageView coverImage;
        TextView titleText;
        TextView validText;
        TextView actionText;
    }
}
