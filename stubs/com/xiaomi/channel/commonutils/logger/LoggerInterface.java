/* Stand-in for the Xiaomi MiPush SDK (com.xiaomi.channel.commonutils.logger.LoggerInterface):
 * the log sink an app hands to com.xiaomi.mipush.sdk.Logger.setLogger. */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
