/*
 * Styles an activity's status bar through window flags and system UI visibility bits. It has three
 * underlying operations and many static aliases that forward to them unchanged.
 * setStatusBarDarkTheme toggles dark icons and returns false below API 23, setStatusBarColor
 * paints the bar, and setRootViewFitsSystemWindows and setTranslucentStatus decide whether content
 * sits below the bar or is drawn behind it. No state is held: each call reads and rewrites the
 * activity's current window flags, so later calls build on earlier ones.
 */
package util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar styling of the screens. The calls come in three kinds, each under several names:
 * <ul>
 * <li>dark status bar text ({@code setStatusBarDarkTheme}): returns false where the system cannot
 * do it, and callers then fall back to a coloured status bar;</li>
 * <li>the status bar colour ({@code setStatusBarColor});</li>
 * <li>whether the root view keeps clear of the system bars ({@code setRootViewFitsSystemWindows})
 * and the translucent status bar that lets content draw behind it ({@code setTranslucentStatus}).</li>
 * </ul>
 */
public class LoginChecker {

    // ---- dark status bar text ----

    /** Dark (true) or light (false) status bar icons and text; false when not supported (before API 23). */
    public static boolean setStatusBarDarkTheme(Activity activity, boolean dark) {
        // The light status bar flag exists only from API 23. Returning false lets the caller pick
        // another style.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        // Reads the current bits and changes only the light status bar flag, so layout flags set
        // by setTranslucentStatus are kept.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        return true;
    }

    /**
     * Forwards unchanged, including the false result below API 23; every boolean-returning method
     * below does the same.
     */
    public static boolean trySetDarkMode(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean checkLogin(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean check(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean trySetDarkStatusBar(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean trySetLightStatusBar(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean setImmersive(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean setStatusBarDarkFont(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean setStatusBarDarkMode(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean tryApply(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean setDarkStatusBar(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean trySetStatusBarMode(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean setLightStatusBar(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean isStatusBarStyled(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    public static boolean setStatusBarStyle(Activity activity, boolean dark) {
        return setStatusBarDarkTheme(activity, dark);
    }

    // ---- status bar colour ----

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The window must draw the system bar backgrounds itself for setStatusBarColor to take
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Forwards to setStatusBarColor, as do the other int-taking methods in this group.
     */
    public static void setColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static void startLogin(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static void apply(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static void handle(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static void applyColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static void prompt(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static void applyFallback(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static void startLoginTask(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    // ---- layout against the system bars ----

    /** Whether the content's root view leaves room for the system bars. */
    public static void setRootViewFitsSystemWindows(Activity activity, boolean fit) {
        // The first child of the content frame is the root of the layout passed to setContentView,
        // so call this after setContentView. Before that the frame has no children and nothing
        // changes.
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fit);
        }
    }

    /**
     * Forwards to setRootViewFitsSystemWindows, as do the other boolean methods down to
     * setStatusBarShown.
     */
    public static void init(Activity activity, boolean fit) {
        setRootViewFitsSystemWindows(activity, fit);
    }

    public static void setFullScreen(Activity activity, boolean fit) {
        setRootViewFitsSystemWindows(activity, fit);
    }

    public static void setStatusBarMode(Activity activity, boolean fit) {
        setRootViewFitsSystemWindows(activity, fit);
    }

    public static void setStatusBarVisible(Activity activity, boolean fit) {
        setRootViewFitsSystemWindows(activity, fit);
    }

    public static void setNavigationBarVisible(Activity activity, boolean fit) {
        setRootViewFitsSystemWindows(activity, fit);
    }

    public static void setNavigationShown(Activity activity, boolean fit) {
        setRootViewFitsSystemWindows(activity, fit);
    }

    public static void setStatusBarShown(Activity activity, boolean fit) {
        setRootViewFitsSystemWindows(activity, fit);
    }

    /** A transparent status bar with the content laid out behind it. */
    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        // With the translucent status flag set, the system draws its own tinted scrim and ignores
        // the colour set below, so the flag is cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decor = window.getDecorView();
        // Keeps only the light status bar bit of the old value. For example LIGHT_STATUS_BAR plus
        // FULLSCREEN becomes LIGHT_STATUS_BAR plus LAYOUT_FULLSCREEN plus LAYOUT_STABLE, so dark
        // text survives and the other bits are dropped.
        int flags = decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        // LAYOUT_FULLSCREEN lays the content under the status bar, and LAYOUT_STABLE keeps the
        // insets steady as bars show or hide.
        decor.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The same pairing as in setStatusBarColor: the background flag lets the transparent
        // colour apply.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Forwards to setTranslucentStatus, as do the other single-argument methods that follow.
     */
    public static void check(Activity activity) {
        setTranslucentStatus(activity);
    }

    public static void applyStatusBar(Activity activity) {
        setTranslucentStatus(activity);
    }

    public static void refreshSystemBars(Activity activity) {
        setTranslucentStatus(activity);
    }

    public static void hideSystemUi(Activity activity) {
        setTranslucentStatus(activity);
    }

    public static void hideNavigationBar(Activity activity) {
        setTranslucentStatus(activity);
    }

    public static void hideStatusBar(Activity activity) {
        setTranslucentStatus(activity);
    }

    public static void setLandscape(Activity activity) {
        setTranslucentStatus(activity);
    }
}
