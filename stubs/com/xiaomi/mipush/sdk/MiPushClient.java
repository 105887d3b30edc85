/* Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk.MiPushClient). Plain: there is no push server, so
 * registerPush / setAlias / setUserAccount only record their arguments in the SharedPreferences file "mipush"
 * (keys app_id, app_key, alias, user_account) and log them through Logger; nothing is registered or delivered.
 * Messages reach the app only when someone sends PushMessageReceiver's intents. */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class MiPushClient {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        prefs(context).edit().putString("app_id", appId).putString("app_key", appKey).apply();
        Logger.log("registerPush appId=" + appId);
    }

    public static void setAlias(Context context, String alias, String category) {
        prefs(context).edit().putString("alias", alias).apply();
        Logger.log("setAlias " + alias);
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        prefs(context).edit().putString("user_account", userAccount).apply();
        Logger.log("setUserAccount " + userAccount);
    }
}
