/*
 * Splits file names at the last dot, maps extensions to icon resources, and turns a picked Uri
 * into a readable file path. getRealPathFromUri tries three routes in order: the path of a file
 * Uri, the media DATA column of a content Uri, and finally a copy of the content into the cache
 * directory.
 */
package com.misaren.explorer.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import com.misaren.explorer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/** 文件名、后缀、图标与 Uri 路径 */
public final class FileUtils {

    private FileUtils() {
    }

    /** 后缀（不含点），没有后缀时为空串 */
    public static String fileSuffix(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // Splits at the last dot: "a.tar.gz" gives "gz", and a name without a dot has no suffix.
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    /** 去掉后缀的文件名 */
    public static String getFileNameNoEx(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        // Same last-dot rule: "a.tar.gz" becomes "a.tar".
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    /** 按后缀选文件类型图标 */
    public static Drawable fileIcon(Context context, String suffix) {
        int res;
        // Matching ignores case and a null suffix gets the default icon; Locale.US keeps
        // lower-casing independent of the device language.
        switch (suffix == null ? "" : suffix.toLowerCase(Locale.US)) {
            case "mp3": case "flac": case "wav": case "aac": case "m4a": case "ogg":
                res = R.mipmap.file_music;
                break;
            case "zip": case "rar": case "7z": case "gz": case "tar":
                res = R.mipmap.file_zip;
                break;
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                res = R.mipmap.file_image;
                break;
            case "doc": case "docx": case "txt": case "log":
                res = R.mipmap.file_word;
                break;
            case "pdf":
                res = R.drawable.type_pdf;
                break;
            default:
                res = R.mipmap.file_file;
                break;
        }
        return ContextCompat.getDrawable(context, res);
    }

    /** Uri 对应的文件路径；content Uri 读不到路径时先复制到缓存目录 */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        // The DATA column may be missing or refused; a provider error is caught as a
        // RuntimeException and the copy route is taken.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // A path is returned only if it can be read; otherwise the content is copied.
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            LogHelper.e("FileUtils", e);
        }
        // The copy always gets a ".jpg" name with a millisecond timestamp, so each call writes a
        // new file, which nothing here deletes.
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            // openInputStream can return null, and null is the result then.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            LogHelper.e("FileUtils", e);
            return null;
        }
    }
}
