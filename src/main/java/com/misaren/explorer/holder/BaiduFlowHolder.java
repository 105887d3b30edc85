/*
 * Fills a row with fixed view ids from a NativeResponse ad through AQuery: icon, main image,
 * description, title, brand name, both logos and a call-to-action label. Each bind records an
 * impression. Taps go to the ad's own click handler and are then counted under INFORMATION_FLOW.
 */
package com.misaren.explorer.holder;

import android.view.View;

import com.androidquery.AQuery;
import com.baidu.mobad.feeds.NativeResponse;
import com.github.nukc.recycleradapter.RecyclerHolder;
import com.misaren.explorer.R;
import com.misaren.explorer.management.statistics.StatisticsManagement;

public class BaiduFlowHolder extends RecyclerHolder<NativeResponse> {

    public BaiduFlowHolder(View view) {
        super(view);
    }

    @Override
    public void onBindView(NativeResponse nrAd) {
        AQuery aq = new AQuery(itemView);
        // In AQuery's image(url, memCache, fileCache), these images skip the memory cache but use
        // the file cache.
        aq.id(R.id.native_icon_image).image(nrAd.getIconUrl(), false, true);
        aq.id(R.id.native_main_image).image(nrAd.getImageUrl(), false, true);
        aq.id(R.id.native_text).text(nrAd.getDesc());
        aq.id(R.id.native_title).text(nrAd.getTitle());
        aq.id(R.id.native_brand_name).text(nrAd.getBrandName());
        aq.id(R.id.native_adlogo).image(nrAd.getAdLogoUrl(), false, true);
        aq.id(R.id.native_baidulogo).image(nrAd.getBaiduLogoUrl(), false, true);
        // The label reads download for app-download ads and view for all other ads.
        final String text = nrAd.isDownloadApp() ? "下载" : "查看";
        aq.id(R.id.native_cta).text(text);
        // The impression is recorded on every bind, so a row that scrolls back into view and is
        // bound again records another impression.
        nrAd.recordImpression(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nrAd.handleClick(view);
                StatisticsManagement.getInstance().updateClickCount(StatisticsManagement.INFORMATION_FLOW);
            }
        });
    }
}
