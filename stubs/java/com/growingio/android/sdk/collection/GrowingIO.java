// Stand-in for the GrowingIO analytics SDK (com.growingio), which no reachable registry serves: it records nothing.
package com.growingio.android.sdk.collection;

public class GrowingIO {

    private static final GrowingIO INSTANCE = new GrowingIO();

    private GrowingIO() {
    }

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public void track(String eventId) {
    }

    public void setUserId(String userId) {
    }

    public void clearUserId() {
    }
}
