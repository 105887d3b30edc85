/*
 * Adds a home-screen shortcut that opens a URL in MainActivity, by one of two routes. addShortCut
 * asks the launcher through ShortcutManagerCompat to pin a shortcut with a bitmap icon and a
 * callback broadcast to ShortcutReceiver. addShortcutBelowAndroidN sends the older
 * INSTALL_SHORTCUT broadcast with the launcher icon. Both build their launch intent with
 * openIntent, so the URL travels in the same extra either way.
 */
package com.misaren.explorer.utils.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.misaren.explorer.R;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.receiver.ShortcutReceiver;
import com.misaren.explorer.utils.ToastUtils;

/** 把书签添加为桌面快捷方式，点击后在 MainActivity 打开其网址 */
public final class MyShortcutManager {

    private static final String EXTRA_URL = "webViewUrl";

    private MyShortcutManager() {
    }

    /** 固定快捷方式（Android 8.0 起）；添加成功后 ShortcutReceiver 收到回调 */
    public static void addShortCut(Context context, String name, String url, String id, Bitmap icon) {
        // A launcher that cannot pin shortcuts gets a toast, and no request is made.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            ToastUtils.show("当前桌面不支持添加快捷方式");
            return;
        }
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(name)
                .setIcon(IconCompat.createWithBitmap(icon))
                .setIntent(openIntent(context, url))
                .build();
        // The callback also carries the URL, so the receiver can tell which shortcut was added.
        Intent callback = new Intent(context, ShortcutReceiver.class).putExtra(EXTRA_URL, url);
        // Using id.hashCode() as the request code keeps PendingIntents for different ids apart.
        // FLAG_UPDATE_CURRENT replaces the URL extra when one with the same code already exists.
        // Two ids with equal hashes share one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id.hashCode(), callback,
                PendingIntent.FLAG_UPDATE_CURRENT);
        ShortcutManagerCompat.requestPinShortcut(context, info, pendingIntent.getIntentSender());
    }

    /** 旧版桌面的 INSTALL_SHORTCUT 广播，使用应用图标 */
    public static void addShortcutBelowAndroidN(Context context, String name, String url) {
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // duplicate false asks launchers that honour this extra not to add a second shortcut with
        // the same name.
        install.putExtra("duplicate", false);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, openIntent(context, url));
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
        context.sendBroadcast(install);
        // The toast shows as soon as the broadcast is sent; no reply from the launcher is awaited.
        ToastUtils.show("已添加到桌面");
    }

    private static Intent openIntent(Context context, String url) {
        // CLEAR_TOP brings an existing MainActivity forward instead of stacking another copy, and
        // NEW_TASK allows starting it from outside an Activity.
        return new Intent(context, MainActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(EXTRA_URL, url);
    }
}
