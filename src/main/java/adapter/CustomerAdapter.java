package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.CumulativeCustomer;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐有礼：累计客户列表。手机号只显示前三位和后四位。
 */
public class CustomerAdapter extends BaseAdapter {

    private final Context context;
    private List<CumulativeCustomer> list = new ArrayList<>();

    public CustomerAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CumulativeCustomer> list) {
        this.list = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CumulativeCustomer getItem(int position) {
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
        CumulativeCustomer customer = list.get(position);
        holder.iconImage.setDefaultImageResId(R.drawable.default_head_icon);
        holder.iconImage.setImageUrl(customer.getIcon(), App.imageLoader);
        holder.nameText.setText(customer.getNickname());
        holder.telText.setText(maskTel(customer.getTel()));
        holder.timeText.setText(customer.getCreatetime());
        return convertView;
    }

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
