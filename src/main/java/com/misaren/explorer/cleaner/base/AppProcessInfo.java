package com.misaren.explorer.cleaner.base;

/**
 * A running process as ordered by cleaner.bean.ComparatorApp: its uid and its memory use.
 */
public class AppProcessInfo {
    private int uid;
    private long memory;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public long getMemory() {
        return memory;
    }

    public void setMemory(long memory) {
        this.memory = memory;
    }
}
