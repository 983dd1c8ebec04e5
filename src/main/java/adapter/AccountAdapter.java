/*
 * Binds a list of balance records to rows, one record per row, and recycles row views through a
 * ViewHolder kept in the view tag. The adapter-wide type is fixed at construction and decides both
 * the sign and the colour of every amount, so gains and spendings need separate adapter instances.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;

import java.util.List;
import java.util.Map;

/**
 * 平台币明细列表。每条记录是一个 Map：title 说明、time 时间、money 金额。
 * type 1 为平台币获得（金额显示 "+"），2 为提现和消费（金额显示 "-"）。
 */
public class AccountAdapter extends BaseAdapter {

    private final Context context;
    private final List<Map<String, String>> list;
    /**
     * Only 1 counts as a gain; any other value is drawn as a spending.
     */
    private final int type;

    public AccountAdapter(Context context, List<Map<String, String>> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when none is being reused; a reused row gets its holder back from
        // the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_account_detail, parent, false);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.account_title_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.account_time_tv);
            holder.moneyText = (TextView) convertView.findViewById(R.id.account_money_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> record = list.get(position);
        holder.titleText.setText(record.get("title"));
        holder.timeText.setText(record.get("time"));
        // A record without money still shows a signed amount, for example "+0" when type is 1.
        String money = record.get("money") == null ? "0" : record.get("money");
        // For example, type 2 with money "30" shows "-30".
        holder.moneyText.setText((type == 1 ? "+" : "-") + money);
        holder.moneyText.setTextColor(context.getResources().getColor(type == 1 ? R.color.recharge_green : R.color.theme_bar_title));
        return convertView;
    }

    static class ViewHolder {
        TextView titleText;
        TextView timeText;
        TextView moneyText;
    }
}
