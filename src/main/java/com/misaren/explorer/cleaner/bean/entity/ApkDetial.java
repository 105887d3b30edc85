/*
 * Plain holder for what an APK archive reports about itself: display name, package name, version
 * name and code, and icon. Each field stays null or zero until its setter runs, and no setter
 * checks its argument.
 */
package com.misaren.explorer.cleaner.bean.entity;

import android.graphics.drawable.Drawable;

/**
 * What an APK archive tells about itself (built by AppUtils.apkInfo); the cleaner's list shows its icon.
 */
public class ApkDetial {
    private String appName;
    private String packageName;
    private String versionName;
    private int versionCode;
    /**
     * The Drawable is kept by reference, so getIcon returns the very object that was passed to
     * setIcon.
     */
    private Drawable icon;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
