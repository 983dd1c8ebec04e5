// Stand-in for the Udesk customer-service SDK (cn.udesk), which no reachable registry serves.
package cn.udesk.config;

import java.util.HashMap;
import java.util.Map;

/** Settings for a chat session; only the user info that callers set. */
public class UdeskConfig {

    private final Map<String, String> defaultUserInfo;

    private UdeskConfig(Builder builder) {
        this.defaultUserInfo = builder.defaultUserInfo;
    }

    public Map<String, String> getDefaultUserInfo() {
        return defaultUserInfo;
    }

    public static class Builder {
        private Map<String, String> defaultUserInfo = new HashMap<>();

        public Builder setdefaultUserInfo(Map<String, String> userInfo) {
            this.defaultUserInfo = userInfo;
            return this;
        }

        public UdeskConfig build() {
            return new UdeskConfig(this);
        }
    }
}
