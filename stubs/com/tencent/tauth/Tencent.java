/* Stand-in for the QQ Connect SDK (com.tencent.tauth.Tencent): QQ / QZone sharing.
 * Behaves as the real SDK does on a device without the QQ client: each share call answers
 * IUiListener.onError(UiError(-6, "未安装QQ", ...)) on the main thread; no result ever comes back
 * through onActivityResult, so onActivityResultData handles nothing and returns false. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    private static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String appId;

    private Tencent(String appId, Context context) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void notInstalled(final IUiListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(
                new UiError(ERROR_QQ_NOT_INSTALLED, "未安装QQ", "QQ client (com.tencent.mobileqq) not installed, appId " + appId)));
    }
}
