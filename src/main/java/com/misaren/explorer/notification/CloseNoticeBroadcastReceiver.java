/*
 * Handles the broadcast from the notification's close icon by clearing the notification whose id
 * it carries, through ResidentNotificationHelper.
 */
package com.misaren.explorer.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 点击通知栏关闭图标时发送的广播.
 */

public class CloseNoticeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int noticeId = intent.getIntExtra(ResidentNotificationHelper.Companion.getNOTICE_ID_KEY(), -1);
        // An intent without the id extra yields -1, so nothing is cleared.
        if (noticeId != -1) {
            new ResidentNotificationHelper(context).clearNotification(noticeId);
        }
    }
}
