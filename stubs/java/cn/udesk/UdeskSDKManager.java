// Stand-in for the Udesk customer-service SDK (cn.udesk), which no reachable registry serves.
package cn.udesk;

import android.content.Context;

import cn.udesk.config.UdeskConfig;

/** Entry point of the chat SDK. There is no chat service here, so entering a chat does nothing. */
public class UdeskSDKManager {

    private static final UdeskSDKManager INSTANCE = new UdeskSDKManager();

    private UdeskSDKManager() {
    }

    public static UdeskSDKManager getInstance() {
        return INSTANCE;
    }

    /** Would open the chat screen for the customer identified by sdkToken. */
    public void entryChat(Context context, UdeskConfig config, String sdkToken) {
    }
}
