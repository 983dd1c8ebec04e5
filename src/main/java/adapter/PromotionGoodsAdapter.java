/*
 * Binds promotion goods rows: cover, title, the price that applies and the commission earned per
 * sale. The list and context come from ListDataAdapter. Rows reuse their views through a
 * ViewHolder stored as the view's tag.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.PromotionCenterData;

import java.util.Locale;

/**
 * 推广中心的推广商品列表：封面、标题、售价和每单可赚的佣金
 */
public class PromotionGoodsAdapter extends ListDataAdapter<PromotionCenterData.CommodityListBean> {

    public PromotionGoodsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_promotion_goods, parent, false);
            holder = new ViewHolder();
            holder.coverImage = (NetworkImageView) convertView.findViewById(R.id.goods_cover_iv);
            holder.titleText = (TextView) convertView.findViewById(R.id.goods_title_tv);
            holder.priceText = (TextView) convertView.findViewById(R.id.goods_price_tv);
            holder.commissionText = (TextView) convertView.findViewById(R.id.goods_commission_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PromotionCenterData.CommodityListBean goods = getItem(position);
        // 活动中（isActivity == 1 且 state 为 "2"）按活动价计算，否则按原价计算，与点击时的计算一致
        String price = goods.getIsActivity() == 1 && "2".equals(goods.getState()) ? goods.getPrice() : goods.getCostPrice();
        holder.coverImage.setImageUrl(goods.getCover(), App.imageLoader);
        holder.titleText.setText(goods.getTitle());
        holder.priceText.setText("￥" + price);
        // Commission is the applied price times the proportion. Both strings must parse as
        // numbers, or parseDouble/parseFloat throws and the row cannot be built. A price of
        // "99.00" with proportion "0.1" gives 9.9.
        double commission = Double.parseDouble(price) * Float.parseFloat(goods.getCommissionProportion());
        // The value is rounded to two decimals, so 9.9 shows as "赚￥9.90". Locale.CHINA keeps the
        // decimal separator a dot.
        holder.commissionText.setText(String.format(Locale.CHINA, "赚￥%.2f", commission));
        return convertView;
    }

    /**
     * Caches the four child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        NetworkImageView coverImage;
        TextView titleText;
        TextView priceText;
        TextView commissionText;
    }
}
