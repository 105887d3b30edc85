package com.misaren.explorer.cleaner.process;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

/**
 * One running process as read from /proc/&lt;pid&gt;: its name from cmdline (the first
 * NUL-separated argument, which Android sets to the process name, e.g. "com.foo" or
 * "com.foo:remote") and its real uid from the "Uid:" line of status.
 */
public class AndroidAppProcess {
    public final int pid;
    public final String name;
    public final int uid;

    /**
     * @throws IOException if /proc/&lt;pid&gt; cannot be read (the process ended or is hidden)
     */
    public AndroidAppProcess(int pid) throws IOException {
        this.pid = pid;
        this.name = readCmdline(new File("/proc/" + pid + "/cmdline"));
        this.uid = readUid(new File("/proc/" + pid + "/status"));
    }

    public int getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public int getUid() {
        return uid;
    }

    /** The process name up to any ":suffix" of a secondary process. */
    public String getPackageName() {
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(0, colon);
    }

    public PackageInfo getPackageInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(getPackageName(), flags);
    }

    private static String readCmdline(File file) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (InputStream in = new FileInputStream(file)) {
            int c;
            while ((c = in.read()) > 0) {
                sb.append((char) c);
            }
        }
        return sb.toString().trim();
    }

    private static int readUid(File file) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Uid:")) {
                    // "Uid:\treal\teffective\tsaved\tfs"
                    return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
                }
            }
        } catch (NumberFormatException e) {
            throw new IOException("bad Uid line in " + file, e);
        }
        throw new IOException("no Uid line in " + file);
    }

    @Override
    public String toString() {
        return "AndroidAppProcess{pid=" + pid + ", name='" + name + "', uid=" + uid + '}';
    }
}
