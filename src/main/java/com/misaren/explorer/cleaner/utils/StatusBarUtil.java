/*
 * Paints an activity's status bar a solid colour.
 */
package com.misaren.explorer.cleaner.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    /** 把状态栏设为不透明的指定颜色 */
    public static void setColorNoTranslucent(Activity activity, int color) {
        Window window = activity.getWindow();
        // Clearing translucency and asking the window to draw system bar backgrounds is what lets
        // setStatusBarColor take effect; color is an ARGB int, not a resource id.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
