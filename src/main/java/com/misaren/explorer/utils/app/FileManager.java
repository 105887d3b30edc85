/*
 * Returns a named subdirectory of the app cache directory, creating it if needed. The mkdirs
 * result is ignored.
 */
package com.misaren.explorer.utils.app;

import com.misaren.explorer.MainApp;

import java.io.File;

public class FileManager {

    /** 网络缓存目录，位于应用缓存目录下 */
    public static File getHttpCacheDir(String name) {
        File dir = new File(MainApp.getInstance().getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }
}
