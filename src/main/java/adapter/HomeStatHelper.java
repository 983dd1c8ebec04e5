/*
 * List adapter that shows the title of each HotPaper in a single text view. setList swaps in new
 * data and refreshes, turning null into an empty list so getCount never fails. Rows cache their
 * text view in a ViewHolder held as the view's tag.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.HotPaper;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页热门试卷列表的适配器
 */
public class HomeStatHelper extends BaseAdapter {

    /**
     * Starts empty, so the list can be attached and shows no rows before any data arrives.
     */
    private List<HotPaper> list = new ArrayList<>();

    public void setList(List<HotPaper> list) {
        this.list = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HotPaper getItem(int position) {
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
            // The inflater comes from the parent's context, because this adapter keeps no Context.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_paper, parent, false);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.hot_paper_title_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleText.setText(getItem(position).getTitle());
        return convertView;
    }

    static class ViewHolder {
        TextView titleText;
    }
}
