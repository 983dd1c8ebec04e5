/*
 * Decides whether WeChat entries are hidden by asking the package manager for the WeChat package.
 * It also throttles repeated taps per button id and compares the current orientation with a
 * requested one. Every shouldHide overload and every alias below returns that same package check,
 * and the feature argument does not change the result.
 */
package util;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.util.SparseArray;

import com.prisavan.App;

/**
 * Display switches of the screens. The WeChat entries (login, binding, pay, share, invitation
 * earnings) are hidden when WeChat is not installed on the device; feature 0 is the WeChat
 * account features, 1 WeChat pay.
 */
public class DisplayUtils {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final long FAST_CLICK_MS = 1000;

    /**
     * Holds the last tap time per button id, in elapsedRealtime milliseconds. Entries are never
     * removed.
     */
    private static final SparseArray<Long> lastClicks = new SparseArray<>();

    /** True when the WeChat feature must be hidden; whenNoApp is the answer before the app is up. */
    public static boolean shouldHide(int feature, boolean whenNoApp) {
        App app = App.getInstance();
        if (app == null) {
            // Before App.getInstance() is set there is no package manager to ask, so the caller's
            // default decides.
            return whenNoApp;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent. Once the app
            // exists, that is the only path to true.
            app.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public static boolean shouldHide(int feature) {
        return shouldHide(feature, false);
    }

    public static boolean isEnabled(int feature, boolean whenNoApp) {
        return shouldHide(feature, whenNoApp);
    }

    public static boolean isFeatureEnabled(int feature, boolean whenNoApp) {
        return shouldHide(feature, whenNoApp);
    }

    public static boolean isFlagSet(int feature) {
        return shouldHide(feature, false);
    }

    public static boolean isDisabled(int feature) {
        return shouldHide(feature, false);
    }

    public static boolean isHidden(int feature) {
        return shouldHide(feature, false);
    }

    /** True when the same button (by id) was clicked less than a second ago. */
    public static synchronized boolean isFastClick(int buttonId) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(buttonId);
        // The time is stored even for a rejected tap, so taps 600 ms apart keep each other
        // blocked: false at 0, true at 600, true again at 1200. The first tap for an id always
        // returns false.
        lastClicks.put(buttonId, now);
        return last != null && now - last < FAST_CLICK_MS;
    }

    /**
     * True when the screen is in the given orientation, an {@link ActivityInfo} constant
     * (0 = SCREEN_ORIENTATION_LANDSCAPE, 1 = SCREEN_ORIENTATION_PORTRAIT).
     */
    public static boolean isScreenOrientation(int screenOrientation) {
        App app = App.getInstance();
        if (app == null) {
            return false;
        }
        int orientation = app.getResources().getConfiguration().orientation;
        // The ActivityInfo request constants are mapped to their Configuration counterparts. Any
        // other value, such as sensor or unspecified, gives false.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            return orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            return orientation == Configuration.ORIENTATION_PORTRAIT;
        }
        return false;
    }
}
