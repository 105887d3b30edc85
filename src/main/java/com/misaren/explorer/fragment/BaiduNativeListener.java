/*
 * Receives BaiduNative feed results for one adapter slot chosen in
 * PostListFragment.getAdvertising. On load it takes the first response, counts a show for the
 * information flow and inserts it at the stored position; a failure changes nothing.
 */
package com.misaren.explorer.fragment;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.misaren.explorer.management.statistics.StatisticsManagement;

import java.util.List;

class BaiduNativeListener implements BaiduNative.BaiduNativeNetworkListener {
    final PostListFragment fragment;
    final int position;

    BaiduNativeListener(PostListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
    }

    @Override
    public void onNativeLoad(List<NativeResponse> list) {
        // A null or empty result inserts nothing and counts no show.
        if (list != null && list.size() > 0) {
            NativeResponse ad = list.get(0);
            StatisticsManagement.getInstance().updateShowCount(StatisticsManagement.INFORMATION_FLOW);
            fragment.mWrapperAdapter.add(position, ad);
        }
    }
}
