/*
 * Formats the current date and time as strings, and turns second-based timestamps into relative
 * Chinese labels. Each call creates its own SimpleDateFormat, so no instance of that
 * non-thread-safe class is shared between threads. Timestamps a week old or older fall through to
 * transferFormat.
 */
package com.misaren.explorer.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。按天比较的日期都用 getNowadays() 的 "yyyy-MM-dd" 格式，如 "2018-05-14"。
 */
public class TimeUtils {

    /** 今天，"yyyy-MM-dd" */
    public static String getNowadays() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** 当前时间，精确到秒 */
    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** 给定的 "yyyy-MM-dd" 日期是否是今天 */
    public static boolean IsToday(String day) {
        // This is a string comparison, so the argument must use exactly the yyyy-MM-dd form. A
        // null argument gives false.
        return getNowadays().equals(day);
    }

    /**
     * 距今多久，如 "刚刚"、"5分钟前"、"3小时前"、"2天前"，更早显示日期。
     *
     * @param createTime 秒级时间戳
     */
    public static String fromToday(String createTime) {
        long seconds;
        try {
            seconds = Long.parseLong(createTime.trim());
        } catch (NumberFormatException | NullPointerException e) {
            // Unparseable input is returned unchanged, and null becomes an empty string.
            return createTime == null ? "" : createTime;
        }
        // A future timestamp gives a negative difference and therefore "刚刚". For example, 7200
        // seconds ago gives 7200/3600, which is "2小时前". Anything 604800 seconds (7 days) or older
        // shows the full date.
        long ago = System.currentTimeMillis() / 1000 - seconds;
        if (ago < 60) {
            return "刚刚";
        } else if (ago < 3600) {
            return ago / 60 + "分钟前";
        } else if (ago < 24 * 3600) {
            return ago / 3600 + "小时前";
        } else if (ago < 7 * 24 * 3600) {
            return ago / (24 * 3600) + "天前";
        }
        return transferFormat(createTime);
    }

    /** 秒级时间戳转 "yyyy-MM-dd HH:mm" */
    public static String transferFormat(String createTime) {
        try {
            // The seconds are multiplied by 1000 because Date takes milliseconds.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(createTime.trim()) * 1000));
        } catch (NumberFormatException | NullPointerException e) {
            return createTime == null ? "" : createTime;
        }
    }
}
