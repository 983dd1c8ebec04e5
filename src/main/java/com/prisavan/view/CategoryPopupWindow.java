/*
 * Lists the purchased categories in a dropdown and highlights the one whose category id matches
 * current. Tapping a row closes the popup. Only when a different category is picked does it store
 * that category in App.selectedCategory and ask MainActivity.myClassFragment, if set, to switch
 * exams to its id. The list is typed List<?> and every element is cast to BuyedCategory.ListBean
 * when shown or picked, so all elements must be of that type.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.BuyedCategory;

import java.util.List;

/**
 * “我的课程”标题下拉的已购分类列表。选中另一个分类后切换学习中心到该分类的考试。
 */
public class CategoryPopupWindow extends PopupWindow {

    private final List<?> categories;
    private final BuyedCategory.ListBean current;
    private final Context context;

    /**
     * @param categories 已购分类（BuyedCategory.ListBean）
     * @param current    当前分类，可为空
     */
    public CategoryPopupWindow(List<?> categories, BuyedCategory.ListBean current, Context context) {
        // The popup is focusable, and it also gets a transparent background and outside touches,
        // so a tap outside it dismisses it.
        super(View.inflate(context, R.layout.popup_category_list, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.categories = categories;
        this.current = current;
        this.context = context;
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ListView listView = getContentView().findViewById(R.id.popup_category_lv);
        listView.setAdapter(new CategoryAdapter());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Dismisses before anything else, so tapping the current category only closes the
            // popup.
            dismiss();
            BuyedCategory.ListBean selected = (BuyedCategory.ListBean) categories.get(position);
            if (!isCurrent(selected)) {
                App.selectedCategory = selected;
                if (MainActivity.myClassFragment != null) {
                    MainActivity.myClassFragment.switchExam(selected.getCategoryId());
                }
            }
        });
    }

    /**
     * Compares by category id with TextUtils.equals, so two null ids count as equal. With no
     * current category, no row counts as current.
     */
    private boolean isCurrent(BuyedCategory.ListBean bean) {
        return current != null && TextUtils.equals(current.getCategoryId(), bean.getCategoryId());
    }

    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and its title and color are set every time so it never
            // keeps the previous row's highlight.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_popup_category, null);
            }
            TextView titleView = convertView.findViewById(R.id.item_category_tv);
            BuyedCategory.ListBean bean = (BuyedCategory.ListBean) categories.get(position);
            titleView.setText(bean.getTitle());
            titleView.setTextColor(isCurrent(bean)
                    ? ContextCompat.getColor(context, R.color.g4f4fad) : Color.parseColor("#333333"));
            return convertView;
        }
    }
}
