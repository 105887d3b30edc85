/*
 * A WebView that sets up its page settings when inflated from a layout. It exposes a script bridge
 * named androidjs only to pages whose host ends in .example, and forwards scroll changes to an
 * optional listener. setBridge stores the bridge, and bridgeFor attaches or removes it before a
 * navigation; goBack runs the same check for the history entry it returns to.
 */
package com.misaren.explorer.view.app;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.misaren.explorer.config.AppSetting;

public class TomatoWebView extends WebView {
    private ScrollViewListener scrollViewListener = null;
    private Object bridge;

    public TomatoWebView(Context context) {
        super(context);
    }

    public TomatoWebView(Context context, AttributeSet attrs) {
        // Only this constructor, the one layout inflation calls, applies the settings below; the
        // other two keep the WebView defaults.
        super(context, attrs);
        WebSettings settings = this.getSettings();

        String ua = settings.getUserAgentString();
        // A fixed app tag is appended to the default user agent, so requests from this app can be
        // told apart.
        ua = ua + "/android_explorer/2.2.5";
        settings.setUserAgentString(ua);
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");//设置编码格式

        settings.setAllowFileAccess(true); // 允许访问文件
        settings.setAppCacheEnabled(true);// 开启H5(APPCache)缓存功能
        settings.setDatabaseEnabled(true);

        //下面两个任何一个不想支持则不会出现放大缩小按钮
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);//是否支持缩放

        settings.setDisplayZoomControls(false);//是否显示缩放按钮，默认true

        // Pages are fetched again each time instead of being read from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不加载缓存内容
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口

        settings.setDomStorageEnabled(true);

        settings.setUseWideViewPort(true);
        // The text zoom is a percentage, taken from the font size stored in AppSetting.
        settings.setTextZoom(AppSetting.getInstance().getFontSize());

        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(false);

        setHorizontalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(false);

        if(Build.VERSION.SDK_INT>11){
            settings.setDisplayZoomControls(false);
        }
        // setMixedContentMode exists only from API 21, hence the check.
        if (Build.VERSION.SDK_INT >= 21) {
            //设置Webview的混合模式。实现http与https混合请求
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    public TomatoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * The page script's androidjs bridge, given to the app's own pages only (their hosts are under .example); url is
     * the page loaded first. Pages that a link takes the WebView to go through {@link #bridgeFor} first.
     */
    public void setBridge(Object bridge, String url) {
        this.bridge = bridge;
        bridgeFor(url);
    }

    /** Before the WebView goes to url: a page of the app's own gets the bridge, any other page loads without it. */
    public void bridgeFor(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host != null && host.endsWith(".example")) addJavascriptInterface(bridge, "androidjs");
        else removeJavascriptInterface("androidjs");
    }

    @Override
    public void goBack() {
        WebBackForwardList history = copyBackForwardList();
        if (bridge != null && history.getCurrentIndex() > 0) bridgeFor(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
        super.goBack();
    }

    public interface ScrollViewListener {

        void onScrollChanged(TomatoWebView scrollView,
                             int x, int y, int oldx, int oldy);

    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener receives the new and old scroll offsets in pixels.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
