// Stand-in for the Getui push SDK (com.igexin), which no reachable registry serves: no push service is reached.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** The client id kept from an earlier registration, or "" when there is none. */
    public String getClientid(Context context) {
        return context.getSharedPreferences("getui_push", Context.MODE_PRIVATE).getString("clientid", "");
    }

    /** Would tell the push service what the user did with a message. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
