/*
 * Builds a feed ad for one adapter slot once the background request started in
 * PostListFragment.getAdvertising (adType 2) completes. The string it receives is ignored; the
 * image, title, description and click URL are read from HttpConnectionUtil at index 0, wrapped in
 * an Ad360 and inserted at the stored position, and a show is counted for the information flow.
 */
package com.misaren.explorer.fragment;

import com.misaren.explorer.config.ad.ad360.HttpConnectionUtil;
import com.misaren.explorer.data.bean.explorer.configuration.Ad360;
import com.misaren.explorer.management.statistics.StatisticsManagement;

import io.reactivex.functions.Consumer;

class Ad360Consumer implements Consumer<String> {
    final PostListFragment fragment;
    final int position;

    Ad360Consumer(PostListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void accept(String s) throws Exception {
        String imgUrl = HttpConnectionUtil.getImgUrl(fragment.getActivity(), 0);
        String title = HttpConnectionUtil.getTitle(fragment.getActivity(), 0);
        String desc = HttpConnectionUtil.getDesc(fragment.getActivity(), 0);
        String url = HttpConnectionUtil.getClickUrl(fragment.getActivity(), 0);

        Ad360 ad360 = new Ad360(title, url, imgUrl, desc);
        fragment.mWrapperAdapter.add(position, ad360);
        StatisticsManagement.getInstance().updateShowCount(StatisticsManagement.INFORMATION_FLOW);
        // Start and end get the same current time before show(0) is called; index 0 matches the
        // index the getters above read.
        HttpConnectionUtil.s_start = System.currentTimeMillis();
        HttpConnectionUtil.s_end = HttpConnectionUtil.s_start;
        HttpConnectionUtil.show(0);
    }
}
