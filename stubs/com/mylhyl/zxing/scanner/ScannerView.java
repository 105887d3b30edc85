/* Stand-in for mylhyl's zxing scanner library (com.mylhyl.zxing.scanner.ScannerView). A device stand-in: there is no
 * camera here, so the view shows a dark "preview" with the scan frame, corners, laser image and tip text drawn from
 * ScannerOptions, and toggleLight has no torch to switch. A driver delivers a code as the camera would by calling
 * decode(text) on the main thread: it builds com.google.zxing.Result(text, null, null, BarcodeFormat.QR_CODE) and its
 * ParsedResult (ResultParser.parseResult) and calls OnScannerCompletionListener.onScannerCompletion(result, parsed, null).
 * As with a camera scanner, codes are taken only while resumed (onResume .. onPause), and after one is delivered
 * scanning waits until restartPreviewAfterDelay(ms) has elapsed. */
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

public class ScannerView extends FrameLayout {
    private ScannerOptions options = new ScannerOptions.Builder().build();
    private OnScannerCompletionListener listener;
    private boolean resumed;
    private boolean waiting;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFF000000);
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    public void setScannerOptions(ScannerOptions options) {
        this.options = options;
        invalidate();
    }

    /** No camera, so no torch to switch. */
    public void toggleLight(boolean on) {
    }

    public void onResume() {
        resumed = true;
        waiting = false;
    }

    public void onPause() {
        resumed = false;
    }

    public void restartPreviewAfterDelay(long delayMs) {
        postDelayed(() -> waiting = false, delayMs);
    }

    /** Delivers a decoded code as the camera would; returns false (nothing delivered) when not scanning. */
    public boolean decode(String text) {
        if (!resumed || waiting || listener == null) return false;
        waiting = true;
        Result result = new Result(text, null, null, BarcodeFormat.QR_CODE);
        ParsedResult parsed = ResultParser.parseResult(result);
        listener.onScannerCompletion(result, parsed, null);
        return true;
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ScannerOptions o = options;
        int w = getWidth(), h = getHeight();
        RectF frame;
        if (o.scanFullScreen) {
            frame = new RectF(0, 0, w, h);
        } else {
            float fw = Math.min(dp(o.frameWidth), w), fh = Math.min(dp(o.frameHeight), h);
            frame = new RectF((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        }
        // dim outside the frame
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, w, frame.top, paint);
        canvas.drawRect(0, frame.bottom, w, h, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);
        // laser: the grid image over the upper half of the frame, or a plain line across its middle
        if (o.laserStyle == ScannerOptions.LaserStyle.RES_GRID && o.laserResId != 0) {
            Drawable grid = getContext().getResources().getDrawable(o.laserResId, getContext().getTheme());
            grid.setBounds((int) frame.left, (int) frame.top, (int) frame.right, (int) frame.centerY());
            grid.draw(canvas);
        } else {
            paint.setColor(o.laserLineColor);
            float lh = dp(o.laserLineHeight) / 2;
            canvas.drawRect(frame.left, frame.centerY() - lh, frame.right, frame.centerY() + lh, paint);
        }
        if (!o.frameHide) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(o.frameStrokeColor);
            paint.setStrokeWidth(dp(o.frameStrokeWidth));
            canvas.drawRect(frame, paint);
        }
        if (!o.frameCornerHide) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(o.frameCornerColor);
            float cw = dp(o.frameCornerWidth), cl = dp(o.frameCornerLength);
            RectF c = o.frameCornerInside ? frame : new RectF(frame.left - cw, frame.top - cw, frame.right + cw, frame.bottom + cw);
            canvas.drawRect(c.left, c.top, c.left + cl, c.top + cw, paint);
            canvas.drawRect(c.left, c.top, c.left + cw, c.top + cl, paint);
            canvas.drawRect(c.right - cl, c.top, c.right, c.top + cw, paint);
            canvas.drawRect(c.right - cw, c.top, c.right, c.top + cl, paint);
            canvas.drawRect(c.left, c.bottom - cw, c.left + cl, c.bottom, paint);
            canvas.drawRect(c.left, c.bottom - cl, c.left + cw, c.bottom, paint);
            canvas.drawRect(c.right - cl, c.bottom - cw, c.right, c.bottom, paint);
            canvas.drawRect(c.right - cw, c.bottom - cl, c.right, c.bottom, paint);
        }
        if (o.tipText != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(o.tipTextColor);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, o.tipTextSize, getResources().getDisplayMetrics()));
            paint.setTextAlign(Paint.Align.CENTER);
            float y = o.scanFullScreen ? h - dp(48) : frame.bottom + dp(24) - paint.ascent();
            canvas.drawText(o.tipText, w / 2f, y, paint);
        }
    }
}
