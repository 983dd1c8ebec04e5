/*
 * Thin wrappers over android.util.Log that write only when BuildConfig.DEBUG is true. Every alias
 * routes to one of d, i, w or e.
 */
package util;

import android.util.Log;

import cn.pelvefen.BuildConfig;

/** Logcat output, written only in debug builds. */
public class LogUtil {

    /**
     * Fixed when the class loads, so release builds skip every Log call, although callers still
     * build their message strings.
     */
    private static final boolean ENABLED = BuildConfig.DEBUG;

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text null instead of passing null to Log.
        if (ENABLED) Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (ENABLED) Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (ENABLED) Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (ENABLED) Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }
}
