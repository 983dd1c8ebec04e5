/*
 * Feeds ViewPagerBanner titles to TitleSwitcherTextView and turns on marquee scrolling for text
 * wider than the view.
 */
package com.prisavan.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.prisavan.bean.ViewPagerBanner;

/**
 * 首页滚动公告（跑马灯）：逐条向上切换公告标题（每条5秒），过长的标题横向滚动显示；
 * getPosition() 给出当前显示的是第几条，供点击时跳转。
 */
public class ScrrollAndMarqueeTextView extends TitleSwitcherTextView<ViewPagerBanner> {

    public ScrrollAndMarqueeTextView(Context context) {
        this(context, null);
    }

    public ScrrollAndMarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrrollAndMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 5000);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee indefinitely. setSelected(true) is required because a TextView
        // runs its marquee only while selected or focused.
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }

    @Override
    protected String titleOf(ViewPagerBanner item) {
        return item.getTitle();
    }
}
