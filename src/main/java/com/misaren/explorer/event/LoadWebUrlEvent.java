package com.misaren.explorer.event;

/**
 * Asks the browser to load a URL (posted from the history list).
 */
public class LoadWebUrlEvent {
    public String url;

    public LoadWebUrlEvent(String url) {
        this.url = url;
    }
}
