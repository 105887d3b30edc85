/*
 * Shows a toast with a custom layout, centred on screen, for a number of milliseconds chosen by
 * the caller.
 */
package com.misaren.explorer.utils.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Toast;

/** 以自定义布局显示的 Toast，显示指定的毫秒数 */
public class MyToastUtils {

    private final Toast mToast;

    public MyToastUtils(Context context, int layoutRes) {
        Context app = context.getApplicationContext();
        mToast = new Toast(app);
        mToast.setView(LayoutInflater.from(app).inflate(layoutRes, null));
        mToast.setGravity(Gravity.CENTER, 0, 0);
    }

    /** 显示 duration 毫秒后取消（最长为系统的 LENGTH_LONG） */
    public void show(int duration) {
        // The system offers only short and long toasts, so durations over 2000 ms pick
        // LENGTH_LONG. A delayed cancel on the main thread then cuts the toast to the requested
        // length. For example, 1500 uses LENGTH_SHORT and is cancelled after 1.5 s.
        mToast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        mToast.show();
        new Handler(Looper.getMainLooper()).postDelayed(mToast::cancel, duration);
    }
}
