/*
 * Cycles a single-line TextView through the titles of a list, one at a time, replacing the title
 * every interval milliseconds with the next one sliding up from below. startScroll resets to the
 * first item, shows it and arms nextRunnable. That runnable advances position, redraws and reposts
 * itself. Subclasses turn an item into text through titleOf. The cycle stops while the view is
 * detached and is armed again on reattach if scrolling was on.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动公告（ScrrollTextView、ScrrollAndMarqueeTextView 共用）：逐条向上切换显示各条的标题，
 * 每条停留 interval 毫秒。
 */
public abstract class TitleSwitcherTextView<T> extends TextView {

    private final long interval;
    private final List<T> list = new ArrayList<>();
    private int position;
    private boolean scrolling;
    private final Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            // Wraps back to 0 after the last item. For example, with 3 items position 2 becomes 0.
            // startScroll posts this only when there are at least two items.
            position = (position + 1) % list.size();
            showCurrent(true);
            postDelayed(this, interval);
        }
    };

    public TitleSwitcherTextView(Context context, AttributeSet attrs, int defStyleAttr, long interval) {
        super(context, attrs, defStyleAttr);
        this.interval = interval;
        setSingleLine(true);
    }

    /** 一条要显示的标题 */
    protected abstract String titleOf(T item);

    public void setList(List<T> infos) {
        list.clear();
        if (infos != null) {
            list.addAll(infos);
        }
    }

    /** 从第一条开始滚动；只有一条时静止显示 */
    public void startScroll() {
        removeCallbacks(nextRunnable);
        position = 0;
        // Remembered so onAttachedToWindow knows whether to restart the cycle after a detach.
        scrolling = list.size() > 1;
        if (list.isEmpty()) {
            setText("");
            return;
        }
        showCurrent(false);
        if (scrolling) {
            postDelayed(nextRunnable, interval);
        }
    }

    /** 当前显示的序号 */
    public int getPosition() {
        return position;
    }

    private void showCurrent(boolean animate) {
        setText(titleOf(list.get(position)));
        if (animate) {
            // Starts one view-height below its place and moves to 0, so the new title slides up
            // into view over 400 ms.
            Animation in = new TranslateAnimation(0, 0, getHeight(), 0);
            in.setDuration(400);
            startAnimation(in);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrolling) {
            // Removed first so that a reattach never leaves two cycles posted at once.
            removeCallbacks(nextRunnable);
            postDelayed(nextRunnable, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextRunnable);
        super.onDetachedFromWindow();
    }
}
