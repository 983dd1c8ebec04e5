/*
 * Lets a pull-to-refresh container hold a horizontal pager. It declines to intercept drags that
 * move more sideways than vertically, and it reports the start and end of vertical drags to a
 * listener. dispatchTouchEvent sees every event first and records the down position, which
 * onInterceptTouchEvent then measures against. The dragging flag gives each gesture one start
 * report and at most one end report. horizontalDrag stays set for the rest of a gesture once that
 * gesture is judged sideways.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import helper.ScrollStateListener;

/**
 * 内含横向ViewPager（轮播图）的下拉刷新布局：横向滑动时不拦截，让ViewPager翻页。
 * 另外把手指的滑动状态报告给 ScrollStateListener（首页据此收起/显示客服悬浮按钮）：
 * 滑动中 onScrollEdge(false, true)；松手 onScrollEdge(false, false)，若内容已在顶部则 onScrollEdge(true, false)。
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Minimum finger travel, in pixels, before a move counts as a drag.
     */
    private final int touchSlop;
    private float startX, startY;
    private boolean dragging;
    private boolean horizontalDrag;
    private ScrollStateListener scrollStateListener;

    public VpSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOntocherListener(ScrollStateListener listener) {
        this.scrollStateListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollStateListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Only vertical travel counts here. For example, with a slop of 24 px, a move
                    // 30 px from the down point starts the drag, and it is reported once.
                    if (!dragging && Math.abs(ev.getY() - startY) > touchSlop) {
                        dragging = true;
                        scrollStateListener.onScrollEdge(false, true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        dragging = false;
                        // At-top is reported as true when the child cannot scroll any further up.
                        scrollStateListener.onScrollEdge(!canChildScrollUp(), false);
                    }
                    break;
                default:
                    break;
            }
        }
        // Stored after the switch but before super, so onInterceptTouchEvent, which super calls,
        // measures from this gesture's down point.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startX = ev.getX();
            startY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once set, the rest of the gesture is never intercepted, even if it later turns
                // vertical.
                if (horizontalDrag) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                float dy = Math.abs(ev.getY() - startY);
                // Sideways wins only past the slop and when it exceeds vertical travel. With a
                // slop of 24, dx 40 and dy 10 leave the event to the pager, while dx 20 falls
                // through to the default handling.
                if (dx > touchSlop && dx > dy) {
                    horizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                horizontalDrag = false;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
