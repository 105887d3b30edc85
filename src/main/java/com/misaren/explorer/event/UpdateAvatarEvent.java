package com.misaren.explorer.event;

/**
 * New avatar path and/or nickname; a null value means "unchanged".
 */
public class UpdateAvatarEvent {
    private String path;
    private String name;

    public UpdateAvatarEvent(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
