/*
 * Horizontal RecyclerView list of open classes showing cover, title, start time and teacher;
 * tapping one starts LiveDetailsActivity for that class. Items come from setList and are held as
 * given.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.LiveDetailsActivity;
import com.prisavan.bean.PublicClassData;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页免费公开课（横向列表）；点击进入直播详情
 */
public class OpenClassAdapter extends RecyclerView.Adapter<OpenClassAdapter.OpenClassHolder> {

    private final Context context;
    /**
     * Starts empty, so the count is zero before setList.
     */
    private List<PublicClassData.ListBean> list = new ArrayList<>();

    public OpenClassAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null becomes an empty list. Nothing is refreshed here; the caller must call
     * notifyDataSetChanged for the rows to change.
     */
    public void setList(List<PublicClassData.ListBean> list) {
        this.list = list == null ? new ArrayList<>() : list;
    }

    @NonNull
    @Override
    public OpenClassHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_open_class, parent, false);
        return new OpenClassHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OpenClassHolder holder, int position) {
        PublicClassData.ListBean openClass = list.get(position);
        // Every field is set on each bind, so a recycled holder never keeps values from its
        // previous class.
        holder.coverImage.setImageUrl(openClass.getCover(), App.imageLoader);
        holder.titleText.setText(openClass.getTitle());
        holder.timeText.setText(openClass.getStartTime());
        holder.teacherText.setText(openClass.getTeacherName());
        // Rebound each time so the tap always opens the class now shown; openClass.getId() goes
        // unchanged as the "liveId" extra.
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, LiveDetailsActivity.class)
                .putExtra("liveId", openClass.getId())));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class OpenClassHolder extends RecyclerView.ViewHolder {
        NetworkImageView coverImage;
        TextView titleText;
        TextView timeText;
        TextView teacherText;

        OpenClassHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding does no view searches.
            coverImage = (NetworkImageView) itemView.findViewById(R.id.open_class_cover_iv);
            titleText = (TextView) itemView.findViewById(R.id.open_class_title_tv);
            timeText = (TextView) itemView.findViewById(R.id.open_class_time_tv);
            teacherText = (TextView) itemView.findViewById(R.id.open_class_teacher_tv);
        }
    }
}
