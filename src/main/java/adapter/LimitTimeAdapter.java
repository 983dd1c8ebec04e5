/*
 * Shows flash-sale commodities in a ListView with cover, title, current price and a struck-through
 * cost price, and opens CommodityDetailsActivity for the tapped item. Views are recycled through a
 * ViewHolder kept in each row's tag.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.bean.IndexDataTwo;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页限时秒杀商品列表；点击进入商品详情
 */
public class LimitTimeAdapter extends BaseAdapter {

    private final Context context;
    private List<IndexDataTwo.commodityList> list = new ArrayList<>();

    public LimitTimeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null becomes an empty list. This only swaps the data; the rows change after the caller calls
     * notifyDataSetChanged.
     */
    public void setList(List<IndexDataTwo.commodityList> list) {
        this.list = list == null ? new ArrayList<>() : list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public IndexDataTwo.commodityList getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_limit_time, parent, false);
            holder = new ViewHolder();
            holder.coverImage = (NetworkImageView) convertView.findViewById(R.id.limit_cover_iv);
            holder.titleText = (TextView) convertView.findViewById(R.id.limit_title_tv);
            holder.priceText = (TextView) convertView.findViewById(R.id.limit_price_tv);
            holder.costPriceText = (TextView) convertView.findViewById(R.id.limit_cost_price_tv);
            // Done once at inflation because the holder and its view are reused. setFlags replaces
            // the paint's flags, so anti-aliasing is set again alongside the strike-through.
            holder.costPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IndexDataTwo.commodityList commodity = getItem(position);
        holder.coverImage.setImageUrl(commodity.getCover(), App.imageLoader);
        holder.titleText.setText(commodity.getTitle());
        // The yen sign is prepended as text, so a price of 99 shows "￥99".
        holder.priceText.setText("￥" + commodity.getPrice());
        holder.costPriceText.setText("￥" + commodity.getCostPrice());
        // A new listener is attached on every bind so a recycled row opens the commodity now bound
        // to it. The id goes as a String extra named "id", so id 42 becomes "42".
        convertView.setOnClickListener(v -> context.startActivity(new Intent(context, CommodityDetailsActivity.class)
                .putExtra("id", String.valueOf(commodity.getId()))));
        return convertView;
    }

    static class ViewHolder {
        NetworkImageView coverImage;
        TextView titleText;
        TextView priceText;
        TextView costPriceText;
    }
}
