/*
 * Provides AMFragment ad pages to a bound pager through AutoScrollIndicator, using the layout and
 * owning Fragment given with the data. Each page gets a close callback that removes its item and
 * rebuilds the adapter. The callback also switches the carousel to the single-page state once one
 * ad or none remain. The refreshAdapter override hides the pager when no ads are left. Page
 * changes are forwarded to the owner when it implements the listener.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisavan.bean.ADMData;
import com.prisavan.fragments.AMFragment;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;

import java.util.List;

import listener.AdmCallbacks;

/**
 * 首页/发现页广告位（AMFragment 页面）的指示器，负责给绑定的ViewPager提供页面并自动轮播。
 * 广告上的关闭按钮会移除该条广告，全部关闭后隐藏广告位的ViewPager。
 * 宿主Fragment实现了 AdmCallbacks.AdmIndicatorListener 时，翻页会通知它。
 */
public class ViewPagerIndicatorADM extends AutoScrollIndicator<ADMData.ListBean> {

    private int layoutRes;
    private Fragment owner;

    public ViewPagerIndicatorADM(Context context) {
        this(context, null);
    }

    public ViewPagerIndicatorADM(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 绑定ViewPager，并用 fragmentManager 创建广告页 */
    public void bindViewPager(FragmentManager fragmentManager, MyViewPager viewPager) {
        bind(fragmentManager, viewPager);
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
        setItems(list);
    }

    /**
     * Both this and showFindList behave exactly like setData.
     */
    public void showHomeList(List<ADMData.ListBean> list, int layoutRes, Fragment owner) {
        setData(list, layoutRes, owner);
    }

    public void showFindList(List<ADMData.ListBean> list, int layoutRes, Fragment owner) {
        setData(list, layoutRes, owner);
    }

    @Override
    public void refreshAdapter() {
        super.refreshAdapter();
        if (viewPager != null) {
            // Hidden whenever the list is empty, including after the last ad is closed.
            viewPager.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onPageSelected(int position) {
        // The base handling runs before the owner is told the new position.
        super.onPageSelected(position);
        if (owner instanceof AdmCallbacks.AdmIndicatorListener) {
            ((AdmCallbacks.AdmIndicatorListener) owner).onAdmPageSelected(position);
        }
    }

    /** 关闭第 index 条广告 */
    private void closeAd(int index) {
        if (index >= 0 && index < items.size()) {
            items.remove(index);
            // With one ad left there is nothing to rotate, so setVisible(false) turns off
            // auto-scroll and the dots. For example, closing one of two ads does this.
            if (items.size() <= 1) {
                setVisible(false);
            }
            refreshAdapter();
        }
    }

    @Override
    protected Fragment createPage(int position) {
        // The page's index is passed into the fragment, and the close callback hands an index back
        // to closeAd, which ignores indices outside the current list.
        AMFragment fragment = AMFragment.newInstance(items.get(position), layoutRes, position);
        fragment.setListener(index -> closeAd(index));
        return fragment;
    }
}
