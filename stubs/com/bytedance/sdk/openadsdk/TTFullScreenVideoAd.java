/* Stand-in for the Pangle / TouTiao ad SDK (com.bytedance.sdk.openadsdk, not served): a plain placeholder ad (a view that says "ad"), no network. */
package com.bytedance.sdk.openadsdk;

/** A loaded full-screen video placeholder; the app only passes it on, it never shows it. */
public class TTFullScreenVideoAd {
    TTFullScreenVideoAd() {
    }
}
