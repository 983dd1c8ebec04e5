/*
 * Implements the counting and lookup parts of an expandable list adapter on top of two abstract
 * sources, groups() and children(n), which subclasses supply. Ids are plain positions and are not
 * stable, and every child can be selected. Two static helpers serve subclass views: inflate reuses
 * a recycled row, and addRows fills a LinearLayout with freshly inflated rows for nested items.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 两级列表适配器的公共部分：组取自 groups()，第 n 组的子项取自 children(n)，为 null 的列表按空算。
 * 子类只写组行、子行的绑定。
 */
public abstract class TreeListAdapter<G, C> extends BaseExpandableListAdapter {

    /** 一行的绑定：row 是为第 position 个 item 新填充的行 */
    protected interface RowBinder<T> {
        void bind(View row, T item, int position);
    }

    protected abstract List<G> groups();

    protected abstract List<C> children(int groupPosition);

    @Override
    public int getGroupCount() {
        List<G> groups = groups();
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<C> children = children(groupPosition);
        return children == null ? 0 : children.size();
    }

    @Override
    public G getGroup(int groupPosition) {
        // Unlike the counts, these lookups do not guard against null; they rely on the list asking
        // only for positions below the counts.
        return groups().get(groupPosition);
    }

    @Override
    public C getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they cannot be stable, and reporting false tells the list not to
        // rely on them across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /** convertView 为空时填充 layout */
    protected static View inflate(Context context, int layout, View convertView, ViewGroup parent) {
        // A recycled view is returned as it is, so callers must reset every field they bind.
        return convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
    }

    /** 清空 layout，再为 items（可为 null）各加一行 rowLayout，由 binder 填写 */
    protected static <T> void addRows(LinearLayout layout, int rowLayout, List<T> items, RowBinder<T> binder) {
        // Clearing first is required because the layout may belong to a recycled row; without it,
        // rows from an earlier bind would pile up.
        layout.removeAllViews();
        if (items == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(layout.getContext());
        for (int i = 0; i < items.size(); i++) {
            // Each row is inflated with the layout as parent to get its layout params, but it is
            // attached only after binding.
            View row = inflater.inflate(rowLayout, layout, false);
            binder.bind(row, items.get(i), i);
            layout.addView(row);
        }
    }
}
