/*
 * Thin helpers around InputMethodManager. hide works from an activity's focused view, and
 * showKeyboard focuses the given view first. Keyboard detection compares the window's visible
 * frame with the root view's height. The many alias methods only forward to hide, showKeyboard or
 * isKeyboardShown.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows, hides and detects the soft keyboard. */
public class KeyboardUtils {

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Hides the keyboard of the activity's focused view; does nothing for other contexts. */
    public static void hide(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view still supplies the window token, so the
            // keyboard can be closed.
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = imm(activity);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Context context) {
        hide(context);
    }

    public static void hideSoftKeyboard(Context context) {
        hide(context);
    }

    public static void hideSoftInput(Context context) {
        hide(context);
    }

    public static void closeKeyboard(Context context) {
        hide(context);
    }

    /** Focuses the view and shows the keyboard for it. */
    public static void showKeyboard(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = imm(context);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void openKeyboard(Context context, View view) {
        showKeyboard(context, view);
    }

    /** True when the keyboard covers more than a quarter of the view's window. */
    public static boolean isKeyboardShown(Context context, View view) {
        View root = view.getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getHeight();
        // Example: a root 2000 px high with its visible bottom at 1200 leaves 800 px covered, more
        // than 500, so the result is true. A root not yet laid out has height 0 and gives false.
        // The context argument is not used.
        return height > 0 && height - visible.bottom > height / 4;
    }

    public static boolean isSoftKeyboardShowing(Context context, View view) {
        return isKeyboardShown(context, view);
    }

    public static boolean isSoftInputVisible(Context context, View view) {
        return isKeyboardShown(context, view);
    }
}
