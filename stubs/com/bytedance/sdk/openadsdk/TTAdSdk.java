/* Stand-in for the Pangle / TouTiao ad SDK (com.bytedance.sdk.openadsdk, not served): a plain placeholder ad (a view that says "ad"), no network. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    /** Nothing to set up for placeholder ads. */
    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
