/*
 * Turns the raw tilt angles from OrientationEventListener into portrait or landscape, and tells
 * the listener only when that differs from the orientation it last recorded. Angles between the
 * bands, such as 45 or 135 degrees, are ignored, so the last state holds until the device is
 * clearly tilted. setCurrent keeps the recorded state in line after the screen is turned by other
 * means.
 */
package com.prisavan.exoplayer;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Watches the device's physical orientation and reports when it settles on portrait or landscape,
 * so the player can follow the device into and out of full screen.
 */
public class OrientationDetector extends OrientationEventListener {

    public enum Orientation {
        PORTRAIT, LANDSCAPE
    }

    public interface Listener {
        void onOrientationChanged(Orientation orientation);
    }

    private final Listener listener;
    private Orientation current = Orientation.PORTRAIT;

    public OrientationDetector(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    /** Sets the orientation the screen is in now, e.g. after a change made by a button. */
    public void setCurrent(Orientation orientation) {
        current = orientation;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        // Unknown means the device is lying flat or no reading is possible, so nothing changes.
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        // Only a clear tilt counts, so small wobbles near 45 degrees do not flip the screen.
        Orientation detected;
        // For example, 10 or 180 counts as portrait, 90 or 270 as landscape, and 45 returns
        // without any change.
        if (degrees < 20 || degrees > 340 || (degrees > 160 && degrees < 200)) {
            detected = Orientation.PORTRAIT;
        } else if ((degrees > 70 && degrees < 110) || (degrees > 250 && degrees < 290)) {
            detected = Orientation.LANDSCAPE;
        } else {
            return;
        }
        // The state starts as PORTRAIT, so the first portrait reading is not reported.
        if (detected != current) {
            current = detected;
            listener.onOrientationChanged(detected);
        }
    }
}
