package com.misaren.explorer.cleaner.process;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Lists running app processes by walking /proc. A process counts as an app when its uid lies in
 * the application range of its user (10000..19999 modulo 100000) and its name looks like a
 * package name. Processes that cannot be read (gone, or hidden from this app on newer Android)
 * are skipped, so the list may be empty or hold only this app.
 */
public final class AndroidProcesses {
    private static final int PER_USER_RANGE = 100000;
    private static final int FIRST_APPLICATION_UID = 10000;
    private static final int LAST_APPLICATION_UID = 19999;
    private static final Pattern PROCESS_NAME =
            Pattern.compile("^[A-Za-z][\\w]*(\\.[A-Za-z][\\w]*)+(:[\\w.]+)?$");

    private AndroidProcesses() {
    }

    /** A new, mutable list; empty when /proc holds no readable app process. */
    public static List<AndroidAppProcess> getRunningAppProcesses() {
        List<AndroidAppProcess> processes = new ArrayList<>();
        File[] entries = new File("/proc").listFiles();
        if (entries == null) {
            return processes;
        }
        for (File entry : entries) {
            int pid;
            try {
                pid = Integer.parseInt(entry.getName());
            } catch (NumberFormatException e) {
                continue;
            }
            AndroidAppProcess process;
            try {
                process = new AndroidAppProcess(pid);
            } catch (IOException | RuntimeException e) {
                continue;
            }
            int appId = process.uid % PER_USER_RANGE;
            if (appId >= FIRST_APPLICATION_UID && appId <= LAST_APPLICATION_UID
                    && PROCESS_NAME.matcher(process.name).matches()) {
                processes.add(process);
            }
        }
        return processes;
    }
}
