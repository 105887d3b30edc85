package com.misaren.cockroachs;

/**
 * Receives the crashes Cockroach catches once installed.
 */
public abstract class ExceptionHandler {

    /** An exception escaped a thread other than the main one; that thread ends, the app goes on. */
    protected abstract void onUncaughtExceptionHappened(Thread thread, Throwable throwable);

    /** An exception on the main thread was caught; the main loop goes on. */
    protected abstract void onBandageExceptionHappened(Throwable throwable);

    /** The main thread now runs inside Cockroach's guarded loop. */
    protected abstract void onEnterSafeMode();

    /** A main-thread exception came from an activity lifecycle step; the screen may stay black. */
    protected abstract void onMayBeBlackScreen(Throwable e);
}
