/* Stand-in for the DevShapeUtils library (com.luliang.shapeutils.DevShapeUtils): builds GradientDrawable shapes and
 * pressed-state selectors in code and sets them as a view's background. Colour arguments are colour RESOURCE ids;
 * sizes (line width, radii) are in pixels. Colours are resolved with the view's context in into(View), and in
 * build() (which has no view) with the application's context. */
package com.luliang.shapeutils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DevShapeUtils {

    /** shape: a GradientDrawable shape constant (0 = RECTANGLE). */
    public static DevShape shape(int shape) {
        return new DevShape(shape);
    }

    /** A selector showing pressed while pressed, otherwise normal. */
    public static DevSelector selectorPressed(Drawable pressed, Drawable normal) {
        return new DevSelector(pressed, normal);
    }

    static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application context", e);
        }
    }

    static int color(Context context, int colorRes) {
        return context.getResources().getColor(colorRes, context.getTheme());
    }
}
