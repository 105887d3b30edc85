/*
 * Wraps one of two ad objects as a list entry for a multi-type adapter; each constructor fills one
 * field and getItemType maps whichever is present to a view type number.
 */
package com.misaren.explorer.data.bean.app;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.qq.e.ads.nativ.NativeExpressADView;

public class ADBean implements MultiItemEntity {

    private NativeExpressADView nativeExpressADView;  //  广点通广告
    private TTFeedAd ttFeedAd; //  头条广告

    public ADBean(NativeExpressADView nativeExpressADView) {
        this.nativeExpressADView = nativeExpressADView;
    }

    public ADBean(TTFeedAd ttFeedAd) {
        this.ttFeedAd = ttFeedAd;
    }

    public TTFeedAd getTtFeedAd() {
        return ttFeedAd;
    }

    public void setTtFeedAd(TTFeedAd ttFeedAd) {
        this.ttFeedAd = ttFeedAd;
    }

    public NativeExpressADView getNativeExpressADView() {
        return nativeExpressADView;
    }

    @Override
    public int getItemType() {
        // The NativeExpressADView check runs first, so it wins if setTtFeedAd later fills both
        // fields; an item holding only a TTFeedAd gives 5.
        if (nativeExpressADView != null) {
            return 4;
        } else if (ttFeedAd != null) {
            return 5;
        }
        return 4;
    }
}
