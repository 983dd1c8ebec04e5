/*
 * Shows a short toast with the network_error string resource.
 */
package com.prisavan.activities;

import android.content.Context;
import android.widget.Toast;

import com.prisavan.R;

/**
 * Tells the user that the network is not available.
 */
public final class NetworkErrorHelper {

    /**
     * The private constructor keeps this static-only helper from being instantiated.
     */
    private NetworkErrorHelper() {
    }

    public static void show(Context context) {
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    }
}
