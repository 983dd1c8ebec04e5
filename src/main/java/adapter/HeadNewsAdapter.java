/*
 * List adapter showing the cover, title and creation time of each HeadNews. Views are cached in a
 * ViewHolder held as the view's tag on first inflation and reused for recycled rows. Covers load
 * through NetworkImageView with App.imageLoader. getItem and getHeadNews return the same element.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.HeadNews;

import java.util.List;

/**
 * 发现页的精选头条列表。
 */
public class HeadNewsAdapter extends BaseAdapter {

    private final List<HeadNews> newsList;

    public HeadNewsAdapter(List<HeadNews> newsList) {
        this.newsList = newsList;
    }

    /**
     * The position must be below getCount; when the list is null the count is zero, so no position
     * is valid.
     */
    public HeadNews getHeadNews(int position) {
        return newsList.get(position);
    }

    @Override
    public int getCount() {
        return newsList == null ? 0 : newsList.size();
    }

    @Override
    public HeadNews getItem(int position) {
        return getHeadNews(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The inflater comes from the parent's context, since this adapter keeps no Context of
            // its own.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_head_news, parent, false);
            holder = new ViewHolder();
            holder.coverImage = (NetworkImageView) convertView.findViewById(R.id.head_news_cover_iv);
            holder.titleText = (TextView) convertView.findViewById(R.id.head_news_title_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.head_news_time_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HeadNews news = newsList.get(position);
        holder.coverImage.setImageUrl(news.getCover(), App.imageLoader);
        holder.titleText.setText(news.getTitle());
        holder.timeText.setText(news.getCreatetime());
        return convertView;
    }

    static class ViewHolder {
        NetworkImageView coverImage;
        TextView titleText;
        TextView timeText;
    }
}
