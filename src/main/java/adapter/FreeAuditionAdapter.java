/*
 * RecyclerView adapter that binds each FreeVideoList.ListBean's cover and title. Covers load
 * through NetworkImageView with the shared App.imageLoader. A click reports the holder's current
 * adapter position to an optional listener set after construction.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.FreeVideoList;

/**
 * 首页的免费试听课（两列网格）。点击交给 OnItemClickListener。
 */
public class FreeAuditionAdapter extends RecyclerView.Adapter<FreeAuditionAdapter.AuditionHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final FreeVideoList videoList;
    private OnItemClickListener listener;

    public FreeAuditionAdapter(FreeVideoList videoList) {
        this.videoList = videoList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public AuditionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_free_audition, parent, false);
        return new AuditionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AuditionHolder holder, int position) {
        // getItemCount returns zero when videoList or its list is null, so binding only happens
        // when both exist and the position lies within the list.
        FreeVideoList.ListBean video = videoList.getList().get(position);
        holder.coverImage.setImageUrl(video.getCover(), App.imageLoader);
        holder.titleText.setText(video.getTitle());
        // A new listener is set on every bind, replacing the one left by the item this recycled
        // holder showed before.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when the click happens, so it stays correct after items
                // move.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoList == null || videoList.getList() == null ? 0 : videoList.getList().size();
    }

    static class AuditionHolder extends RecyclerView.ViewHolder {
        NetworkImageView coverImage;
        TextView titleText;

        AuditionHolder(View itemView) {
            super(itemView);
            coverImage = (NetworkImageView) itemView.findViewById(R.id.free_audition_cover_iv);
            titleText = (TextView) itemView.findViewById(R.id.free_audition_title_tv);
        }
    }
}
