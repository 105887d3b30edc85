/*
 * Reports the size of external storage when it is mounted, and otherwise of the partition holding
 * the app's files directory, in a small mutable holder.
 */
package com.misaren.explorer.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/** 存储空间信息 */
public final class StorageUtil {

    private StorageUtil() {
    }

    /** 外部存储（不可用时为应用数据分区）的总量、可用量与已用百分比 */
    public static SDCardInfo getSDCardInfo(Context context) {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        StatFs stat = new StatFs(dir.getPath());
        SDCardInfo info = new SDCardInfo();
        info.total = stat.getTotalBytes();
        info.free = stat.getAvailableBytes();
        // The percentage is computed as a long before the cast. For example, a total of 64 GB with
        // 16 GB available gives 75. A zero total avoids division by zero and yields 0.
        info.mPercent = info.total > 0 ? (int) ((info.total - info.free) * 100 / info.total) : 0;
        return info;
    }

    public static class SDCardInfo {
        /** 总字节数 */
        public long total;
        /** 可用字节数 */
        public long free;
        /** 已用百分比 0-100 */
        public int mPercent;
    }
}
