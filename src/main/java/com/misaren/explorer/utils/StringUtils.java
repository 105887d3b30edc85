/*
 * Small text helpers: copying text to the clipboard with a toast, and formatting byte counts as
 * readable sizes for download progress.
 */
package com.misaren.explorer.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.Locale;

public final class StringUtils {

    private StringUtils() {
    }

    /** 复制文字到剪贴板并提示 */
    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return;
        }
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtils.show("已复制到剪贴板");
    }

    /** 字节数转为可读大小，如 "1.25MB" */
    public static String getDownloadSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        // Because bytes is at least 1024 here, the loop runs at least once, so unit ends between 0
        // and 3. For example, 1310720 is divided twice to 1.25 and prints "1.25MB". Locale.US
        // keeps the decimal separator a dot.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }

    /** 下载进度文字，如 "1.25MB/3.00MB" */
    public static String getDownloadPerSize(long soFar, long total) {
        return getDownloadSize(soFar) + "/" + getDownloadSize(total);
    }
}
