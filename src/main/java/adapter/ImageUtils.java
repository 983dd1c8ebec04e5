/*
 * Lists helper avatars in a RecyclerView: each slot shows the helper's icon URL when isShowIcon is
 * true and a placeholder drawable otherwise. setData swaps in the list and refreshes every row.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.CommodityDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * 免费领取助力弹窗中的助力好友头像列表；未助力的位置显示占位图
 */
public class ImageUtils extends RecyclerView.Adapter<ImageUtils.AvatarHolder> {

    /**
     * Starts empty so getItemCount works before any setData call.
     */
    private List<CommodityDetails.freeGetHelpListBean> helpers = new ArrayList<>();

    public void setData(List<CommodityDetails.freeGetHelpListBean> helpers) {
        // A null list becomes an empty one, so the count is always defined; a non-null list is
        // held as given.
        this.helpers = helpers == null ? new ArrayList<>() : helpers;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AvatarHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_avatar, parent, false);
        return new AvatarHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AvatarHolder holder, int position) {
        CommodityDetails.freeGetHelpListBean helper = helpers.get(position);
        // Default and error images are set on every bind because holders are reused. When the flag
        // is off the URL is null and the placeholder shows, just as it does when loading fails.
        holder.avatarImage.setDefaultImageResId(R.drawable.help_avatar_empty);
        holder.avatarImage.setErrorImageResId(R.drawable.help_avatar_empty);
        holder.avatarImage.setImageUrl(helper.isShowIcon() ? helper.getIcon() : null, App.imageLoader);
    }

    @Override
    public int getItemCount() {
        return helpers.size();
    }

    static class AvatarHolder extends RecyclerView.ViewHolder {
        NetworkImageView avatarImage;

        AvatarHolder(View itemView) {
            super(itemView);
            avatarImage = (NetworkImageView) itemView.findViewById(R.id.help_avatar_iv);
        }
    }
}
