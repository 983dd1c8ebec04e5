/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text "null"
 * before it is logged.
 */
package cn.talnono.util;

import android.util.Log;

import cn.pelvefen.BuildConfig;

/** Logcat output, written only in debug builds. */
public class LogUtil {

    public static void d(String tag, String msg) {
        // The DEBUG check comes first, so release builds never call Log at all.
        if (BuildConfig.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.w(tag, String.valueOf(msg));
    }
}
