package com.misaren.explorer.event;

/**
 * Asks the main browser to open a URL or search a keyword.
 */
public class MainSearchEvent {
    public String url;

    public MainSearchEvent(String url) {
        this.url = url;
    }
}
