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

import com.prisavan.bean.ADMData;
import com.prisavan.fragments.AMFragment;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import listener.AdmCallbacks;

/**
 * 首页/发现页广告位（AMFragment 页面）的指示器，负责给绑定的ViewPager提供页面并自动轮播。
 * 广告上的关闭按钮会移除该条广告，全部关闭后隐藏广告位的ViewPager。
 * 宿主Fragment实现了 AdmCallbacks.AdmIndicatorListener 时，翻页会通知它。
 */
public class ViewPagerIndicatorADM extends LinearLayout {

    private static final long AUTO_SCROLL_INTERVAL = 4000;

    private final List<ADMData.ListBean> ads = new ArrayList<>();
    private int layoutRes;
    private Fragment owner;
    private MyViewPager viewPager;
    private AdPagerAdapter adapter;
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
            if (owner instanceof AdmCallbacks.AdmIndicatorListener) {
                ((AdmCallbacks.AdmIndicatorListener) owner).onAdmPageSelected(position);
            }
        }
    };

    public ViewPagerIndicatorADM(Context context) {
        this(context, null);
    }

    public ViewPagerIndicatorADM(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        dotSize = (int) (6 * context.getResources().getDisplayMetrics().density);
    }

    /** 绑定ViewPager，并用 fragmentManager 创建广告页 */
    public void bindViewPager(FragmentManager fragmentManager, MyViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        adapter = new AdPagerAdapter(fragmentManager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageListener);
    }

    public void bind(FragmentManager fragmentManager, MyViewPager viewPager) {
        bindViewPager(fragmentManager, viewPager);
    }

    public void init(FragmentManager fragmentManager, MyViewPager viewPager) {
        bindViewPager(fragmentManager, viewPager);
    }

    /**
     * 设置广告数据
     *
     * @param layoutRes 每页的布局
     * @param owner     宿主Fragment
     */
    public void setData(List<ADMData.ListBean> list, int layoutRes, Fragment owner) {
        this.layoutRes = layoutRes;
        this.owner = owner;
        ads.clear();
        if (list != null) {
            ads.addAll(list);
        }
    }

    public void showHomeList(List<ADMData.ListBean> list, int layoutRes, Fragment owner) {
        setData(list, layoutRes, owner);
    }

    public void showFindList(List<ADMData.ListBean> list, int layoutRes, Fragment owner) {
        setData(list, layoutRes, owner);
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
        viewPager.setVisibility(ads.isEmpty() ? View.GONE : View.VISIBLE);
        removeAllViews();
        for (int i = 0; i < ads.size(); i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(dotSize, dotSize);
            lp.leftMargin = lp.rightMargin = dotSize / 2;
            addView(dot, lp);
        }
        updateDots(viewPager.getCurrentItem());
    }

    /** 有多条广告时为 true：自动轮播；false 时停止轮播 */
    public void setVisible(boolean visible) {
        this.visible = visible;
        removeCallbacks(autoScroll);
        if (visible) {
            postDelayed(autoScroll, AUTO_SCROLL_INTERVAL);
        }
    }

    /** 关闭第 index 条广告 */
    private void closeAd(int index) {
        if (index >= 0 && index < ads.size()) {
            ads.remove(index);
            if (ads.size() <= 1) {
                setVisible(false);
            }
            refreshAdapter();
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

    private class AdPagerAdapter extends FragmentStatePagerAdapter {

        AdPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            AMFragment fragment = AMFragment.newInstance(ads.get(position), layoutRes, position);
            fragment.setListener(index -> closeAd(index));
            return fragment;
        }

        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // 数据整体替换后让所有页面重新创建
            return POSITION_NONE;
        }
    }
}
