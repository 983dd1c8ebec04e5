/*
 * Watches raw touch events before normal dispatch and reports when a finger goes down, lifts or is
 * cancelled. A press whose movement stays within the system touch slop is treated as a click on
 * the current page. setNoScroll blocks both interception and the pager's own touch handling. The
 * tracking in dispatchTouchEvent still runs while swiping is blocked, so touch and click callbacks
 * keep working.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * 启动广告页的ViewPager：报告手指是否按在广告上（页面据此暂停倒计时），
 * 把轻点识别为点击广告，并可禁止左右滑动。
 */
public class RootAdsViewPager extends ViewPager {

    public interface OnAdItemClickListener {
        void onItemClick(int position);
    }

    public interface OnAdTouchListener {
        void onTouch(boolean isTouching);
    }

    private OnAdItemClickListener itemClickListener;
    private OnAdTouchListener touchListener;
    private boolean noScroll;
    private float downX, downY;
    private final int touchSlop;

    public RootAdsViewPager(Context context) {
        this(context, null);
    }

    public RootAdsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRootAdsPagerItemClickListener(OnAdItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnRootAdsViewPagerTouchListener(OnAdTouchListener listener) {
        this.touchListener = listener;
    }

    /** true 时禁止手指左右滑动翻页 */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tracked in dispatchTouchEvent so events are seen even when a page's child view consumes
        // them.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                notifyTouch(true);
                break;
            case MotionEvent.ACTION_UP:
                notifyTouch(false);
                // Both axes must move less than touchSlop between down and up; a 10 px drift
                // against an 8 px slop counts as a swipe. The click is reported before the
                // superclass handles the up event.
                if (itemClickListener != null && Math.abs(ev.getX() - downX) < touchSlop
                        && Math.abs(ev.getY() - downY) < touchSlop) {
                    itemClickListener.onItemClick(getCurrentItem());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                notifyTouch(false);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void notifyTouch(boolean touching) {
        if (touchListener != null) {
            touchListener.onTouch(touching);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting while swiping is blocked leaves the gesture to the page contents.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true while swiping is blocked consumes the events without paging.
        return noScroll || super.onTouchEvent(ev);
    }
}
