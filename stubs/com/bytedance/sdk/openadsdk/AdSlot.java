/* Stand-in for the Pangle / TouTiao ad SDK (com.bytedance.sdk.openadsdk, not served): a plain placeholder ad (a view that says "ad"), no network. */
package com.bytedance.sdk.openadsdk;

/** Ad request settings; every request gets one placeholder ad, so the settings are not used. */
public class AdSlot {

    public static class Builder {
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
