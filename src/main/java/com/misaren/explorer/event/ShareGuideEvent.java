/*
 * Holds one int item id, set at construction and replaceable through the setter.
 */
package com.misaren.explorer.event;

public class ShareGuideEvent {
    private int currentItemId;

    public ShareGuideEvent(int currentItemId) {
        this.currentItemId = currentItemId;
    }

    public int getCurrentItemId() {
        return currentItemId;
    }

    public void setCurrentItemId(int currentItemId) {
        this.currentItemId = currentItemId;
    }
}
