/* Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk.Logger): holds the app's LoggerInterface, through which
 * this stand-in's MiPushClient logs what it records. There is no push file log here, so disablePushFileLog only
 * records the choice. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;
    private static boolean fileLogEnabled = true;

    public static void setLogger(Context context, LoggerInterface loggerInterface) {
        logger = loggerInterface;
    }

    public static void disablePushFileLog(Context context) {
        fileLogEnabled = false;
    }

    static void log(String content) {
        if (logger != null) logger.log(content);
    }
}
