/*
 * Lets an ExpandableListView grow to the height of all its visible group and child rows. A parent
 * ScrollView then does all the scrolling.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 嵌套在ScrollView中的ExpandableListView，展开全部高度（AT_MOST 量出所有条目的高度）。
 */
public class MyExpandableList extends ExpandableListView {

    public MyExpandableList(Context context) {
        super(context);
    }

    public MyExpandableList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyExpandableList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by two so it fits in the 30 bits a MeasureSpec leaves beside
        // its mode. AT_MOST makes the view measure its rows up to that bound.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
