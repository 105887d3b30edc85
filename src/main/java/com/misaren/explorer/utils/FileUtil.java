/*
 * Opens a file through an ACTION_VIEW intent whose URI and MIME type are built here, deletes files
 * or whole trees, and reads package data from an apk file. openFile uses a FileProvider content
 * URI where possible and a file URI otherwise, then lets the system choose the viewer.
 */
package com.misaren.explorer.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.misaren.explorer.MainApp;

import java.io.File;
import java.util.Locale;

/** 打开、删除文件，读取 apk 文件信息 */
public final class FileUtil {

    private FileUtil() {
    }

    public static void openFile(Context context, String path) {
        openFile(context, new File(path));
    }

    /** 用能处理该 MIME 类型的应用打开文件（apk 即打开安装界面） */
    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows starting from a non-Activity context; the read grant lets the viewer
        // open a content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uriForFile(context, file), mimeType(file.getName()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("没有可以打开该文件的应用");
        }
    }

    /** 删除文件或整个目录 */
    public static boolean deleteTarget(String path) {
        return path != null && delete(new File(path));
    }

    /** apk 文件的包信息（packageName、versionCode 等）；无法解析时为 null */
    public static PackageInfo getApkInfo(String apkPath) {
        return MainApp.getInstance().getPackageManager().getPackageArchiveInfo(apkPath, 0);
    }

    private static boolean delete(File file) {
        // Children are deleted first because a non-empty directory cannot be deleted; only the
        // result of the top-level delete is returned.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** Android 7.0 起须经 FileProvider（authority 为 包名 + ".fileprovider"）共享文件 */
    private static Uri uriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } catch (IllegalArgumentException e) {
                LogHelper.e("FileUtil", e);
            }
        }
        return Uri.fromFile(file);
    }

    private static String mimeType(String name) {
        // Lower-cased with Locale.US, so "Photo.JPG" looks up "jpg".
        String ext = FileUtils.fileSuffix(name).toLowerCase(Locale.US);
        if ("apk".equals(ext)) {
            return "application/vnd.android.package-archive";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }
}
