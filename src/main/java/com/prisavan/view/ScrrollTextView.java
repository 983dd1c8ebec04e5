package com.prisavan.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.prisavan.bean.ScrollInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页滚动公告：逐条向上滚动显示公告标题，每条停留3秒。
 */
public class ScrrollTextView extends TextView {

    private static final long INTERVAL = 3000;

    private final List<ScrollInfo> list = new ArrayList<>();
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

    public ScrrollTextView(Context context) {
        this(context, null);
    }

    public ScrrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setList(List<ScrollInfo> infos) {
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
