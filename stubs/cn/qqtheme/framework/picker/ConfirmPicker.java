/* Stand-in for the AndroidPicker library (cn.qqtheme.framework): shared part of DatePicker and SexPicker.
 * A picker is an AlertDialog holding a row of NumberPicker wheels between two lines (line colour), with
 * "取消" / "确定" buttons; "确定" reports the selection to the picker's listener. */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

abstract class ConfirmPicker {
    final Activity activity;
    private int lineColor = 0xFFE0E0E0;
    private int textColor = Color.BLACK;

    ConfirmPicker(Activity activity) {
        this.activity = activity;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /** Builds the wheels; called by show(). */
    abstract NumberPicker[] makeWheels();

    /** Reports the current selection; called on "确定". */
    abstract void onSubmit();

    NumberPicker wheel(int min, int max, int value) {
        NumberPicker p = new NumberPicker(activity);
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(Math.max(min, Math.min(max, value)));
        p.setWrapSelectorWheel(false);
        p.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (Build.VERSION.SDK_INT >= 29) p.setTextColor(textColor);
        return p;
    }

    public void show() {
        int px = (int) activity.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        for (NumberPicker w : makeWheels()) {
            row.addView(w, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(line(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px));
        content.addView(row);
        content.addView(line(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px));
        new AlertDialog.Builder(activity)
                .setView(content)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> onSubmit())
                .show();
    }

    private View line() {
        View v = new View(activity);
        v.setBackgroundColor(lineColor);
        return v;
    }
}
