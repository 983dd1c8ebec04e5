/*
 * Shows recommended courses as cover, title and price cards. Tapping one opens
 * CommodityDetailsActivity with the course id. Data arrives through setList, and the stored
 * context both inflates rows and starts the activity.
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
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.bean.IndexDataTwo;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页精品推荐课程（两列网格）；点击进入商品详情
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendHolder> {

    /**
     * Inflates rows and starts CommodityDetailsActivity on tap.
     */
    private final Context context;
    private List<IndexDataTwo.videoList> list = new ArrayList<>();

    public RecommendAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<IndexDataTwo.videoList> list) {
        // Null becomes an empty list. This does not notify, so call notifyDataSetChanged
        // afterwards or the RecyclerView keeps its old count and rows.
        this.list = list == null ? new ArrayList<>() : list;
    }

    @NonNull
    @Override
    public RecommendHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recommend_course, parent, false);
        return new RecommendHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecommendHolder holder, int position) {
        IndexDataTwo.videoList course = list.get(position);
        holder.coverImage.setImageUrl(course.getCover(), App.imageLoader);
        holder.titleText.setText(course.getTitle());
        holder.priceText.setText("￥" + course.getPrice());
        // The id is sent as a String extra under "id", so id 42 arrives as "42". The course is
        // captured at bind time, and rebinding the holder replaces the listener.
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, CommodityDetailsActivity.class)
                .putExtra("id", String.valueOf(course.getId()))));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the card's child views once per holder.
     */
    static class RecommendHolder extends RecyclerView.ViewHolder {
        NetworkImageView coverImage;
        TextView titleText;
        TextView priceText;

        RecommendHolder(View itemView) {
            super(itemView);
            coverImage = (NetworkImageView) itemView.findViewById(R.id.recommend_cover_iv);
            titleText = (TextView) itemView.findViewById(R.id.recommend_title_tv);
            priceText = (TextView) itemView.findViewById(R.id.recommend_price_tv);
        }
    }
}
