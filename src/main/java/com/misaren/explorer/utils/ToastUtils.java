/*
 * Shows toasts against the application context from any thread. On the main thread it shows the
 * toast at once; on any other thread it posts the same call to a Handler bound to the main Looper.
 * Null or empty text, including a throwable with no message, shows nothing.
 */
package com.misaren.explorer.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.misaren.explorer.MainApp;

/** 用应用 Context 弹 Toast；可在任意线程调用 */
public final class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    /** 显示异常的 message */
    public static void show(Throwable throwable) {
        show(throwable == null ? null : throwable.getMessage());
    }

    public static void show(CharSequence text, int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MainApp.getInstance(), text, duration).show();
        } else {
            MAIN.post(() -> Toast.makeText(MainApp.getInstance(), text, duration).show());
        }
    }
}
