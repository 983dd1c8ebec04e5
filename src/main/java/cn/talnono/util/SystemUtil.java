/*
 * Ends the app by asking App to close every open activity.
 */
package cn.talnono.util;

import cn.talnono.App;

public class SystemUtil {

    /** Closes every open screen of the app. */
    public static void appExit() {
        App.closeAllActivity();
    }
}
