package com.misaren.explorer.event;

/**
 * The web font size setting changed.
 */
public class OnFontSizeChangeEvent {
    public boolean flag;

    public OnFontSizeChangeEvent(boolean flag) {
        this.flag = flag;
    }
}
