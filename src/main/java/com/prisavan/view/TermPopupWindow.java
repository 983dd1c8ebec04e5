/*
 * Shows a focusable popup listing the courses from a HomeSelectCourse, highlighting the one whose
 * title equals the title passed in. Tapping a row stores that course in App's currentCourse and
 * dismisses the popup. The list is copied at construction, so the adapter and the click handler
 * both index the same fixed list.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.HomeSelectCourse;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节课标题下拉的课程（科目）列表。选中后把它设为当前课程（App.currentCourse）。
 */
public class TermPopupWindow extends PopupWindow {

    private final Context context;
    private final List<HomeSelectCourse.CourseListBean> courses = new ArrayList<>();
    private final String currentTitle;

    /**
     * @param homeSelectCourse 当前考试下的课程
     * @param currentTitle     标题栏上显示的当前课程名，用于标出当前项
     * @param margin           弹窗左右两侧留白（dp）
     */
    public TermPopupWindow(Context context, HomeSelectCourse homeSelectCourse, String currentTitle, int margin) {
        // The width is the screen width minus the margin on both sides. A 1080 px screen at
        // density 3 with a margin of 16 gives 1080 - 2 * 48 = 984 px. The final true makes the
        // popup focusable.
        super(View.inflate(context, R.layout.popup_term_list, null),
                context.getResources().getDisplayMetrics().widthPixels
                        - 2 * (int) (margin * context.getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        this.currentTitle = currentTitle;
        // A null model or a null course list gives an empty popup instead of an exception.
        if (homeSelectCourse != null && homeSelectCourse.getCourseList() != null) {
            courses.addAll(homeSelectCourse.getCourseList());
        }
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ListView listView = getContentView().findViewById(R.id.popup_term_lv);
        listView.setAdapter(new TermAdapter());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes courses directly, because the adapter shows one row per course in
            // list order.
            App.getInstance().currentCourse = courses.get(position);
            dismiss();
        });
    }

    private boolean isCurrent(HomeSelectCourse.CourseListBean course) {
        // Matching is by title, so courses sharing a title are all highlighted. A null current
        // title highlights none.
        return currentTitle != null && currentTitle.equals(course.getTitle());
    }

    private class TermAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return courses.size();
        }

        @Override
        public Object getItem(int position) {
            return courses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and only a missing convertView is inflated. Text and color are
            // reset every time, so a reused row never keeps an earlier highlight.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_popup_term, null);
            }
            TextView titleView = convertView.findViewById(R.id.item_term_tv);
            HomeSelectCourse.CourseListBean course = courses.get(position);
            titleView.setText(course.getTitle());
            titleView.setTextColor(isCurrent(course)
                    ? ContextCompat.getColor(context, R.color.g4f4fad) : Color.parseColor("#333333"));
            return convertView;
        }
    }
}
