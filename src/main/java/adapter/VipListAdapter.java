/*
 * Shows VIP live classes in a list, each row with its title, course name and start time. The
 * constructor keeps the list it is given, or an empty one when that is null, and the list is never
 * swapped afterwards. Any change must therefore be made to that same list before redrawing. Rows
 * reuse a ViewHolder kept in the view's tag.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.LiveListData;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级页的 VIP 直播课列表
 */
public class VipListAdapter extends BaseAdapter {

    private final Context context;
    private final List<LiveListData.VipListBean> lives;

    public VipListAdapter(Context context, List<LiveListData.VipListBean> lives) {
        this.context = context;
        this.lives = lives == null ? new ArrayList<>() : lives;
    }

    /**
     * Returns the same item as getItem, and the position must lie between 0 and getCount() minus
     * one.
     */
    public LiveListData.VipListBean getLiveItem(int position) {
        return lives.get(position);
    }

    @Override
    public int getCount() {
        return lives.size();
    }

    @Override
    public LiveListData.VipListBean getItem(int position) {
        return lives.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vip_live, parent, false);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.vip_live_title_tv);
            holder.courseText = (TextView) convertView.findViewById(R.id.vip_live_course_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.vip_live_time_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LiveListData.VipListBean live = getItem(position);
        holder.titleText.setText(live.getTitle());
        holder.courseText.setText(live.getCourseName());
        holder.timeText.setText(live.getStartTime());
        return convertView;
    }

    static class ViewHolder {
        TextView titleText;
        TextView courseText;
        TextView timeText;
    }
}
