/*
 * Custom view that draws three concentric rings and a cross in translucent white, plus a
 * sweep-gradient beam while it animates. start() creates an endless linear ValueAnimator whose
 * updates store the angle and invalidate the view. onDraw reads that angle to rotate the beam's
 * shader. onSizeChanged rebuilds the gradient around the new centre, and detaching from the window
 * stops the animation.
 */
package com.misaren.explorer.cleaner.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The scan screen's radar (id radar in activity_scrolling): rings and a sweeping beam in white,
 * drawn over the coloured background. start() sets the beam turning, stop() halts it.
 */
public class RadarView extends View {
    /**
     * One full 360-degree turn lasts this many milliseconds, and the linear interpolator keeps the
     * speed constant.
     */
    private static final long TURN_MILLIS = 2000;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBeamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mBeamMatrix = new Matrix();
    /**
     * Built in onSizeChanged because its centre depends on the view size. It is null before the
     * first layout, so onDraw skips the beam until then.
     */
    private SweepGradient mBeam;
    /**
     * Rotation in degrees, 0 to 360. The animator's update listener writes it, and onDraw reads
     * it.
     */
    private float mAngle;
    private ValueAnimator mAnimator;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRingPaint.setStyle(Paint.Style.STROKE);
        // The ring stroke is 2 dp converted to pixels; at density 3 that is 6 px.
        mRingPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mRingPaint.setColor(Color.argb(120, 255, 255, 255));
        mBeamPaint.setStyle(Paint.Style.FILL);
    }

    public void start() {
        // Calling start() again while the beam is turning does nothing, so a second animator is
        // never stacked on the first.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(TURN_MILLIS);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // Once the animator is null, isRunning() returns false, so the beam is left out from
            // the next redraw on.
            mAnimator = null;
        }
    }

    private boolean isRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Colour stops run from transparent at 0, to faint at 0.75, to bright at 1 of the sweep.
        // The beam's brightest edge therefore sits at the rotation angle, with a fading tail
        // behind it.
        mBeam = new SweepGradient(w / 2f, h / 2f,
                new int[]{Color.TRANSPARENT, Color.argb(40, 255, 255, 255), Color.argb(160, 255, 255, 255)},
                new float[]{0f, 0.75f, 1f});
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops the animator from invalidating a view that is no longer on screen.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke width is kept as a margin so the outer ring is not clipped. For a 200x300
        // view with a 6 px stroke: cx 100, cy 150, radius 94, and rings at about 31, 63 and 94.
        float radius = Math.min(cx, cy) - mRingPaint.getStrokeWidth();
        // A view too small to hold a ring draws nothing at all.
        if (radius <= 0) {
            return;
        }
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3f, mRingPaint);
        }
        canvas.drawLine(cx - radius, cy, cx + radius, cy, mRingPaint);
        canvas.drawLine(cx, cy - radius, cx, cy + radius, mRingPaint);
        if (isRunning() && mBeam != null) {
            // The rotation is about the view centre, so the gradient built in onSizeChanged turns
            // in place.
            mBeamMatrix.setRotate(mAngle, cx, cy);
            mBeam.setLocalMatrix(mBeamMatrix);
            mBeamPaint.setShader(mBeam);
            canvas.drawCircle(cx, cy, radius, mBeamPaint);
        }
    }
}
