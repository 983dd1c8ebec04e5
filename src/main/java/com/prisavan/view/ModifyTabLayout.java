/*
 * Builds a horizontally scrollable row of text tabs and tracks one selected index; each tab is a
 * vertical column holding a label above an indicator line. setTitles rebuilds the whole row and
 * reads the line size, line background, selected color and width mode at that moment. Those
 * setters and init must therefore be called before it to take effect. setCurrentItem restyles
 * every tab and then scrolls the chosen one toward the center. A user tap goes through
 * setCurrentItem and then notifies the listener, while a call from code never notifies.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页课程切换的Tab栏：一排文字Tab，选中的Tab文字变色并在下方显示一条指示线。
 * 用法：设置指示线和颜色 → init → setTitles → setCurrentItem；点击Tab时回调 TabItemSelectListener。
 */
public class ModifyTabLayout extends HorizontalScrollView {

    public interface TabItemSelectListener {
        void onTabSelected(int viewId);
    }

    private static final int TEXT_COLOR_NORMAL = Color.parseColor("#666666");

    /**
     * Only child of the scroll view. It holds one tab per title, in the same order as tabTextViews
     * and tabLines, so one index addresses all three.
     */
    private final LinearLayout tabStrip;
    private final List<TextView> tabTextViews = new ArrayList<>();
    private final List<View> tabLines = new ArrayList<>();
    private int bottomLineWidth;
    private int bottomLineHeight;
    private int bottomLineBgResId;
    private int textColorSelect = Color.BLACK;
    private boolean equalWidth;
    private int screenWidth;
    /**
     * -1 means no selection. Every setTitles resets it, so the first selection after a rebuild
     * always applies.
     */
    private int currentItem = -1;
    private TabItemSelectListener listener;

    public ModifyTabLayout(Context context) {
        this(context, null);
    }

    public ModifyTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModifyTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        float density = context.getResources().getDisplayMetrics().density;
        // The default indicator is 20 dp wide and 3 dp high. screenWidth starts at the display
        // width until init replaces it.
        bottomLineWidth = (int) (20 * density);
        bottomLineHeight = (int) (3 * density);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setBottomLineWidth(int width) {
        this.bottomLineWidth = width;
    }

    public void setBottomLineHeight(int height) {
        this.bottomLineHeight = height;
    }

    /** 指示线背景，可以是颜色或图片资源 */
    public void setBottomLineHeightBgResId(int resId) {
        this.bottomLineBgResId = resId;
    }

    public void setmTextColorSelectId(int colorResId) {
        this.textColorSelect = ContextCompat.getColor(getContext(), colorResId);
    }

    /**
     * @param equalWidth  true 时所有Tab平分屏幕宽度，否则按文字宽度排列并可横向滑动
     * @param screenWidth 屏幕宽度，用于平分和把选中的Tab滚到中间
     */
    public void init(boolean equalWidth, int screenWidth) {
        this.equalWidth = equalWidth;
        this.screenWidth = screenWidth;
    }

    public void setTitles(List<CharSequence> titles, int selected) {
        tabStrip.removeAllViews();
        tabTextViews.clear();
        tabLines.clear();
        currentItem = -1;
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (14 * density);
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            tab.setPadding(padding, 0, padding, 0);

            TextView textView = new TextView(getContext());
            textView.setText(titles.get(i));
            textView.setSingleLine(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setGravity(Gravity.CENTER);
            // Zero height with weight 1 lets the label fill the space above the line, which keeps
            // the line at the bottom of the tab.
            tab.addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));

            View line = new View(getContext());
            // A resource id of 0 means none was set, and the line falls back to the selected text
            // color.
            if (bottomLineBgResId != 0) {
                line.setBackgroundResource(bottomLineBgResId);
            } else {
                line.setBackgroundColor(textColorSelect);
            }
            tab.addView(line, new LinearLayout.LayoutParams(bottomLineWidth, bottomLineHeight));

            tab.setOnClickListener(v -> {
                // Tapping the tab that is already selected changes nothing and sends no callback.
                if (index != currentItem) {
                    setCurrentItem(index);
                    if (listener != null) {
                        listener.onTabSelected(index);
                    }
                }
            });
            // In equal-width mode each tab gets an integer share of screenWidth; for 1080 px and 4
            // titles that is 270 px each. Otherwise a tab wraps its text plus 14 dp of padding on
            // each side.
            int width = equalWidth && !titles.isEmpty() ? screenWidth / titles.size() : LayoutParams.WRAP_CONTENT;
            tabStrip.addView(tab, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
            tabTextViews.add(textView);
            tabLines.add(line);
        }
        // An out-of-range value such as -1 leaves every tab unselected.
        if (selected >= 0 && selected < titles.size()) {
            setCurrentItem(selected);
        }
    }

    public TextView getTabTextView(int index) {
        return tabTextViews.get(index);
    }

    /** 选中第 index 个Tab（不回调监听），并把它滚动到屏幕中间 */
    public void setCurrentItem(int index) {
        // Ignores indexes outside the built tabs, including any call made before setTitles.
        if (index < 0 || index >= tabTextViews.size()) {
            return;
        }
        currentItem = index;
        for (int i = 0; i < tabTextViews.size(); i++) {
            boolean selected = i == index;
            tabTextViews.get(i).setTextColor(selected ? textColorSelect : TEXT_COLOR_NORMAL);
            tabTextViews.get(i).getPaint().setFakeBoldText(selected);
            // INVISIBLE rather than GONE keeps the line's space, so a tab's height does not change
            // with selection.
            tabLines.get(i).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
        // Posted so the scroll runs after layout has placed the tab. It reads currentItem when it
        // runs, so several quick calls all scroll to the latest selection.
        post(() -> {
            View tab = tabStrip.getChildAt(currentItem);
            if (tab != null) {
                // Centers the tab. For a tab at left 900, width 200 and screenWidth 1080, the
                // target x is 900 + 100 - 540 = 460.
                smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - screenWidth / 2, 0);
            }
        });
    }

    public void setOnTabLayoutItemSelectListener(TabItemSelectListener listener) {
        this.listener = listener;
    }
}
