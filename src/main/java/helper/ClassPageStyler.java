/*
 * The four public entry points reduce to one flag: the two default variants pass true and the two
 * others pass false. apply() sets the backgrounds of both bars and the visibility of the split
 * line from that flag.
 */
package helper;

import android.view.View;

import com.prisavan.R;
import com.prisavan.activities.MainActivity;

/**
 * 首页、章节课页按模板设置标题栏样式：默认模板（0）用白色标题栏并显示状态栏下的分割线，
 * 其他模板用主题色标题栏、不显示分割线。
 */
public final class ClassPageStyler {

    private ClassPageStyler() {
    }

    /** 首页，默认模板 */
    public static void applyDefaultTemplate(MainActivity activity, View root) {
        apply(activity, root, true);
    }

    /** 首页，其他模板 */
    public static void applyCustomTemplate(MainActivity activity, View root) {
        apply(activity, root, false);
    }

    /** 章节课，默认模板 */
    public static void applyDefaultStyle(MainActivity activity, View root) {
        apply(activity, root, true);
    }

    /** 章节课，其他模板 */
    public static void applyTemplateStyle(MainActivity activity, View root) {
        apply(activity, root, false);
    }

    private static void apply(MainActivity activity, View root, boolean white) {
        // The status-bar background view and the title bar always get the same drawable.
        int background = white ? R.drawable.shape_white_theme_bar_title : R.drawable.shape_theme_bar_title;
        View statusBar = root.findViewById(R.id.main_view_background);
        // Each view is optional, and a layout without it is simply left unchanged, so one method
        // serves pages with different layouts.
        if (statusBar != null) {
            statusBar.setBackground(activity.getResources().getDrawable(background));
        }
        View titleBar = root.findViewById(R.id.title_bar_rl);
        if (titleBar != null) {
            titleBar.setBackground(activity.getResources().getDrawable(background));
        }
        View splitLine = root.findViewById(R.id.state_bar_split_line);
        if (splitLine != null) {
            // The split line is shown only with the white background.
            splitLine.setVisibility(white ? View.VISIBLE : View.GONE);
        }
    }
}
