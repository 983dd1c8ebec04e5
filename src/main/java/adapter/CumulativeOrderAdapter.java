/*
 * Builds the rows of the referral order list. Each row is filled with seven text values from one
 * FanliOrder.JsonArrayBean taken from the inherited list data. The first time a row is built, its
 * views are looked up once and cached in a ViewHolder kept as the view's tag, and recycled rows
 * reuse that holder. Order id, customer nickname, price and commission get fixed Chinese labels in
 * front. State, title and creation time are shown as they arrive.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.FanliOrder;

/**
 * 推荐有礼：累计推广订单列表。
 */
public class CumulativeOrderAdapter extends ListDataAdapter<FanliOrder.JsonArrayBean> {

    public CumulativeOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means the list has no recycled row to offer, so the layout is
        // inflated and its views are found once. Passing parent with false gives the row correct
        // layout params without attaching it yet.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cumulative_order, parent, false);
            holder = new ViewHolder();
            holder.orderIdText = (TextView) convertView.findViewById(R.id.fanli_order_id_tv);
            holder.stateText = (TextView) convertView.findViewById(R.id.fanli_order_state_tv);
            holder.titleText = (TextView) convertView.findViewById(R.id.fanli_order_title_tv);
            holder.customerText = (TextView) convertView.findViewById(R.id.fanli_order_customer_tv);
            holder.priceText = (TextView) convertView.findViewById(R.id.fanli_order_price_tv);
            holder.commissionText = (TextView) convertView.findViewById(R.id.fanli_order_commission_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.fanli_order_time_tv);
            convertView.setTag(holder);
        } else {
            // A recycled row always carries a holder, because this method sets one on every row it
            // creates before returning it.
            holder = (ViewHolder) convertView.getTag();
        }
        FanliOrder.JsonArrayBean order = getItem(position);
        holder.orderIdText.setText("订单号：" + order.getOrderid());
        holder.stateText.setText(order.getState());
        holder.titleText.setText(order.getTitle());
        holder.customerText.setText("客户：" + order.getNickname());
        // The price is joined to the label as it is, with no formatting here, so a price of 12.5
        // shows as "订单金额：￥12.5".
        holder.priceText.setText("订单金额：￥" + order.getPrice());
        holder.commissionText.setText("佣金：￥" + order.getCommission());
        holder.timeText.setText(order.getCreatetime());
        return convertView;
    }

    static class ViewHolder {
        TextView orderIdText;
        TextView stateText;
        TextView titleText;
        TextView customerText;
        TextView priceText;
        TextView commissionText;
        TextView timeText;
    }
}
