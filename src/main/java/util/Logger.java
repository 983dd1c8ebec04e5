/*
 * Forwards debug messages to LogUtil.d, so they appear only in debug builds.
 */
package util;

/** Debug logging, see {@link LogUtil}. */
public class Logger {

    public static void debug(String tag, String msg) {
        LogUtil.d(tag, msg);
    }
}
