/*
 * Holds two independent flags, collected and followed; each stays false until its setter is
 * called, and the getters return them unchanged.
 */
package com.misaren.explorer.data.bean.wordpress;

public class CollectionState {
    private boolean isCollected;
    private boolean isFollowed;

    public void setIsCollected(boolean collected) {
        isCollected = collected;
    }

    public void setIsFollowed(boolean followed) {
        isFollowed = followed;
    }

    public boolean getIsCollected() {
        return isCollected;
    }

    public boolean getIsFollowed() {
        return isFollowed;
    }
}
