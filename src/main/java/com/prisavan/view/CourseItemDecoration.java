/*
 * Sets horizontal offsets per item: the first item gets an edge margin on its left, the last gets
 * an edge margin on its right, and every other item gets a gap on its right. The adapter is read
 * to find the last position.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 横向卡片列表的间距：首项左侧和末项右侧留页边距，相邻两项之间留较小的间隔。
 */
public class CourseItemDecoration extends RecyclerView.ItemDecoration {

    private final RecyclerView.Adapter<?> adapter;
    private final int edge;
    private final int gap;

    public CourseItemDecoration(Context context, RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
        float density = context.getResources().getDisplayMetrics().density;
        edge = (int) (15 * density);
        gap = (int) (10 * density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views with no adapter position, such as ones being removed, keep zero offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        outRect.left = position == 0 ? edge : 0;
        // At density 2 with three items, item 0 gets left 30 and right 20, item 1 gets 0 and 20,
        // and item 2 gets 0 and 30. A single item gets 30 on both sides.
        outRect.right = position == adapter.getItemCount() - 1 ? edge : gap;
    }
}
