/*
 * Shows referred customers as rows with an avatar, nickname, masked phone number and join time.
 * Views are cached in a ViewHolder held as the view's tag. The avatar loads through Volley's
 * NetworkImageView with the shared App.imageLoader, and maskTel hides the middle digits before
 * display.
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
import com.prisavan.bean.CumulativeCustomer;

/**
 * 推荐有礼：累计客户列表。手机号只显示前三位和后四位。
 */
public class CustomerAdapter extends ListDataAdapter<CumulativeCustomer> {

    public CustomerAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cumulative_customer, parent, false);
            holder = new ViewHolder();
            holder.iconImage = (NetworkImageView) convertView.findViewById(R.id.customer_icon_iv);
            holder.nameText = (TextView) convertView.findViewById(R.id.customer_name_tv);
            holder.telText = (TextView) convertView.findViewById(R.id.customer_tel_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.customer_time_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CumulativeCustomer customer = getItem(position);
        // The placeholder is set on every bind, before the new URL, so a recycled row is ready to
        // show the default head icon rather than depend on the previous customer's setting.
        holder.iconImage.setDefaultImageResId(R.drawable.default_head_icon);
        holder.iconImage.setImageUrl(customer.getIcon(), App.imageLoader);
        holder.nameText.setText(customer.getNickname());
        holder.telText.setText(maskTel(customer.getTel()));
        holder.timeText.setText(customer.getCreatetime());
        return convertView;
    }

    /**
     * Null and strings shorter than 11 characters are returned unchanged. Otherwise the first
     * three and last four characters are kept: "13812345678" becomes "138" + "****" + "5678". A
     * longer string also keeps only those ends, so its whole middle collapses to four stars.
     */
    private static String maskTel(String tel) {
        if (tel == null || tel.length() < 11) {
            return tel;
        }
        return tel.substring(0, 3) + "****" + tel.substring(tel.length() - 4);
    }

    static class ViewHolder {
        NetworkImageView iconImage;
        TextView nameText;
        TextView telText;
        TextView timeText;
    }
}
