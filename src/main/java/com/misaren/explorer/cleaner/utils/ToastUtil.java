/*
 * Shows text as a toast by handing it to ToastUtils.show.
 */
package com.misaren.explorer.cleaner.utils;

import android.content.Context;

import com.misaren.explorer.utils.ToastUtils;

public final class ToastUtil {

    private ToastUtil() {
    }

    public static void showToast(Context context, String text) {
        ToastUtils.show(text);
    }
}
