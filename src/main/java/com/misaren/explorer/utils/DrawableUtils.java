/*
 * Tints a drawable through DrawableCompat so the same call works across API levels.
 */
package com.misaren.explorer.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public final class DrawableUtils {

    private DrawableUtils() {
    }

    /** 返回着色后的 Drawable（复制一份，不影响同一资源的其他使用者） */
    public static Drawable setTint(Drawable drawable, int color) {
        // mutate comes first so the tint is not shared through the resource's common state.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
