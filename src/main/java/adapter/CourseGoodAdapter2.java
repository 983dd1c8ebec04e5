/*
 * List of course goods shared by several screens, in a normal or compact row style fixed at
 * construction. Each row shows cover, title, price, a struck-through original price and, in the
 * normal style, a sales count. Tapping a row opens commodity details with the good's id, and
 * setData replaces the list and redraws.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.bean.CourseGood;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程商品列表（选课页、发现页的秒杀与推荐）。点一行打开商品详情。
 */
public class CourseGoodAdapter2 extends BaseAdapter {

    private final Context context;
    /**
     * Fixed for the adapter's life, so every recycled row was inflated from the same layout this
     * flag selects.
     */
    private final boolean compact;
    private List<CourseGood> goods = new ArrayList<>();

    public CourseGoodAdapter2(Context context) {
        // The short constructor starts with an empty list and the normal style.
        this(context, new ArrayList<>(), false);
    }

    /**
     * @param compact 首页嵌入的窄行样式（封面小、不显示销量）
     */
    public CourseGoodAdapter2(Context context, List<CourseGood> goods, boolean compact) {
        this.context = context;
        this.goods = goods;
        this.compact = compact;
    }

    public void setData(List<CourseGood> goods) {
        // Null becomes an empty list, keeping getCount and getView from failing.
        this.goods = goods == null ? new ArrayList<>() : goods;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public CourseGood getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    compact ? R.layout.item_course_good_compact : R.layout.item_course_good, parent, false);
            holder = new ViewHolder();
            holder.coverImage = (NetworkImageView) convertView.findViewById(R.id.course_good_cover_iv);
            holder.titleText = (TextView) convertView.findViewById(R.id.course_good_title_tv);
            holder.priceText = (TextView) convertView.findViewById(R.id.course_good_price_tv);
            holder.costPriceText = (TextView) convertView.findViewById(R.id.course_good_cost_price_tv);
            holder.salesText = (TextView) convertView.findViewById(R.id.course_good_sales_tv);
            // Applied only when the view is inflated; the paint flag persists, so recycled rows
            // keep it.
            holder.costPriceText.setPaintFlags(holder.costPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CourseGood good = goods.get(position);
        holder.coverImage.setImageUrl(good.getCover(), App.imageLoader);
        holder.titleText.setText(good.getTitle());
        holder.priceText.setText("￥" + good.getPrice());
        // An empty or null original price hides its field; the visible branch restores it for
        // recycled rows that had it hidden.
        if (TextUtils.isEmpty(good.getCostprice())) {
            holder.costPriceText.setVisibility(View.GONE);
        } else {
            holder.costPriceText.setVisibility(View.VISIBLE);
            holder.costPriceText.setText("￥" + good.getCostprice());
        }
        // Compact rows always hide the sales line; normal rows hide it only when the value is
        // empty, so "120" shows "120人已购买".
        if (compact || TextUtils.isEmpty(good.getSalesVolume())) {
            holder.salesText.setVisibility(View.GONE);
        } else {
            holder.salesText.setVisibility(View.VISIBLE);
            holder.salesText.setText(good.getSalesVolume() + "人已购买");
        }
        // Set on every bind so a recycled row opens the good it currently shows.
        convertView.setOnClickListener(v -> context.startActivity(
                new Intent(context, CommodityDetailsActivity.class).putExtra("id", good.getId())));
        return convertView;
    }

    static class ViewHolder {
        NetworkImageView coverImage;
        TextView titleText;
        TextView priceText;
        TextView costPriceText;
        TextView salesText;
    }
}
