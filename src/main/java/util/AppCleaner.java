/*
 * Calls HttpRequestHelper.cancelAll; clearAll is an alias of clean.
 */
package util;

/** Clean-up when the app is left: pending requests are dropped. */
public class AppCleaner {

    public static void clean() {
        HttpRequestHelper.cancelAll();
    }

    public static void clearAll() {
        clean();
    }
}
