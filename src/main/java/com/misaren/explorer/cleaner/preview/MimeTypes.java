package com.misaren.explorer.cleaner.preview;

import java.io.File;
import java.util.Locale;

/**
 * Sorts a scanned file into the cleaner's groups: by extension (case-insensitive) for APK, log
 * and temp files, by length for big files.
 */
public final class MimeTypes {
    /** A file longer than this (10 MB) is a big file. */
    public static final long BIG_FILE_SIZE = 10L * 1024 * 1024;

    private MimeTypes() {
    }

    public static boolean isApk(File file) {
        return hasExtension(file, ".apk");
    }

    public static boolean isLog(File file) {
        return hasExtension(file, ".log");
    }

    public static boolean isTempFile(File file) {
        return hasExtension(file, ".tmp") || hasExtension(file, ".temp");
    }

    public static boolean isBigFile(File file) {
        return file != null && file.isFile() && file.length() > BIG_FILE_SIZE;
    }

    private static boolean hasExtension(File file, String ext) {
        return file != null && file.getName().toLowerCase(Locale.ROOT).endsWith(ext);
    }
}
