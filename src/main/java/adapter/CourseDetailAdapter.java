/*
 * RecyclerView adapter listing the items bought under one course, each with its title and expiry,
 * and forwarding row taps as positions to a listener the page sets. setData swaps the whole list
 * and redraws every row.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.MyCourseDetail;
import com.prisavan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程详情：课程下已购的各项（标题与有效期），点一行交给 OnItemClickListener。
 */
public class CourseDetailAdapter extends RecyclerView.Adapter<CourseDetailAdapter.DetailHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    /**
     * Starts empty so the adapter has zero rows before setData.
     */
    private List<MyCourseDetail> details = new ArrayList<>();
    private OnItemClickListener listener;

    public CourseDetailAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MyCourseDetail> details) {
        this.details = details;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public DetailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DetailHolder(LayoutInflater.from(context).inflate(R.layout.item_my_course_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DetailHolder holder, int position) {
        MyCourseDetail detail = details.get(position);
        holder.titleText.setText(detail.getTitle());
        // With no end time the field is left blank instead of showing the prefix on its own.
        holder.endTimeText.setText(detail.getEndTime() == null ? "" : "有效期至 " + detail.getEndTime());
        // The position is read when the tap happens, not when the row was bound, so it stays right
        // after items move; RecyclerView reports -1 for a row already removed. The listener is
        // also read at tap time, so one set after binding still applies.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    static class DetailHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView endTimeText;

        DetailHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.course_detail_title_tv);
            endTimeText = (TextView) itemView.findViewById(R.id.course_detail_end_time_tv);
        }
    }
}
