/* Stand-in for the Baidu Mobads ad SDK (com.baidu.mobads / com.baidu.mobad.feeds, not served): a plain placeholder ad, no network. */
package com.baidu.mobad.feeds;

import android.view.View;

/** A placeholder feed ad: text only, no images, no app download, no landing page. */
public class NativeResponse {

    NativeResponse() {
    }

    public String getTitle() {
        return "ad";
    }

    public String getDesc() {
        return "ad placeholder";
    }

    public String getBrandName() {
        return "ad";
    }

    public String getImageUrl() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public String getAdLogoUrl() {
        return null;
    }

    public String getBaiduLogoUrl() {
        return null;
    }

    public boolean isDownloadApp() {
        return false;
    }

    /** The placeholder has no landing page, so a click opens nothing. */
    public void handleClick(View view) {
    }

    /** No ad server to report to. */
    public void recordImpression(View view) {
    }
}
