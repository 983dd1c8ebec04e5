/*
 * Binds each consumption record to a row showing title, time and a signed amount, reusing inflated
 * rows through a ViewHolder kept in the view's tag. Rows come from getItem of the parent list
 * adapter, and the type field alone decides both the sign and the colour of the amount.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.ConsumptionDetail;

/**
 * 消费明细列表：消费显示为 "-金额"，充值显示为 "+金额"。
 */
public class ConsumptionDetailAdapter extends ListDataAdapter<ConsumptionDetail> {

    public ConsumptionDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row inflates the layout and looks up its views; a recycled row already
        // carries its holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_consumption_detail, parent, false);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.consumption_title_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.consumption_time_tv);
            holder.moneyText = (TextView) convertView.findViewById(R.id.consumption_money_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ConsumptionDetail detail = getItem(position);
        // Only type "2" counts as a recharge; any other value, null included, is shown as
        // spending, e.g. money "30" becomes "-30" in the theme colour and "+30" in green for a
        // recharge.
        boolean recharge = "2".equals(detail.getType());
        holder.titleText.setText(detail.getTitle());
        holder.timeText.setText(detail.getCreatetime());
        holder.moneyText.setText((recharge ? "+" : "-") + detail.getMoney());
        holder.moneyText.setTextColor(context.getResources().getColor(recharge ? R.color.recharge_green : R.color.theme_bar_title));
        return convertView;
    }

    static class ViewHolder {
        TextView titleText;
        TextView timeText;
        TextView moneyText;
    }
}
