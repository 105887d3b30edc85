package com.misaren.explorer.cleaner.bean;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * One scanned file, or a group node holding files in children with their summed size. The
 * setters return this so a file entry can be built in one chain. Entries order by size and are
 * equal when they name the same path.
 */
public class JunkInfo implements Comparable<JunkInfo> {
    private long size;
    private String name;
    private String path;
    private boolean isChild;
    private boolean isVisible;
    private boolean isCheck;
    private final ArrayList<JunkInfo> children = new ArrayList<>();

    public long getSize() {
        return size;
    }

    public JunkInfo setSize(long size) {
        this.size = size;
        return this;
    }

    public String getName() {
        return name;
    }

    public JunkInfo setName(String name) {
        this.name = name;
        return this;
    }

    public String getPath() {
        return path;
    }

    public JunkInfo setPath(String path) {
        this.path = path;
        return this;
    }

    public JunkInfo setChild(boolean child) {
        this.isChild = child;
        return this;
    }

    public JunkInfo setVisible(boolean visible) {
        this.isVisible = visible;
        return this;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public JunkInfo isCheck(boolean check) {
        this.isCheck = check;
        return this;
    }

    public ArrayList<JunkInfo> getChildren() {
        return children;
    }

    @Override
    public int compareTo(@NonNull JunkInfo o) {
        return Long.compare(size, o.size);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof JunkInfo)) return false;
        return path != null && path.equals(((JunkInfo) o).path);
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return "JunkInfo{name='" + name + "', path='" + path + "', size=" + size + ", check=" + isCheck + ", children=" + children.size() + '}';
    }
}
