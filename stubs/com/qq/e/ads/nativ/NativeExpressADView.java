/* Stand-in for the GDT / Tencent ad SDK (com.qq.e, not served): a plain placeholder ad (a view that says "ad"), no network. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The placeholder ad itself: a view that says "ad", sized by the request's ADSize.
 * render() answers onRenderSuccess, the first attach to a window onADExposure, each tap onADClicked.
 */
public class NativeExpressADView extends TextView {
    private final NativeExpressAD.NativeExpressADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean exposed;
    private boolean destroyed;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(16 * dp);
        setText("ad");
        setGravity(Gravity.CENTER);
        setTextColor(0xFF212121);
        setBackgroundColor(0xFFFFB300);
        setPadding(pad, pad, pad, pad);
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
