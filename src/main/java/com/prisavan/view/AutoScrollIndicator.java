/*
 * Drives a bound ViewPager from the shared items list and draws one dot per item below it. bind
 * installs a fragment adapter whose page count is items.size() and whose pages come from the
 * subclass's createPage. It also registers a page listener that repaints the dots on every page
 * change. Subclasses fill items through setItems and then call refreshAdapter, which rebuilds the
 * dots and highlights the current page. setVisible(true) starts a self-reposting timer on this
 * view that advances the pager every four seconds and wraps to the first page; the timer stops on
 * detach and restarts on reattach while visible.
 */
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

import com.prisavan.tools.ViewPagerAdapter.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播的圆点指示器（ViewPagerIndicator、ViewPagerIndicatorADM 共用）：给绑定的ViewPager
 * 按每条数据提供页面（createPage）并自动轮播。setVisible(true) 表示有多条，开始自动轮播。
 */
public abstract class AutoScrollIndicator<T> extends LinearLayout {

    /**
     * Delay in milliseconds between automatic advances, and also before the first one.
     */
    private static final long AUTO_SCROLL_INTERVAL = 4000;

    protected final List<T> items = new ArrayList<>();
    protected MyViewPager viewPager;
    private PagesAdapter adapter;
    private boolean visible;
    private final int dotSize;
    /**
     * Reposts itself on every run, so once started it repeats until removeCallbacks. With no
     * adapter or a single page it only reschedules. Example: count 3 and current 2 give (2 + 1) %
     * 3 = 0, so it wraps to the first page.
     */
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (viewPager != null && adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            postDelayed(this, AUTO_SCROLL_INTERVAL);
        }
    };
    /**
     * Kept in a field so the same instance can be removed from the previous pager when bind runs
     * again.
     */
    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            AutoScrollIndicator.this.onPageSelected(position);
        }
    };

    public AutoScrollIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Dot diameter is 6dp in pixels. For example, density 2 gives 12 px dots, and
        // refreshAdapter puts 6 px margins on each side.
        dotSize = (int) (6 * context.getResources().getDisplayMetrics().density);
    }

    /** 第 position 条数据的页面 */
    protected abstract Fragment createPage(int position);

    /** 绑定ViewPager，并用 fragmentManager 创建页面 */
    public void bind(FragmentManager fragmentManager, MyViewPager viewPager) {
        // Removes the listener from the previously bound pager so that pager no longer repaints
        // these dots.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        // A new adapter is made on every bind, and its count reads the shared items list, so items
        // must be updated before the adapter is notified.
        adapter = new PagesAdapter(fragmentManager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageListener);
    }

    public void init(FragmentManager fragmentManager, MyViewPager viewPager) {
        bind(fragmentManager, viewPager);
    }

    /**
     * Replaces the whole content, and null just clears it. It does not notify the adapter, so
     * refreshAdapter must follow.
     */
    protected void setItems(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    public void refresh() {
        refreshAdapter();
    }

    /** 数据变化后刷新页面和圆点 */
    public void refreshAdapter() {
        // Before bind there is nothing to refresh. Past this check the code also relies on
        // viewPager having been set by bind.
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        // Dots are rebuilt from scratch so their count always equals items.size(). An empty list
        // leaves no dots.
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(dotSize, dotSize);
            lp.leftMargin = lp.rightMargin = dotSize / 2;
            addView(dot, lp);
        }
        // New dots have no background until updateDots paints them for the pager's current page.
        updateDots(viewPager.getCurrentItem());
    }

    /** 有多条时为 true：自动轮播；false 时停止轮播 */
    public void setVisible(boolean visible) {
        this.visible = visible;
        // Cancelling first keeps at most one advance pending, so repeated calls never stack timers
        // or speed up scrolling.
        removeCallbacks(autoScroll);
        if (visible) {
            postDelayed(autoScroll, AUTO_SCROLL_INTERVAL);
        }
    }

    protected void onPageSelected(int position) {
        updateDots(position);
    }

    protected void updateDots(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // 0x80FFFFFF is white at alpha 0x80, about half opacity. A position outside the dot
            // range leaves every dot dim.
            dot.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            getChildAt(i).setBackground(dot);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only after setVisible(true), because onDetachedFromWindow removed the callback
        // and the timer would otherwise stay stopped after reattaching.
        if (visible) {
            removeCallbacks(autoScroll);
            postDelayed(autoScroll, AUTO_SCROLL_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so a detached indicator no longer moves the pager.
        removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }

    private class PagesAdapter extends FragmentStatePagerAdapter {

        PagesAdapter(FragmentManager fm) {
            // Only the fragment of the current page is resumed, and the others are held below the
            // resumed state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return createPage(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // 数据整体替换后让所有页面重新创建
            return POSITION_NONE;
        }
    }
}
