/*
 * Posts push notifications through the system NotificationManager. The constructor must run first:
 * it keeps the application Context and, on Android O and later, registers the "push" channel that
 * every builder targets. Both send methods build the same auto-cancelling, expandable notification
 * and pass it to notify, which picks the id.
 */
package com.misaren.explorer.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.misaren.explorer.R;

/** 推送消息的普通通知（Android O 起使用 "push" 通知渠道） */
public class NotificationUtils {

    private static final String CHANNEL_ID = "push";
    private static final String CHANNEL_NAME = "消息推送";

    private final Context mContext;
    private final NotificationManager mManager;

    public NotificationUtils(Context context) {
        mContext = context.getApplicationContext();
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not fail, so every new instance can
        // safely make this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public void sendNotification(String title, String text) {
        notify(builder(title, text));
    }

    /** 点击通知时执行 pendingIntent */
    public void sendNotificationPendingIntent(String title, String text, PendingIntent pendingIntent) {
        notify(builder(title, text).setContentIntent(pendingIntent));
    }

    private NotificationCompat.Builder builder(String title, String text) {
        // BigTextStyle lets the full text expand beyond the single collapsed line. setAutoCancel
        // removes the notification when it is tapped.
        return new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true);
    }

    /** 每条消息单独一个 id，互不覆盖 */
    private void notify(NotificationCompat.Builder builder) {
        // The id is the low 31 bits of the current time in milliseconds, so it is never negative.
        // Two notifications posted in the same millisecond get the same id, and the later one
        // replaces the earlier.
        mManager.notify((int) (System.currentTimeMillis() & 0x7fffffff), builder.build());
    }
}
