/*
 * Holds two flags. The constructor takes isFollow first and isIncrease second, the reverse of the
 * field order, so swapped arguments swap meanings without any error.
 */
package com.misaren.explorer.event;

public class UpdateCollectionEvent {
    /**
     * 是否增加
     */
    private boolean isIncrease;

    /**
     * 跳转
     */
    private boolean isFollow;

    public UpdateCollectionEvent(boolean isFollow, boolean isIncrease) {
        this.isIncrease = isIncrease;
        this.isFollow = isFollow;
    }

    public boolean isIncrease() {
        return isIncrease;
    }

    public void setIncrease(boolean increase) {
        isIncrease = increase;
    }

    public boolean isFollow() {
        return isFollow;
    }

    public void setFollow(boolean follow) {
        isFollow = follow;
    }
}
