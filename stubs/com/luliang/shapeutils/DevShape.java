/* Stand-in for the DevShapeUtils library (com.luliang.shapeutils): the shape builder returned by
 * DevShapeUtils.shape(int). Colours are colour resource ids, sizes pixels. */
package com.luliang.shapeutils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Builds a GradientDrawable from the stored settings: fill and stroke are set only when their
 * colour resource id is nonzero, and the corners are given to setCornerRadii as x,y pairs in the
 * order top-left, top-right, bottom-right, bottom-left, so radius(r) followed by tlRadius(x)
 * rounds only the top-left corner differently.
 */
public class DevShape {
    private final int shape;
    private int lineWidth;
    private int lineColorRes;
    private int solidColorRes;
    private float tl, tr, br, bl;

    DevShape(int shape) {
        this.shape = shape;
    }

    public DevShape line(int widthPx, int colorRes) {
        lineWidth = widthPx;
        lineColorRes = colorRes;
        return this;
    }

    public DevShape solid(int colorRes) {
        solidColorRes = colorRes;
        return this;
    }

    public DevShape radius(float radius) {
        tl = tr = br = bl = radius;
        return this;
    }

    public DevShape tlRadius(float radius) {
        tl = radius;
        return this;
    }

    public DevShape trRadius(float radius) {
        tr = radius;
        return this;
    }

    public GradientDrawable build() {
        return build(DevShapeUtils.appContext());
    }

    GradientDrawable build(Context context) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(shape);
        if (solidColorRes != 0) d.setColor(DevShapeUtils.color(context, solidColorRes));
        if (lineColorRes != 0) d.setStroke(lineWidth, DevShapeUtils.color(context, lineColorRes));
        d.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        return d;
    }

    public void into(View view) {
        view.setBackground(build(view.getContext()));
    }
}
