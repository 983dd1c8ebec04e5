package com.prisavan.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.prisavan.bean.ViewPagerBanner;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页滚动公告（跑马灯）：逐条向上切换公告标题，过长的标题横向滚动显示；
 * getPosition() 给出当前显示的是第几条，供点击时跳转。
 */
public class ScrrollAndMarqueeTextView extends TextView {

    private static final long INTERVAL = 5000;

    private final List<ViewPagerBanner> list = new ArrayList<>();
    private int position;
    private boolean scrolling;
    private final Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            position = (position + 1) % list.size();
            showCurrent(true);
            postDelayed(this, INTERVAL);
        }
    };

    public ScrrollAndMarqueeTextView(Context context) {
        this(context, null);
    }

    public ScrrollAndMarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrrollAndMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }

    public void setList(List<ViewPagerBanner> infos) {
        list.clear();
        if (infos != null) {
            list.addAll(infos);
        }
    }

    /** 从第一条开始滚动；只有一条时静止显示 */
    public void startScroll() {
        removeCallbacks(nextRunnable);
        position = 0;
        scrolling = list.size() > 1;
        if (list.isEmpty()) {
            setText("");
            return;
        }
        showCurrent(false);
        if (scrolling) {
            postDelayed(nextRunnable, INTERVAL);
        }
    }

    /** 当前显示的公告序号 */
    public int getPosition() {
        return position;
    }

    private void showCurrent(boolean animate) {
        setText(list.get(position).getTitle());
        if (animate) {
            Animation in = new TranslateAnimation(0, 0, getHeight(), 0);
            in.setDuration(400);
            startAnimation(in);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrolling) {
            removeCallbacks(nextRunnable);
            postDelayed(nextRunnable, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextRunnable);
        super.onDetachedFromWindow();
    }
}
