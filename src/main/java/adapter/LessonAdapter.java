/*
 * Fills a ListView with lesson rows from LiveList.Vip_list items, each showing one cover image
 * shared by all rows, a title, a time range, the teacher and the state. Rows reuse inflated views
 * through a ViewHolder stored as the view tag, and setData and setCover both trigger a full
 * refresh.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.LiveList;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播首页的课节列表：封面、标题、开始与结束时间、讲师和直播状态。
 */
public class LessonAdapter extends BaseAdapter {

    private final Context context;
    private List<LiveList.Vip_list> lessons = new ArrayList<>();
    /**
     * One URL serves every row; null or empty leaves the default image on all of them.
     */
    private String cover;

    public LessonAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<LiveList.Vip_list> lessons) {
        // Null becomes an empty list, so getCount never sees null.
        this.lessons = lessons == null ? new ArrayList<>() : lessons;
        notifyDataSetChanged();
    }

    /** 各课节共用的封面图 */
    public void setCover(String cover) {
        this.cover = cover;
        notifyDataSetChanged();
    }

    /**
     * Same as getItem; both throw IndexOutOfBoundsException for a position outside the list.
     */
    public LiveList.Vip_list getLesson(int position) {
        return lessons.get(position);
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public LiveList.Vip_list getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row looks up its child views; a recycled row gets them back from its tag,
        // which is why setTag follows the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_lesson, parent, false);
            holder = new ViewHolder();
            holder.coverImage = (NetworkImageView) convertView.findViewById(R.id.live_lesson_cover_iv);
            holder.titleText = (TextView) convertView.findViewById(R.id.live_lesson_title_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.live_lesson_time_tv);
            holder.teacherText = (TextView) convertView.findViewById(R.id.live_lesson_teacher_tv);
            holder.stateText = (TextView) convertView.findViewById(R.id.live_lesson_state_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LiveList.Vip_list lesson = lessons.get(position);
        // Reset on every bind because a recycled row would otherwise keep the previous image
        // settings.
        holder.coverImage.setDefaultImageResId(R.mipmap.default_error);
        holder.coverImage.setErrorImageResId(R.mipmap.default_error);
        holder.coverImage.setImageUrl(TextUtils.isEmpty(cover) ? null : cover, App.imageLoader);
        holder.titleText.setText(lesson.getTitle());
        // Start "19:00" and end "20:30" give "19:00 - 20:30"; an empty end gives just "19:00"; a
        // null start with end "20:30" gives " - 20:30".
        String time = lesson.getStartTime() == null ? "" : lesson.getStartTime();
        if (!TextUtils.isEmpty(lesson.getEndTime())) {
            time += " - " + lesson.getEndTime();
        }
        holder.timeText.setText(time);
        holder.teacherText.setText(lesson.getTeacher());
        holder.stateText.setText(lesson.getState());
        // The state view is marked selected only when the state text equals this exact string, and
        // it is cleared otherwise, including for null, so a recycled row never keeps an old
        // selection.
        holder.stateText.setSelected("直播中".equals(lesson.getState()));
        return convertView;
    }

    static class ViewHolder {
        NetworkImageView coverImage;
        TextView titleText;
        TextView timeText;
        TextView teacherText;
        TextView stateText;
    }
}
