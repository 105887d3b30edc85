/*
 * Starts UpdateIntentService to fetch an update package under a fixed file name, and lets an
 * update dialog report the user's choice through a callback interface.
 */
package com.misaren.explorer.utils;

import android.app.Activity;
import android.content.Intent;

import com.misaren.explorer.data.bean.app.AppUpdate;
import com.misaren.explorer.services.UpdateIntentService;

public final class AppUpdateUtils {

    /** 更新包下载后的文件名 */
    private static final String APK_NAME = "explore.apk";

    private AppUpdateUtils() {
    }

    /** 更新对话框中点了“更新” */
    public interface OnSelectUpdateListener {
        void onDownloadManager(AppUpdate appUpdate);
    }

    /** 交给 UpdateIntentService 下载更新包，完成后打开安装界面 */
    public static void downloadApk(Activity activity, AppUpdate appUpdate) {
        Intent intent = new Intent(activity, UpdateIntentService.class);
        intent.setAction(UpdateIntentService.ACTION_UPDATE);
        intent.putExtra(UpdateIntentService.EXTRA_APP_NAME, APK_NAME);
        // If this URL is empty, the service shows a toast and downloads nothing, because it checks
        // for an empty download address.
        intent.putExtra(UpdateIntentService.EXTRA_DOWN_URL, appUpdate.getApk_url());
        activity.startService(intent);
        ToastUtils.show("正在下载更新包...");
    }
}
