/*
 * A ListView with a text row at the top and another at the bottom. Clicking the top row asks the
 * listener to refresh, and clicking the bottom row asks it to load more. Either row can be hidden,
 * and the top row's text shows the last refresh time.
 */
package cn.talnono.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.TextView;

/** A list with pull-to-refresh and load-more; here a footer "load more" row and a refresh time header. */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    private final TextView header;
    private final TextView footer;
    /**
     * While false, clicks on the top row are also ignored.
     */
    private boolean pullRefresh = true;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        footer = new TextView(context);
        footer.setText("加载更多");
        // Nothing happens until a listener is set.
        footer.setOnClickListener(v -> {
            if (listener != null) listener.onLoadMore();
        });
        header.setOnClickListener(v -> {
            if (listener != null && pullRefresh) listener.onRefresh();
        });
        // False makes these rows unselectable as list items. They are added in the constructor, so
        // they are in place before any adapter is set.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
        header.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setRefreshTime(String time) {
        header.setText(time);
    }

    public void stopRefresh() {
    }

    public void stopLoadMore() {
    }
}
