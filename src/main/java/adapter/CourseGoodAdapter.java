/*
 * Grid of course goods bound in a RecyclerView: cover through the shared image loader, title,
 * current price and a struck-through original price. Tapping a cell starts the commodity details
 * screen with that good's id as the "id" extra. setData only replaces the list reference; the
 * adapter is not told to redraw there.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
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
import com.prisavan.bean.CourseGood;

import java.util.List;

/**
 * 选课详情页的课程商品网格（封面、标题、现价、原价）。点一项打开商品详情。
 */
public class CourseGoodAdapter extends RecyclerView.Adapter<CourseGoodAdapter.GoodHolder> {

    private List<CourseGood> goods;
    private final Context context;

    public CourseGoodAdapter(List<CourseGood> goods, Context context) {
        this.goods = goods;
        this.context = context;
    }

    public void setData(List<CourseGood> goods) {
        this.goods = goods;
    }

    @NonNull
    @Override
    public GoodHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GoodHolder(LayoutInflater.from(context).inflate(R.layout.item_course_good_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GoodHolder holder, int position) {
        CourseGood good = goods.get(position);
        holder.coverImage.setImageUrl(good.getCover(), App.imageLoader);
        holder.titleText.setText(good.getTitle());
        holder.priceText.setText("￥" + good.getPrice());
        // An empty or null original price hides the field; both branches set visibility because a
        // recycled holder may still carry the previous good's state.
        if (TextUtils.isEmpty(good.getCostprice())) {
            holder.costPriceText.setVisibility(View.GONE);
        } else {
            holder.costPriceText.setVisibility(View.VISIBLE);
            holder.costPriceText.setText("￥" + good.getCostprice());
        }
        // The lambda captures this good and each bind replaces the listener, so a recycled cell
        // opens the item it now shows.
        holder.itemView.setOnClickListener(v -> context.startActivity(
                new Intent(context, CommodityDetailsActivity.class).putExtra("id", good.getId())));
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return goods == null ? 0 : goods.size();
    }

    static class GoodHolder extends RecyclerView.ViewHolder {
        NetworkImageView coverImage;
        TextView titleText;
        TextView priceText;
        TextView costPriceText;

        GoodHolder(View itemView) {
            super(itemView);
            coverImage = (NetworkImageView) itemView.findViewById(R.id.course_good_cover_iv);
            titleText = (TextView) itemView.findViewById(R.id.course_good_title_tv);
            priceText = (TextView) itemView.findViewById(R.id.course_good_price_tv);
            costPriceText = (TextView) itemView.findViewById(R.id.course_good_cost_price_tv);
            // The strike-through flag is set once per holder, since it stays on the view across
            // rebinds.
            costPriceText.setPaintFlags(costPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
