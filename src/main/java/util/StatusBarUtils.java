package util;

import android.view.View;
import android.view.ViewGroup;

/** Keeps a screen's content below a transparent status bar. */
public class StatusBarUtils {

    /** Adds the status bar height to the top padding of the content view's first child. */
    public static void adjust(View contentView) {
        if (!(contentView instanceof ViewGroup) || ((ViewGroup) contentView).getChildCount() == 0) {
            return;
        }
        View root = ((ViewGroup) contentView).getChildAt(0);
        int resId = root.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resId > 0 ? root.getResources().getDimensionPixelSize(resId) : 0;
        root.setPadding(root.getPaddingLeft(), root.getPaddingTop() + statusBarHeight,
                root.getPaddingRight(), root.getPaddingBottom());
    }
}
