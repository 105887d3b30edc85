/* Stand-in for the Pangle / TouTiao ad SDK (com.bytedance.sdk.openadsdk, not served): a plain placeholder ad (a view that says "ad"), no network. */
package com.bytedance.sdk.openadsdk;

/** The placeholder ads need no app identity, so the settings are accepted and not used. */
public class TTAdConfig {

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
