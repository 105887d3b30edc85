/*
 * Sums and deletes the contents of the internal and external cache directories by walking them
 * recursively; the size is read through the application instance, while clearing takes a context.
 */
package com.misaren.explorer.utils;

import android.content.Context;

import com.misaren.explorer.MainApp;

import java.io.File;

/** 应用缓存（内部与外部 cache 目录）的大小与清理 */
public final class DataCleanManager {

    private DataCleanManager() {
    }

    /** 缓存总大小，整数格式："0B"、"12KB"、"3MB"、"2G"（设置页按 MB/G 解析整数） */
    public static String getTotalCacheSize() {
        Context context = MainApp.getInstance();
        // getExternalCacheDir can return null, which folderSize counts as 0.
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * The recursion adds file lengths only; folders add nothing of their own.
     */
    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        // Only the children are deleted, so the cache directories themselves remain.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            FileUtil.deleteTarget(child.getPath());
        }
    }

    private static String formatSize(long bytes) {
        if (bytes <= 0) {
            return "0B";
        }
        // Each step divides by 1024 and truncates: 1023 bytes gives "1023B", 1536 gives "1KB" and
        // 1,572,864 gives "1MB".
        long kb = bytes / 1024;
        if (kb < 1) {
            return bytes + "B";
        }
        long mb = kb / 1024;
        if (mb < 1) {
            return kb + "KB";
        }
        long gb = mb / 1024;
        if (gb < 1) {
            return mb + "MB";
        }
        return gb + "G";
    }
}
