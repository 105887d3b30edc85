/*
 * Builds a list of installed apps with label, package name and version, optionally leaving out
 * system apps. The PackageManager scan runs only when the returned Observable is subscribed, and
 * then on the io scheduler. A subscriber that touches views must switch back to the main thread
 * itself, and each new subscription scans again.
 */
package com.misaren.explorer.management.apk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 已安装应用信息
 */
public class AppInfoManagement {

    /**
     * Immutable snapshot of one package; its fields are filled once by the query below.
     */
    public static class AppInfo {
        private final String name;
        private final String packageName;
        private final int versionCode;
        private final String versionName;

        AppInfo(String name, String packageName, int versionCode, String versionName) {
            this.name = name;
            this.packageName = packageName;
            this.versionCode = versionCode;
            this.versionName = versionName;
        }

        public String getName() {
            return name;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }
    }

    /**
     * @param userAppsOnly true 时不含系统应用
     */
    public static Observable<List<AppInfo>> getInstalledAppInfoUsingObservable(Context context, boolean userAppsOnly) {
        return Observable.fromCallable(() -> {
            PackageManager pm = context.getPackageManager();
            List<AppInfo> list = new ArrayList<>();
            for (PackageInfo info : pm.getInstalledPackages(0)) {
                ApplicationInfo app = info.applicationInfo;
                // Entries without application info are skipped; with userAppsOnly, any app whose
                // flags include the FLAG_SYSTEM bit is dropped too.
                if (app == null || (userAppsOnly && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                    continue;
                }
                // loadLabel yields a CharSequence, so String.valueOf turns it into a plain label
                // string.
                list.add(new AppInfo(String.valueOf(app.loadLabel(pm)), info.packageName, info.versionCode, info.versionName));
            }
            return list;
        }).subscribeOn(Schedulers.io());
    }
}
