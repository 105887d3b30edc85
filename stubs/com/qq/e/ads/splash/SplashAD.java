/* Stand-in for the GDT / Tencent ad SDK (com.qq.e, not served): a plain placeholder ad (a view that says "ad"), no network. */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Splash placeholder: fetchAndShowIn adds a view that says "ad", then calls onADLoaded, onADPresent,
 * onADExposure, onADTick each second from 5000 ms down, and onADDismissed. A tap on the view calls
 * onADClicked; a tap on the skip container dismisses at once. Each callback comes at most once.
 */
public class SplashAD {
    private static final long SHOW_MS = 5000;

    private final Activity activity;
    private final View skipContainer;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long msLeft = SHOW_MS;
    private boolean clicked;
    private boolean dismissed;

    public SplashAD(Activity activity, View skipContainer, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipContainer = skipContainer;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        TextView ad = new TextView(activity);
        ad.setText("ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(0xFF212121);
        ad.setBackgroundColor(0xFFFFB300);
        ad.setOnClickListener(v -> {
            if (!clicked && !dismissed) {
                clicked = true;
                listener.onADClicked();
            }
        });
        // The countdown stops when the screen goes away.
        ad.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacksAndMessages(null);
            }
        });
        if (skipContainer != null) skipContainer.setOnClickListener(v -> dismiss());
        container.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        handler.post(() -> {
            listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L);
            listener.onADPresent();
            listener.onADExposure();
            tick();
        });
    }

    private void tick() {
        if (dismissed) return;
        if (msLeft <= 0) {
            dismiss();
            return;
        }
        listener.onADTick(msLeft);
        msLeft -= 1000;
        handler.postDelayed(this::tick, 1000);
    }

    private void dismiss() {
        if (dismissed) return;
        dismissed = true;
        handler.removeCallbacksAndMessages(null);
        listener.onADDismissed();
    }
}
