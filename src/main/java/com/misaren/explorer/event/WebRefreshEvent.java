/*
 * Carries one refresh flag, set by the constructor and read through isRefresh.
 */
package com.misaren.explorer.event;

/**
 * WebView onResume生命周期 刷新
 **/

public class WebRefreshEvent {
    private boolean isRefresh;

    public WebRefreshEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }
}
