/*
 * Adds to a ListView a header whose height follows the finger and a footer text, and drives
 * refresh and load-more through two flags. onTouchEvent grows the header by a fraction of each
 * downward move while the list is at its top. On release it calls startRefresh if the header
 * reached headerReadyHeight, and otherwise collapses it. Load-more starts from a footer tap or
 * when scrolling stops with the last row showing. It is refused while disabled, already loading or
 * refreshing. After the listener's callbacks, stopRefresh and stopLoadMore must be called to clear
 * the flags.
 */
package com.prisavan.view.xlist;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 支持下拉刷新、上拉加载更多的ListView。
 * 顶部有一个刷新头（因此条目位置从1开始），底部有“查看更多”；
 * 下拉超过刷新头高度松手回调 onRefresh，滑到底部或点击底部回调 onLoadMore，
 * 数据回来后调用 stopRefresh / stopLoadMore 复位。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** 与 IXListViewListener 相同，另一种叫法 */
    public interface XListViewListener extends IXListViewListener {
    }

    /**
     * Finger movement is divided by this, so a 90 px pull grows the header by 50 px.
     */
    private static final float DRAG_RATE = 1.8f;

    private final TextView headerText;
    private final TextView footerText;
    /**
     * 56dp: the header height at which a release triggers a refresh, and the height the header
     * holds while refreshing.
     */
    private final int headerReadyHeight;
    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;
    private String refreshTime;
    /**
     * -1 means no start point since the last up or cancel; onTouchEvent then uses the first move
     * as the starting point.
     */
    private float lastY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        headerReadyHeight = (int) (56 * context.getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(context);
        headerText = createText(context);
        // The header starts at height 0 and is hidden until pulled. setHeaderHeight resizes it by
        // changing these layout params.
        header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = createText(context);
        footerText.setMinHeight((int) (44 * context.getResources().getDisplayMetrics().density));
        footerText.setText("查看更多");
        // Hidden until setPullLoadEnable(true) is called.
        footerText.setVisibility(View.GONE);
        footerText.setOnClickListener(v -> startLoadMore());
        footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);

        setOnScrollListener(this);
    }

    private static TextView createText(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFF999999);
        textView.setTextSize(13);
        return textView;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            // Collapses a header that may be partly pulled.
            setHeaderHeight(0);
        }
    }

    /** 是否还有更多数据可以加载，决定底部“查看更多”是否显示 */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!enable) {
            // Clears a pending load so the flag does not block loading once it is enabled again.
            loadingMore = false;
        }
        footerText.setText("查看更多");
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerText.setText("查看更多");
    }

    private int getHeaderHeight() {
        return headerText.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
        // Negative heights from an upward drag clamp to 0. For example, header 10 with deltaY -30
        // adds (int)(-16.7) = -16, giving -6, which becomes 0.
        lp.height = Math.max(0, height);
        headerText.setLayoutParams(lp);
        if (refreshing) {
            headerText.setText("正在刷新...");
        } else {
            // The hint switches at the same height that the release test in onTouchEvent uses.
            // When a refresh time is set, it is added on a second line.
            String hint = lp.height >= headerReadyHeight ? "松开刷新数据" : "下拉刷新";
            headerText.setText(TextUtils.isEmpty(refreshTime) ? hint : hint + "\n上次更新：" + refreshTime);
        }
    }

    private void startRefresh() {
        refreshing = true;
        // Holds the header open at the ready height while the listener works.
        setHeaderHeight(headerReadyHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!pullLoadEnable || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        footerText.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                // Distance since the previous event in screen coordinates, so each move adds only
                // its own step.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Pulling works only at the top of the list. Once the header is open, upward moves
                // also resize it, so the user can push it closed before letting go.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / DRAG_RATE));
                    // Keeps the list on its first row while the header resizes. Returning true
                    // stops the list from scrolling as well.
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing && getHeaderHeight() > 0) {
                    // A cancel never refreshes, and a header short of the ready height simply
                    // collapses.
                    if (pullRefreshEnable && getHeaderHeight() >= headerReadyHeight
                            && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滑动停在底部时自动加载更多
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            // getCount includes the header and footer rows, so this means the footer is on screen;
            // startLoadMore still applies its own checks.
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
