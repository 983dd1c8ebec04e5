/*
 * Shows the ranking list and derives each row's rank from its position, so rankList must already
 * be in ranking order. The first MEDALS.length rows get a medal image and later rows get a number.
 * Every row gets an avatar, nickname and count. setRankList swaps in a new list and redraws.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.RankingData;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷题排行榜：前三名显示奖牌，其余显示名次
 */
public class RankingAdapter extends BaseAdapter {

    /**
     * Indexed by position, so its length sets how many rows get medals.
     */
    private static final int[] MEDALS = {R.mipmap.ranking_one, R.mipmap.ranking_two, R.mipmap.ranking_three};

    private final Context context;
    private List<RankingData.ListBean> rankList = new ArrayList<>();

    public RankingAdapter(Context context) {
        this.context = context;
    }

    public void setRankList(List<RankingData.ListBean> rankList) {
        // Null becomes an empty list. Otherwise the caller's list is kept by reference.
        this.rankList = rankList == null ? new ArrayList<>() : rankList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rankList.size();
    }

    @Override
    public RankingData.ListBean getItem(int position) {
        return rankList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ranking, parent, false);
            holder = new ViewHolder();
            holder.medalImage = (ImageView) convertView.findViewById(R.id.rank_medal_iv);
            holder.rankText = (TextView) convertView.findViewById(R.id.rank_number_tv);
            holder.headImage = (NetworkImageView) convertView.findViewById(R.id.rank_head_iv);
            holder.nameText = (TextView) convertView.findViewById(R.id.rank_name_tv);
            holder.countText = (TextView) convertView.findViewById(R.id.rank_count_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RankingData.ListBean rank = getItem(position);
        // Positions 0 to 2 take the medal at the same index. From position 3 on, the row shows
        // position + 1, so the fourth row reads "4".
        if (position < MEDALS.length) {
            // Each branch sets both views' visibility, because a recycled row may come from the
            // other branch.
            holder.medalImage.setVisibility(View.VISIBLE);
            holder.medalImage.setImageResource(MEDALS[position]);
            holder.rankText.setVisibility(View.GONE);
        } else {
            holder.medalImage.setVisibility(View.GONE);
            holder.rankText.setVisibility(View.VISIBLE);
            holder.rankText.setText(String.valueOf(position + 1));
        }
        // Volley shows this placeholder while the avatar loads or when no URL is given.
        holder.headImage.setDefaultImageResId(R.drawable.default_head);
        holder.headImage.setImageUrl(rank.getHeadImg(), App.imageLoader);
        holder.nameText.setText(rank.getNickName());
        holder.countText.setText(rank.getCount());
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only on inflation.
     */
    static class ViewHolder {
        ImageView medalImage;
        TextView rankText;
        NetworkImageView headImage;
        TextView nameText;
        TextView countText;
    }
}
