/*
 * Initialises TTAdSdk once per process and hands out its TTAdManager; init must run before get.
 */
package com.misaren.explorer.config.ad.toutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.misaren.explorer.R;

/**
 * 头条广告 SDK 的初始化与 TTAdManager 入口
 */
public class TTAdManagerHolder {

    private static boolean sInit;

    public static TTAdManager get() {
        if (!sInit) {
            // Calling get before init fails at once with a RuntimeException.
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        // The flag turns repeated init calls into no-ops. The app name passed to the SDK comes
        // from the app_name string resource.
        if (!sInit) {
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .appId("YOUR_TOUTIAO_APP_ID")
                    .appName(context.getString(R.string.app_name))
                    .build());
            sInit = true;
        }
    }
}
