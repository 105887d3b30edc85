/* Stand-in for the GDT / Tencent ad SDK (com.qq.e, not served): a plain placeholder ad (a view that says "ad"), no network. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The placeholder ad itself: a view that says "ad", sized by the request's ADSize, with the template's close mark "×".
 * render() answers onRenderSuccess, the first attach to a window onADExposure, each tap onADClicked, a tap on "×"
 * onADClosed.
 */
public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean exposed;
    private boolean destroyed;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(16 * dp);
        TextView text = new TextView(context);
        text.setText("ad");
        text.setGravity(Gravity.CENTER);
        text.setTextColor(0xFF212121);
        text.setPadding(pad, pad, pad, pad);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(0xFF212121);
        close.setPadding(pad / 2, 0, pad / 2, 0);
        close.setOnClickListener(v -> {
            if (!destroyed) listener.onADClosed(this);
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setBackgroundColor(0xFFFFB300);
        // FULL_WIDTH (-1) and AUTO_HEIGHT (-2) are MATCH_PARENT and WRAP_CONTENT; other sizes are dp.
        setLayoutParams(new ViewGroup.LayoutParams(px(size.width, dp), px(size.height, dp)));
        setOnClickListener(v -> {
            if (!destroyed) listener.onADClicked(this);
        });
    }

    private static int px(int value, float dp) {
        return value < 0 ? value : Math.round(value * dp);
    }

    public void render() {
        handler.post(() -> {
            if (!destroyed) listener.onRenderSuccess(this);
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!exposed && !destroyed) {
            exposed = true;
            listener.onADExposure(this);
        }
    }
}
