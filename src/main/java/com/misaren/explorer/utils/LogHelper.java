/*
 * Every public method funnels into log, which builds a single message and writes it with
 * Log.println at the chosen level.
 */
package com.misaren.explorer.utils;

import android.util.Log;

/**
 * 日志工具：tag 由类名生成，消息参数依次拼接；Throwable 参数打印其堆栈。
 */
public class LogHelper {

    private static final String LOG_PREFIX = "explorer_";

    public static String makeLogTag(String str) {
        // Tags look like "explorer_" plus the given text, e.g. "explorer_FileUtil".
        return LOG_PREFIX + str;
    }

    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static void v(String tag, Object... messages) {
        log(tag, Log.VERBOSE, null, messages);
    }

    public static void d(String tag, Object... messages) {
        log(tag, Log.DEBUG, null, messages);
    }

    public static void i(String tag, Object... messages) {
        log(tag, Log.INFO, null, messages);
    }

    public static void w(String tag, Object... messages) {
        log(tag, Log.WARN, null, messages);
    }

    public static void e(String tag, Object... messages) {
        log(tag, Log.ERROR, null, messages);
    }

    public static void e(String tag, Throwable t, Object... messages) {
        log(tag, Log.ERROR, t, messages);
    }

    private static void log(String tag, int level, Throwable t, Object... messages) {
        StringBuilder sb = new StringBuilder();
        if (messages != null) {
            for (Object m : messages) {
                // Only the first Throwable among messages becomes the stack source, and only when
                // none was passed explicitly; later ones are appended as text.
                if (m instanceof Throwable && t == null) {
                    t = (Throwable) m;
                } else {
                    // Parts are joined with no separator: e(tag, "size=", 5) logs "size=5".
                    sb.append(m);
                }
            }
        }
        if (t != null) {
            sb.append('\n').append(Log.getStackTraceString(t));
        }
        Log.println(level, tag, sb.toString());
    }
}
