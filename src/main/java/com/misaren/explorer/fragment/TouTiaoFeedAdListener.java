/*
 * Receives TTAdNative feed ads for one adapter slot chosen in PostListFragment.getAdvertising. On
 * load it logs the first ad's title, counts a show for the information flow and inserts that ad at
 * the stored position; errors are only logged.
 */
package com.misaren.explorer.fragment;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.misaren.explorer.management.statistics.StatisticsManagement;

import java.util.List;

class TouTiaoFeedAdListener implements TTAdNative.FeedAdListener {
    final PostListFragment fragment;
    final int position;

    TouTiaoFeedAdListener(PostListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> list) {
        TTFeedAd ad = list.get(0);
        Log.e("adtout", ad.getTitle());
        StatisticsManagement.getInstance().updateShowCount(StatisticsManagement.INFORMATION_FLOW);
        fragment.mWrapperAdapter.add(position, ad);
    }

    @Override
    public void onError(int code, String message) {
        Log.e("adtout", message);
    }
}
