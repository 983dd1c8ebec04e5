/*
 * Base for ListView adapters that hold one list of T: setData swaps the list and refreshes, with
 * null becoming empty, and item ids are simply positions. Subclasses supply getView using context.
 */
package adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表 adapter 的公共部分：setData 换上新数据并刷新（null 当作空列表），getItem 给出第 position 条。
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {

    protected final Context context;
    /**
     * Never null, so getCount needs no check.
     */
    private List<T> list = new ArrayList<>();

    protected ListDataAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<T> list) {
        this.list = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
