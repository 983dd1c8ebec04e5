/*
 * Wraps another RecyclerView adapter and appends one footer row whose text reflects the load
 * state. For positions below the inner count, view types, holders and binding all go to the inner
 * adapter; the position equal to that count is the footer. LoadMoreListener is the matching scroll
 * listener that calls onLoadMore when the last row is visible during a downward scroll.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.R;

/**
 * 给一个 RecyclerView 适配器加上"加载更多"的尾行。状态：1 正在加载，2 加载完成，3 没有更多了。
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must differ from every view type the inner adapter returns, or its rows would be treated as
     * footers.
     */
    private static final int TYPE_FOOTER = -1;

    private final RecyclerView.Adapter adapter;
    /**
     * Starts at 2, which hides the footer. setLoadState does not refresh, so the new text appears
     * when the footer is next bound.
     */
    private int loadState = 2;

    public LoadMoreAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 inner items, positions 0..9 use the inner types and position 10 is the footer.
        return position == adapter.getItemCount() ? TYPE_FOOTER : adapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more_footer, parent, false);
            return new FooterHolder(view);
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            TextView text = ((FooterHolder) holder).stateText;
            // States 1 and 3 show their text, state 2 hides the footer, and any other value leaves
            // it visible but empty.
            text.setText(loadState == 1 ? "正在加载..." : loadState == 3 ? "没有更多了" : "");
            text.setVisibility(loadState == 2 ? View.GONE : View.VISIBLE);
        } else {
            adapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            // 尾行占满一整行
            GridLayoutManager grid = (GridLayoutManager) manager;
            // Replaces any span lookup already set on the grid: the footer spans the whole row and
            // every other item takes one span.
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_FOOTER ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        TextView stateText;

        FooterHolder(View itemView) {
            super(itemView);
            stateText = (TextView) itemView.findViewById(R.id.load_more_state_tv);
        }
    }

    /** 滚到最后一项时回调 onLoadMore */
    public abstract static class LoadMoreListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (dy > 0 && manager instanceof LinearLayoutManager) {
                int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                // The manager counts the footer too, so with 10 items this fires once position 10
                // is visible. It fires on every downward scroll event while that holds, not just
                // once. GridLayoutManager extends LinearLayoutManager, so grids qualify.
                if (last == manager.getItemCount() - 1) {
                    onLoadMore();
                }
            }
        }

        public abstract void onLoadMore();
    }
}
