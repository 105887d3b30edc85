package com.misaren.explorer.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.misaren.explorer.MainApp;
import com.misaren.explorer.data.bean.user.UserInfoDetail;

/**
 * Cookies for the app's own web pages (task centre, app store): the signed-in user (uid and sid,
 * as the API's uid/sid parameters) and the list of apps needing an update.
 */
public class WebConfig {

    /** Gives the url's host the signed-in user's uid and sid cookies; nothing when signed out. */
    public static void setCookie(Context context, String url) {
        UserInfoDetail user = MainApp.getUserInfo();
        if (user == null || TextUtils.isEmpty(url)) return;
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "uid=" + user.getId() + "; path=/");
        cookieManager.setCookie(url, "sid=" + user.getShare_id() + "; path=/");
        flush(context, cookieManager);
    }

    /** Cookie update_list=<package names, comma separated> for the url's host. */
    public static void setUpdateList(Context context, String url, String pkgCsv) {
        if (TextUtils.isEmpty(url)) return;
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "update_list=" + pkgCsv + "; path=/");
        flush(context, cookieManager);
    }

    /** Clears every WebView cookie (sign-out); callback may be null. */
    @SuppressWarnings("deprecation")
    public static void removeAllCookies(ValueCallback<Boolean> callback) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(callback);
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
            if (callback != null) callback.onReceiveValue(true);
        }
    }

    @SuppressWarnings("deprecation")
    private static void flush(Context context, CookieManager cookieManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else if (context != null) {
            CookieSyncManager.createInstance(context).sync();
        }
    }
}
