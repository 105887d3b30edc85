package com.misaren.explorer.event;

/**
 * Asks the post list of one type to refresh. News tabs match on type (a type name);
 * video tabs match on typeid, which stays 0 for an event built from a type name.
 */
public class RefreshPostEvent {
    private String type;
    private int typeid;

    public RefreshPostEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public int getTypeid() {
        return typeid;
    }
}
