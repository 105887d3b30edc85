/* Stand-in for the BubbleSeekBar library (com.xw.repo.BubbleSeekBar): a SeekBar (range 0..android:max from the
 * layout) with optional section labels drawn under the track and the library's listener:
 * onProgressChanged on every change; getProgressOnActionUp when the finger lifts; getProgressOnFinally once a
 * change is complete (finger lifted, fromUser = true, or a change made from code / keys, fromUser as reported). */
package com.xw.repo;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * A plain SeekBar whose integer progress also goes out as progressFloat; unlike the library's own
 * view, it draws no bubble over the thumb while dragging. setCustomSectionTextArray adds bottom
 * padding only the first time it is called, and onDraw places each label under its mark.
 */
public class BubbleSeekBar extends SeekBar {

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public interface CustomSectionTextArray {
        /** Fills array with the label of each section mark 0..sectionCount and returns it. */
        SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array);
    }

    private OnProgressChangedListener listener;
    private SparseArray<String> sectionTexts;
    private boolean tracking;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener == null) return;
                listener.onProgressChanged(BubbleSeekBar.this, progress, progress, fromUser);
                if (!tracking) listener.getProgressOnFinally(BubbleSeekBar.this, progress, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                if (listener == null) return;
                int p = getProgress();
                listener.getProgressOnActionUp(BubbleSeekBar.this, p, p);
                listener.getProgressOnFinally(BubbleSeekBar.this, p, p, true);
            }
        });
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setCustomSectionTextArray(CustomSectionTextArray customizer) {
        boolean first = sectionTexts == null;
        sectionTexts = customizer.onCustomize(getMax(), new SparseArray<String>());
        if (first) {
            int room = (int) (textPaint.getFontSpacing() + textPaint.getTextSize() / 2);
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + room);
        }
        invalidate();
    }

    public void setThumbColor(int color) {
        setThumbTintList(ColorStateList.valueOf(color));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sectionTexts == null || getMax() <= 0) return;
        float left = getPaddingLeft(), width = getWidth() - getPaddingLeft() - getPaddingRight();
        float y = getHeight() - textPaint.descent() - textPaint.getTextSize() / 4;
        for (int i = 0; i <= getMax(); i++) {
            String text = sectionTexts.get(i);
            if (text != null) canvas.drawText(text, left + width * i / getMax(), y, textPaint);
        }
    }
}
