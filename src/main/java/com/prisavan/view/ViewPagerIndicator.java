package com.prisavan.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.R;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.fragments.BannerItemFragment;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图的圆点指示器，同时负责给绑定的ViewPager提供 BannerItemFragment 页面并自动轮播。
 * 用法：bind(子FragmentManager, viewPager) 一次 → setViewPager/setBanners 设置数据 → reset/refresh 刷新；
 * setVisible(true) 表示有多张图，开始自动轮播并显示圆点。
 */
public class ViewPagerIndicator extends LinearLayout {

    private static final long AUTO_SCROLL_INTERVAL = 4000;

    private final List<ViewPagerBanner> banners = new ArrayList<>();
    private int layoutRes = R.layout.item_fragment_banner;
    private String isMainAct = "1";
    private MyViewPager viewPager;
    private BannerPagerAdapter adapter;
    private boolean visible;
    private final int dotSize;
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (viewPager != null && adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            postDelayed(this, AUTO_SCROLL_INTERVAL);
        }
    };
    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateDots(position);
        }
    };

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        dotSize = (int) (6 * context.getResources().getDisplayMetrics().density);
    }

    /** 绑定ViewPager，并用 fragmentManager 创建轮播页 */
    public void bind(FragmentManager fragmentManager, MyViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        adapter = new BannerPagerAdapter(fragmentManager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageListener);
    }

    public void init(FragmentManager fragmentManager, MyViewPager viewPager) {
        bind(fragmentManager, viewPager);
    }

    /** 设置轮播数据（默认布局） */
    public void setViewPager(List<ViewPagerBanner> list) {
        banners.clear();
        if (list != null) {
            banners.addAll(list);
        }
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
        if (viewPager != null && adapter != null && adapter.getCount() > 0) {
            viewPager.setCurrentItem(0, false);
        }
        updateDots(0);
    }

    public void refresh() {
        refreshAdapter();
    }

    /** 数据变化后刷新页面和圆点 */
    public void refreshAdapter() {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        removeAllViews();
        for (int i = 0; i < banners.size(); i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(dotSize, dotSize);
            lp.leftMargin = lp.rightMargin = dotSize / 2;
            addView(dot, lp);
        }
        updateDots(viewPager.getCurrentItem());
    }

    /** 有多张图时为 true：自动轮播；false 时停止轮播 */
    public void setVisible(boolean visible) {
        this.visible = visible;
        removeCallbacks(autoScroll);
        if (visible) {
            postDelayed(autoScroll, AUTO_SCROLL_INTERVAL);
        }
    }

    private void updateDots(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            getChildAt(i).setBackground(dot);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (visible) {
            removeCallbacks(autoScroll);
            postDelayed(autoScroll, AUTO_SCROLL_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends FragmentStatePagerAdapter {

        BannerPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return BannerItemFragment.newInstance(banners.get(position), layoutRes, isMainAct);
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // 数据整体替换后让所有页面重新创建
            return POSITION_NONE;
        }
    }
}
