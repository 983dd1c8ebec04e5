/*
 * Shows a fixed array of strings as single-choice rows, with at most one row marked as selected.
 * The adapter keeps the selected index itself. setSelectedPosition stores a new index and redraws,
 * and getView compares each row's position with that index to pick the text color and decide
 * whether to show the check mark.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisavan.R;

/**
 * 纯文字的单选列表（如固定的考试名称），选中项高亮并打勾
 */
public class StringArrayAdapter extends BaseAdapter {

    private final Context context;
    private final String[] items;
    /**
     * The value -1 matches no row, so nothing is highlighted until a position is set.
     */
    private int selectedPosition = -1;

    public StringArrayAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array counts as empty.
        return items == null ? 0 : items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_string_array, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.string_item_tv);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.string_item_check_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        boolean selected = position == selectedPosition;
        holder.nameText.setText(getItem(position));
        // Both the color and the check visibility are set on every row, selected or not, because a
        // recycled view would otherwise keep the previous row's highlight.
        holder.nameText.setTextColor(ContextCompat.getColor(context, selected ? R.color.theme_bar_title : R.color.g333333));
        holder.checkImage.setVisibility(selected ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class ViewHolder {
        TextView nameText;
        ImageView checkImage;
    }
}
