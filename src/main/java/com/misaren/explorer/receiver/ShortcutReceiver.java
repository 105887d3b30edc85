/*
 * Receives the shortcut broadcast and only logs its webViewUrl extra; nothing is opened or stored.
 */
package com.misaren.explorer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.misaren.explorer.utils.LogHelper;

public class ShortcutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra is logged as null.
        String webViewUrl = intent.getStringExtra("webViewUrl");
        LogHelper.i("ShortcutReceiver","onReceive=="+webViewUrl);
    }
}
