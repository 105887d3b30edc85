/* Stand-in for the Baidu Mobads ad SDK (com.baidu.mobads / com.baidu.mobad.feeds, not served): a plain placeholder ad, no network. */
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClick();
}
