/*
 * Turns a banner list into ViewPager pages, inflating a fresh page for each position and removing
 * it again in destroyItem. With two or more banners the page count is Integer.MAX_VALUE, so every
 * page position is folded back onto a banner index, and the listener always receives that folded
 * index. Each page prefers the image link and falls back to the image URL.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.view.HomePageViewImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图。两张及以上时页数不设上限，位置对张数取模，可以一直向两边翻。
 */
public class BannerAdapter extends PagerAdapter {

    public interface BannerClickListener {
        /** position 为广告在列表中的真实下标 */
        void onClick(int position, HomePageViewImageView view);
    }

    private final Context context;
    private List<ViewPagerBanner> banners = new ArrayList<>();
    private BannerClickListener listener;

    public BannerAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<ViewPagerBanner> banners) {
        // The list is only stored here; no change notification is sent.
        this.banners = banners;
    }

    public void setData(List<ViewPagerBanner> banners) {
        setList(banners);
    }

    public void setOnBannerClickListener(BannerClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemClickListener(BannerClickListener listener) {
        setOnBannerClickListener(listener);
    }

    @Override
    public int getCount() {
        // Zero or one banner gives a plain count of 0 or 1, so instantiateItem is never asked to
        // divide by an empty list.
        return banners.size() < 2 ? banners.size() : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // For example, with 3 banners position 7 maps to index 1, the same as positions 1 and 4.
        final int index = position % banners.size();
        ViewPagerBanner banner = banners.get(index);
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_banner, container, false);
        final HomePageViewImageView image = view.findViewById(R.id.iv_banner);
        String url = TextUtils.isEmpty(banner.getImgLink()) ? banner.getImgUrl() : banner.getImgLink();
        image.setImageUrl(url, App.imageLoader);
        image.setOnClickListener(v -> {
            // The listener field is read at tap time, so a listener set after the page was built
            // still receives clicks.
            if (listener != null) {
                listener.onClick(index, image);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Rebuilds every page after setList, so a new list is drawn at once.
        return POSITION_NONE;
    }
}
