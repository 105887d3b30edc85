package com.misaren.explorer.cleaner;

import android.app.ActivityManager;
import android.content.Context;

/**
 * RAM use of the device as a whole.
 */
public final class MemoryManager {
    private MemoryManager() {
    }

    /** Percent of RAM in use, 0..100; 0 when the total is unknown. */
    public static int getMemorySize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        if (info.totalMem <= 0) {
            return 0;
        }
        long used = Math.max(0, info.totalMem - info.availMem);
        return (int) Math.min(100, used * 100 / info.totalMem);
    }
}
