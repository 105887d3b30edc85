/* Stand-in for the DevShapeUtils library (com.luliang.shapeutils): the pressed-state selector returned by
 * DevShapeUtils.selectorPressed(pressed, normal); into(View) sets it as background and, when selectorTextColor was
 * given (colour resource ids), the matching text colours of a TextView. */
package com.luliang.shapeutils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

public class DevSelector {
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] NORMAL = {};

    private final Drawable pressed;
    private final Drawable normal;
    private int pressedTextColorRes;
    private int normalTextColorRes;

    DevSelector(Drawable pressed, Drawable normal) {
        this.pressed = pressed;
        this.normal = normal;
    }

    public DevSelector selectorTextColor(int pressedColorRes, int normalColorRes) {
        pressedTextColorRes = pressedColorRes;
        normalTextColorRes = normalColorRes;
        return this;
    }

    public void into(View view) {
        StateListDrawable background = new StateListDrawable();
        background.addState(PRESSED, pressed);
        background.addState(NORMAL, normal);
        view.setBackground(background);
        if (view instanceof TextView && normalTextColorRes != 0) {
            ColorStateList text = new ColorStateList(new int[][]{PRESSED, NORMAL}, new int[]{
                    DevShapeUtils.color(view.getContext(), pressedTextColorRes),
                    DevShapeUtils.color(view.getContext(), normalTextColorRes)});
            ((TextView) view).setTextColor(text);
        }
    }
}
