/* Stand-in for the Pangle / TouTiao ad SDK (com.bytedance.sdk.openadsdk, not served): a plain placeholder ad (a view that says "ad"), no network. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * A placeholder feed ad in the view mode (IMAGE_MODE_VIDEO): getAdView() is a view that says "ad",
 * and a tap on it calls onAdClicked once the ad is registered. It has no images and plays no video.
 */
public class TTFeedAd extends TTNativeAd {
    private final View adView;

    TTFeedAd(Context context) {
        adView = Placeholder.view(context);
        adView.setOnClickListener(this::click);
    }

    public int getImageMode() {
        return TTAdConstant.IMAGE_MODE_VIDEO;
    }

    public List<TTImage> getImageList() {
        return Collections.emptyList();
    }

    public View getAdView() {
        return adView;
    }

    /** The placeholder plays no video, so the video callbacks never come. */
    public void setVideoAdListener(VideoAdListener listener) {
    }

    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }
}
