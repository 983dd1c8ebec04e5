/*
 * Lists video or live courses with cover, title and an action label, and passes row taps, with the
 * tapped view, position and item, to a listener the page sets. The label depends only on the
 * purchase flag: "1" means 去学习, and anything else means 去开通.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.VideoCourseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程页的视频课程、直播课程列表。整行点击交给 OnItemClickListener。
 */
public class CourseListAdapter2 extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, VideoCourseBean model);
    }

    /**
     * Starts empty so the list shows nothing before setData.
     */
    private List<VideoCourseBean> list = new ArrayList<>();
    private OnItemClickListener listener;

    public void setData(List<VideoCourseBean> list) {
        this.list = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public VideoCourseBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflates with the parent's context because the adapter keeps none of its own.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_course_video, parent, false);
            holder = new ViewHolder();
            holder.coverImage = (NetworkImageView) convertView.findViewById(R.id.my_course_cover_iv);
            holder.titleText = (TextView) convertView.findViewById(R.id.my_course_title_tv);
            holder.stateText = (TextView) convertView.findViewById(R.id.my_course_state_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final VideoCourseBean model = list.get(position);
        holder.coverImage.setImageUrl(model.getCover(), App.imageLoader);
        holder.titleText.setText(model.getTitle());
        holder.stateText.setText("1".equals(model.getIsBuy()) ? "去学习" : "去开通");
        // Position and model are captured at bind time, and because every bind replaces the
        // listener, a recycled row reports the item it now shows. The listener field is read at
        // tap time, so it may be set after rows appear.
        convertView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, position, model);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        NetworkImageView coverImage;
        TextView titleText;
        TextView stateText;
    }
}
