/*
 * Draws a progress line with its percentage label riding at the end of the filled part. setMax and
 * setProgress keep progress within 0..max and redraw. onMeasure sizes the height to one line of
 * text. onDraw splits the width into a filled line, the label and a grey line.
 */
package com.misaren.explorer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A thin horizontal progress bar with the percentage drawn at the end of the reached part. */
public class NumberProgressBar extends View {
    private static final int REACHED_COLOR = 0xFF3498DB;
    private static final int UNREACHED_COLOR = 0xFFCCCCCC;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private int mMax = 100;
    private int mProgress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        // Values of zero or less are ignored, so mMax stays at least 1 and onDraw never divides by
        // zero. Progress is cut down to fit a new, smaller max.
        if (max > 0) mMax = max;
        if (mProgress > mMax) mProgress = mMax;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        // With max 100, -5 becomes 0 and 130 becomes 100.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is one line of text plus vertical padding; resolveSize lets an exact or smaller
        // parent size win.
        int h = (int) (mPaint.getFontSpacing() + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer percent, rounded down: progress 37 of max 200 gives 3700 / 200 = 18, shown as
        // 18%.
        String text = (mProgress * 100 / mMax) + "%";
        float textWidth = mPaint.measureText(text);
        float gap = 3 * mDensity;
        float left = getPaddingLeft();
        // The track leaves room for the label and a gap on each side. Example: a 300px view with
        // no padding, a 30px label and a 6px gap gives 258. At half progress the filled line ends
        // at 129, the label starts at 135, and the grey line runs from 171 to 300.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * gap;
        float reachedEnd = left + width * mProgress / mMax;
        float cy = getHeight() / 2f;
        mPaint.setStrokeWidth(2 * mDensity);

        if (reachedEnd > left) {
            mPaint.setColor(REACHED_COLOR);
            canvas.drawLine(left, cy, reachedEnd, cy, mPaint);
        }
        // At zero progress no filled line is drawn, and the label starts at the left edge without
        // a gap.
        float textX = reachedEnd + (reachedEnd > left ? gap : 0);
        mPaint.setColor(REACHED_COLOR);
        // Subtracting half of ascent plus descent centres the text vertically on cy.
        canvas.drawText(text, textX, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        float unreachedStart = textX + textWidth + gap;
        float right = getWidth() - getPaddingRight();
        // At 100% in the example above the label spans 264 to 294, so the grey line would start at
        // 300, the right edge, and none is drawn.
        if (unreachedStart < right) {
            mPaint.setColor(UNREACHED_COLOR);
            mPaint.setStrokeWidth(1 * mDensity);
            canvas.drawLine(unreachedStart, cy, right, cy, mPaint);
        }
    }
}
