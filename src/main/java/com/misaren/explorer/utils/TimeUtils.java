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
        return getNowadays().equals(day);
    }
}
