/*
 * Binds one order item per row through a ViewHolder kept in the view tag, loading the cover over
 * the network with App.imageLoader. Each optional part is set both ways on every bind, so a
 * recycled row never keeps another item's hidden or shown state.
 */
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
import com.prisavan.bean.ConfirmationOrdersData;

import java.util.List;

/**
 * 确认订单页的商品列表。封面或课程名为 "-1" 时不显示该项。
 */
public class ConfirmationOrderAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held as passed; a null list shows no rows.
     */
    private final List<ConfirmationOrdersData> list;

    public ConfirmationOrderAdapter(Context context, List<ConfirmationOrdersData> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public ConfirmationOrdersData getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only for new rows; a reused row gets its holder from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_confirmation_order, parent, false);
            holder = new ViewHolder();
            holder.coverImage = (NetworkImageView) convertView.findViewById(R.id.order_goods_cover_iv);
            holder.courseNameText = (TextView) convertView.findViewById(R.id.order_goods_course_tv);
            holder.titleText = (TextView) convertView.findViewById(R.id.order_goods_title_tv);
            holder.validityText = (TextView) convertView.findViewById(R.id.order_goods_validity_tv);
            holder.priceText = (TextView) convertView.findViewById(R.id.order_goods_price_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ConfirmationOrdersData data = list.get(position);
        // Only the exact string "-1" hides the cover; any other value goes to the image view as a
        // URL.
        if ("-1".equals(data.getCover())) {
            holder.coverImage.setVisibility(View.GONE);
        } else {
            // Visibility is restored here because the row may come from an item whose cover was
            // hidden.
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.coverImage.setImageUrl(data.getCover(), App.imageLoader);
        }
        // The same "-1" rule applies to the course name.
        if ("-1".equals(data.getCourseName())) {
            holder.courseNameText.setVisibility(View.GONE);
        } else {
            holder.courseNameText.setVisibility(View.VISIBLE);
            holder.courseNameText.setText(data.getCourseName());
        }
        holder.titleText.setText(data.getTitle());
        // A null validity or price leaves only the label, for example "有效期：" or "￥".
        holder.validityText.setText("有效期：" + (data.getValidity() == null ? "" : data.getValidity()));
        holder.priceText.setText("￥" + (data.getPrice() == null ? "" : data.getPrice()));
        return convertView;
    }

    static class ViewHolder {
        NetworkImageView coverImage;
        TextView courseNameText;
        TextView titleText;
        TextView validityText;
        TextView priceText;
    }
}
