/*
 * Supplies BannerItemFragment pages to a banner carousel on top of AutoScrollIndicator. setBanners
 * stores the page layout and the isMainAct flag before it hands the list to setItems. createPage
 * passes both values into every page, so they must be set before the pages are built.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;

import com.prisavan.R;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.fragments.BannerItemFragment;

import java.util.List;

/**
 * 轮播图的圆点指示器，同时负责给绑定的ViewPager提供 BannerItemFragment 页面并自动轮播。
 * 用法：bind(子FragmentManager, viewPager) 一次 → setViewPager/setBanners 设置数据 → reset/refresh 刷新；
 * setVisible(true) 表示有多张图，开始自动轮播并显示圆点。
 */
public class ViewPagerIndicator extends AutoScrollIndicator<ViewPagerBanner> {

    /**
     * Default page layout, used until setBanners replaces it.
     */
    private int layoutRes = R.layout.item_fragment_banner;
    private String isMainAct = "1";

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 设置轮播数据（默认布局） */
    public void setViewPager(List<ViewPagerBanner> list) {
        setItems(list);
    }

    /** 设置轮播数据，并指定每页的布局和页面标识 */
    public void setBanners(List<ViewPagerBanner> list, int layoutRes, String isMainAct) {
        this.layoutRes = layoutRes;
        this.isMainAct = isMainAct;
        setViewPager(list);
    }

    /** 刷新页面并回到第一张 */
    public void reset() {
        refreshAdapter();
        // Skips moving the pager when none is bound or there are no banners. The dots are reset to
        // 0 in either case.
        if (viewPager != null && !items.isEmpty()) {
            viewPager.setCurrentItem(0, false);
        }
        updateDots(0);
    }

    @Override
    protected Fragment createPage(int position) {
        return BannerItemFragment.newInstance(items.get(position), layoutRes, isMainAct);
    }
}
