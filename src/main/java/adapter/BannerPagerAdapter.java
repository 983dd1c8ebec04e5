/*
 * Builds one full-size network image per page in code, with no layout, and drops it again in
 * destroyItem. setData swaps the ad list and notifies the pager.
 */
package adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.ADMData;

import java.util.ArrayList;
import java.util.List;

/**
 * 开屏广告页。多于一张时页数不设上限，位置对张数取模循环显示；点击由 RootAdsViewPager 统一处理。
 */
public class BannerPagerAdapter extends PagerAdapter {

    private List<ADMData.ListBean> ads = new ArrayList<>();

    public void setData(List<ADMData.ListBean> ads) {
        this.ads = ads;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One ad gives a single page that does not loop, and none gives no pages, so the modulo
        // below never sees a zero size.
        return ads.size() > 1 ? Integer.MAX_VALUE : ads.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // For example, with 2 ads position 5 shows the ad at index 1.
        ADMData.ListBean ad = ads.get(position % ads.size());
        NetworkImageView image = new NetworkImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // An empty img field falls back to imgUrl.
        image.setImageUrl(TextUtils.isEmpty(ad.getImg()) ? ad.getImgUrl() : ad.getImg(), App.imageLoader);
        container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
