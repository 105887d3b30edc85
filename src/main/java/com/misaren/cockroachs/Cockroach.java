package com.misaren.cockroachs;

import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the app alive after uncaught exceptions. install() routes other threads' uncaught
 * exceptions to the handler, and runs the main thread's message loop inside a loop that catches
 * what a message throws: the handler is told and the loop starts again.
 */
public final class Cockroach {
    private static volatile ExceptionHandler sHandler;
    private static boolean sInstalled;

    private Cockroach() {
    }

    /** Installs once; a later call only replaces the handler. */
    public static synchronized void install(ExceptionHandler handler) {
        sHandler = handler;
        if (sInstalled) return;
        sInstalled = true;
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            ExceptionHandler h = sHandler;
            if (h != null) h.onUncaughtExceptionHappened(thread, throwable);
        });
        new Handler(Looper.getMainLooper()).post(Cockroach::guardMainLoop);
    }

    /** Runs as a main-thread message: from here on the main loop runs nested inside this one. */
    private static void guardMainLoop() {
        ExceptionHandler first = sHandler;
        if (first != null) first.onEnterSafeMode();
        while (true) {
            try {
                Looper.loop();
                return; // the loop was quit
            } catch (Throwable e) {
                ExceptionHandler h = sHandler;
                if (h == null) continue;
                if (isLifecycleFailure(e)) {
                    h.onMayBeBlackScreen(e);
                } else {
                    h.onBandageExceptionHappened(e);
                }
            }
        }
    }

    /** True when the stack (or a cause's) passes through an ActivityThread activity step. */
    private static boolean isLifecycleFailure(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            for (StackTraceElement element : t.getStackTrace()) {
                String method = element.getMethodName();
                if ("android.app.ActivityThread".equals(element.getClassName())
                        && (method.startsWith("handle") || method.startsWith("perform"))
                        && method.contains("Activity")) {
                    return true;
                }
            }
        }
        return false;
    }
}
