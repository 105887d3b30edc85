/* Stand-in for the EasyGuide library (com.yuyh.library.EasyGuide): a guide overlay laid over the whole activity
 * window (its decor view). It dims the screen except the highlighted views (shape 1 = circle around the view,
 * any other value = the view's rectangle), shows an indicator image at given screen coordinates, and a message with
 * a button in the middle. The button calls its listener (or, without one, dismisses); with dismissAnyWhere(true) a
 * tap anywhere else dismisses, otherwise the overlay just swallows touches. */
package com.yuyh.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The Builder's settings become one full-window overlay, which show adds to the activity's decor
 * view and dismiss removes; show does nothing while the overlay is up, and dismiss does nothing
 * once it is gone. The holes are placed at draw time from each highlighted view's current screen
 * position relative to the overlay, so those views must already be laid out. A circle hole's
 * radius is half the view's diagonal, so a 60×80 view gets a radius of 50 around its centre.
 */
public class EasyGuide {
    private final Activity activity;
    private final Overlay overlay;

    private EasyGuide(Builder b) {
        activity = b.activity;
        overlay = new Overlay(activity, b.areas, b.shapes);
        overlay.setClickable(true);
        if (b.dismissAnyWhere) overlay.setOnClickListener(v -> dismiss());

        if (b.indicatorRes != 0) {
            ImageView indicator = new ImageView(activity);
            indicator.setImageResource(b.indicatorRes);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = b.indicatorX;
            lp.topMargin = b.indicatorY;
            overlay.addView(indicator, lp);
        }

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        if (b.message != null) {
            TextView message = new TextView(activity);
            message.setText(b.message);
            message.setTextColor(Color.WHITE);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.messageSize);
            message.setGravity(Gravity.CENTER);
            box.addView(message);
        }
        if (b.buttonText != null) {
            TextView button = new TextView(activity);
            button.setText(b.buttonText);
            button.setTextColor(Color.WHITE);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.buttonSize);
            int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
            button.setPadding(pad * 2, pad, pad * 2, pad);
            final View.OnClickListener listener = b.buttonListener;
            button.setOnClickListener(v -> {
                if (listener != null) listener.onClick(v);
                else dismiss();
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = pad * 2;
            box.addView(button, lp);
        }
        overlay.addView(box, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show() {
        if (isShowing()) return;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (overlay.getParent() != null) ((ViewGroup) overlay.getParent()).removeView(overlay);
    }

    public boolean isShowing() {
        return overlay.getParent() != null;
    }

    public static class Builder {
        private final Activity activity;
        private final List<View> areas = new ArrayList<>();
        private final List<Integer> shapes = new ArrayList<>();
        private int indicatorRes, indicatorX, indicatorY;
        private String message;
        private int messageSize;
        private String buttonText;
        private int buttonSize;
        private View.OnClickListener buttonListener;
        private boolean dismissAnyWhere;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** Leaves view uncovered; shape 1 = circle, otherwise rectangle. */
        public Builder addHightArea(View view, int shape) {
            areas.add(view);
            shapes.add(shape);
            return this;
        }

        /** An image whose top-left corner sits at screen position (x, y). */
        public Builder addIndicator(int resId, int x, int y) {
            indicatorRes = resId;
            indicatorX = x;
            indicatorY = y;
            return this;
        }

        public Builder addMessage(String message, int textSizeSp) {
            this.message = message;
            this.messageSize = textSizeSp;
            return this;
        }

        public Builder setPositiveButton(String text, int textSizeSp, View.OnClickListener listener) {
            buttonText = text;
            buttonSize = textSizeSp;
            buttonListener = listener;
            return this;
        }

        public Builder dismissAnyWhere(boolean dismiss) {
            dismissAnyWhere = dismiss;
            return this;
        }

        public EasyGuide build() {
            return new EasyGuide(this);
        }
    }

    /** Dims everything but the highlighted views' areas. */
    private static class Overlay extends FrameLayout {
        private final List<View> areas;
        private final List<Integer> shapes;
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        Overlay(Context context, List<View> areas, List<Integer> shapes) {
            super(context);
            this.areas = areas;
            this.shapes = shapes;
            setWillNotDraw(false);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(0xB0000000);
            int[] self = new int[2];
            getLocationOnScreen(self);
            int[] at = new int[2];
            for (int i = 0; i < areas.size(); i++) {
                View v = areas.get(i);
                v.getLocationOnScreen(at);
                float l = at[0] - self[0], t = at[1] - self[1];
                float r = l + v.getWidth(), b = t + v.getHeight();
                if (shapes.get(i) == 1) {
                    float radius = (float) Math.hypot(v.getWidth(), v.getHeight()) / 2;
                    canvas.drawCircle((l + r) / 2, (t + b) / 2, radius, clear);
                } else {
                    canvas.drawRect(l, t, r, b, clear);
                }
            }
            canvas.restoreToCount(layer);
        }
    }
}
