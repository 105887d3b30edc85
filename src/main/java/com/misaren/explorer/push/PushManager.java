/*
 * Registers the app with Mi Push and keeps the current push channel in a static field. register()
 * sets the channel to MI before registering and routes SDK log output to LogHelper. If the field
 * is still empty, getPushType() picks MZ on Flyme devices and MI elsewhere. setAlias() binds the
 * logged-in user's id as both alias and user account, but only when the channel is MI.
 */
package com.misaren.explorer.push;

import android.content.Context;
import android.text.TextUtils;

import com.misaren.explorer.MainApp;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.app.AppUtils;
import com.misaren.explorer.utils.app.Utils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PushManager {
    private static final String TAG = LogHelper.makeLogTag(PushManager.class.getSimpleName());
    public static final String MZ_APP_ID = "YOUR_MZ_APP_ID";
    public static final String MZ_APP_KEY = "YOUR_MZ_APP_KEY";
    /**
     * Empty until register() or getPushType() sets it; later reads reuse the stored value.
     */
    private static String mPushType;

    /**
     * SOURCE retention keeps these constants as a compile-time grouping only.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PushType {
        String MI = "MI";
        String MZ = "MZ";
        String HW = "HW";
    }


    public static String getPushType() {
        if (TextUtils.isEmpty(mPushType)) {
            if (AppUtils.isFlyme()) {
                mPushType = PushType.MZ;
            } else {
                mPushType = PushType.MI;
            }
        }
        return mPushType;
    }


    public static void register(final Context context) {
        mPushType = PushType.MI;
        registerMiPush(context);
    }


    private static void registerMiPush(Context context) {
        //小米推送
        MiPushClient.registerPush(context, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        Logger.setLogger(context, new LoggerInterface() {

            @Override
            public void setTag(String tag) {
            }

            @Override
            public void log(String content, Throwable t) {
                // The content string is dropped; only the throwable reaches the error log.
                LogHelper.e(TAG, "newLogger==" + t);
            }

            @Override
            public void log(String content) {
                LogHelper.i(TAG, content);
            }
        });
        Logger.disablePushFileLog(context);
    }


    public static void setAlias(Context context) {
        if (Utils.isLogin()) {
            // An id of -1 means there is no usable user id, so no alias is set.
            if (MainApp.getUserInfo().getId() == -1) {
                return;
            }
            String aliasString = String.valueOf(MainApp.getUserInfo().getId());
            if (PushManager.getPushType().equals(PushType.MI)) {
                MiPushClient.setAlias(context, aliasString, null);
                MiPushClient.setUserAccount(context, aliasString, null);
            }

        }
    }

}
