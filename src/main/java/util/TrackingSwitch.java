package util;

import cn.pelvefen.BuildConfig;

/** Analytics events (GrowingIO) are sent from release builds only. */
public class TrackingSwitch {

    public static boolean isEnabled() {
        return !BuildConfig.DEBUG;
    }
}
