/* Stand-in for the FlycoSystemBar library (com.flyco.systembar.SystemBarHelper): status bar colour and icon mode
 * through the platform window API (API 21+; light-status-bar icons need API 23). */
package com.flyco.systembar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SystemBarHelper {

    /** Dark status bar icons and text (for a light status bar colour). */
    public static void setStatusBarDarkMode(Activity activity) {
        if (Build.VERSION.SDK_INT < 23) return;
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Status bar in exactly the given colour. */
    public static void tintStatusBar(Activity activity, int statusBarColor) {
        tintStatusBar(activity, statusBarColor, 0f);
    }

    /** Status bar in the given colour darkened by alpha (0 = unchanged, 1 = black). */
    public static void tintStatusBar(Activity activity, int statusBarColor, float alpha) {
        if (Build.VERSION.SDK_INT < 21) return;
        float keep = 1f - Math.max(0f, Math.min(1f, alpha));
        int color = Color.argb(255, (int) (Color.red(statusBarColor) * keep),
                (int) (Color.green(statusBarColor) * keep), (int) (Color.blue(statusBarColor) * keep));
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
