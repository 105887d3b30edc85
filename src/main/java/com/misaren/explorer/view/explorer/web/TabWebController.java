package com.misaren.explorer.view.explorer.web;

/** Implemented by the browser host: receives taps on the home-page bookmark icons. */
public interface TabWebController {
    void onWebsiteIconClicked(String url);
}
