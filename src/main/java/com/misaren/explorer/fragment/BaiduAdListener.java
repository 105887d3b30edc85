/*
 * Handles the result of a BaiduNative request started in VideoPostFragment.getAdvertising. A
 * non-empty load counts one feed-ad show and inserts a row at the index fixed at construction; a
 * failure changes nothing.
 */
package com.misaren.explorer.fragment;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.misaren.explorer.management.statistics.StatisticsManagement;

import java.util.List;

class BaiduAdListener implements BaiduNative.BaiduNativeNetworkListener {
    private final VideoPostFragment fragment;
    private final int position;

    BaiduAdListener(VideoPostFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
    }

    @Override
    public void onNativeLoad(List<NativeResponse> responses) {
        if (responses != null && responses.size() > 0) {
            // 计算广告展示用量
            StatisticsManagement.getInstance().updateShowCount(StatisticsManagement.INFORMATION_FLOW);
            // Only the first response becomes a row, and any others are dropped.
            fragment.mWrapperAdapter.add(position, responses.get(0));
        }
    }
}
