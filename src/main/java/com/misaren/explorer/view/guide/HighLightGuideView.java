package com.misaren.explorer.view.guide;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-time guide overlay over the whole activity: a dark mask with a hole around each target view
 * and a tip image next to it (below the target in the upper half, above it otherwise). A guide with
 * no target shows its image in the middle of the screen. A tap closes it: anywhere when
 * setTouchOutsideDismiss(true), otherwise only on a highlighted area (or anywhere if there is none).
 */
public class HighLightGuideView extends View {
    /** Hole shapes for setHighLightStyle. */
    public static final int STYLE_CIRCLE = 0;
    public static final int STYLE_RECT = 1;

    private static final int MASK_COLOR = 0xB3000000;

    private final Activity mActivity;
    private final List<View> mTargets = new ArrayList<>();
    private final List<Drawable> mTips = new ArrayList<>();
    private final Paint mClear = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mStyle = STYLE_CIRCLE;
    private boolean mTouchOutsideDismiss = true;

    private HighLightGuideView(Activity activity) {
        super(activity);
        mActivity = activity;
        mClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public static HighLightGuideView builder(Activity activity) {
        return new HighLightGuideView(activity);
    }

    /** Adds a tip image shown in the middle of the screen, without a highlight. */
    public HighLightGuideView addNoHighLightGuidView(int tipDrawable) {
        mTargets.add(null);
        mTips.add(ContextCompat.getDrawable(mActivity, tipDrawable));
        return this;
    }

    /** Highlights target and shows the tip image next to it. */
    public HighLightGuideView addHighLightGuidView(View target, int tipDrawable) {
        mTargets.add(target);
        mTips.add(ContextCompat.getDrawable(mActivity, tipDrawable));
        return this;
    }

    public HighLightGuideView setHighLightStyle(int style) {
        mStyle = style;
        return this;
    }

    public HighLightGuideView setTouchOutsideDismiss(boolean dismiss) {
        mTouchOutsideDismiss = dismiss;
        return this;
    }

    public void show() {
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        if (getParent() == null) {
            decor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    /** The target's bounds in this view's coordinates, grown a little; null if it has no target. */
    private RectF holeOf(View target) {
        if (target == null || target.getWidth() == 0) return null;
        int[] t = new int[2], me = new int[2];
        target.getLocationInWindow(t);
        getLocationInWindow(me);
        float pad = 6 * getResources().getDisplayMetrics().density;
        RectF r = new RectF(t[0] - me[0], t[1] - me[1], t[0] - me[0] + target.getWidth(), t[1] - me[1] + target.getHeight());
        r.inset(-pad, -pad);
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(MASK_COLOR);
        for (int i = 0; i < mTargets.size(); i++) {
            RectF hole = holeOf(mTargets.get(i));
            if (hole != null) {
                if (mStyle == STYLE_RECT) {
                    canvas.drawRoundRect(hole, 8, 8, mClear);
                } else {
                    float radius = Math.max(hole.width(), hole.height()) / 2;
                    canvas.drawCircle(hole.centerX(), hole.centerY(), radius, mClear);
                    hole.set(hole.centerX() - radius, hole.centerY() - radius, hole.centerX() + radius, hole.centerY() + radius);
                }
            }
            Drawable tip = mTips.get(i);
            if (tip == null) continue;
            int tw = tip.getIntrinsicWidth() > 0 ? tip.getIntrinsicWidth() : getWidth() / 2;
            int th = tip.getIntrinsicHeight() > 0 ? tip.getIntrinsicHeight() : tw;
            float left, top;
            if (hole == null) {
                left = (getWidth() - tw) / 2f;
                top = (getHeight() - th) / 2f;
            } else {
                left = Math.max(0, Math.min(hole.centerX() - tw / 2f, getWidth() - tw));
                top = hole.centerY() < getHeight() / 2f ? hole.bottom : hole.top - th;
            }
            tip.setBounds((int) left, (int) top, (int) left + tw, (int) top + th);
            tip.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            boolean hasHole = false, inHole = false;
            for (View target : mTargets) {
                RectF hole = holeOf(target);
                if (hole == null) continue;
                hasHole = true;
                inHole |= hole.contains(event.getX(), event.getY());
            }
            if (mTouchOutsideDismiss || !hasHole || inHole) dismiss();
        }
        return true; // the overlay swallows touches while shown
    }
}
