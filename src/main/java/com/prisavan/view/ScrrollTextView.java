/*
 * Specializes TitleSwitcherTextView for ScrollInfo items, passing 3000 to the base constructor and
 * returning each item's title.
 */
package com.prisavan.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.prisavan.bean.ScrollInfo;

/**
 * 首页滚动公告：逐条向上滚动显示公告标题，每条停留3秒。
 */
public class ScrrollTextView extends TitleSwitcherTextView<ScrollInfo> {

    public ScrrollTextView(Context context) {
        this(context, null);
    }

    public ScrrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 3000);
        // Long titles are cut with a trailing ellipsis instead of scrolling.
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected String titleOf(ScrollInfo item) {
        return item.getTitle();
    }
}
