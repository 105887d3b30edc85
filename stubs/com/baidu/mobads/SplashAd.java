/* Stand-in for the Baidu Mobads ad SDK (com.baidu.mobads / com.baidu.mobad.feeds, not served): a plain placeholder ad, no network. */
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Splash placeholder, shown as soon as it is built: adds a view that says "ad" to the container,
 * calls onAdPresent, and onAdDismissed after 5 s. A tap calls onAdClick when canClick is set.
 * Each callback comes at most once.
 */
public class SplashAd {
    private static final long SHOW_MS = 5000;

    private final SplashAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean clicked;
    private boolean dismissed;

    public SplashAd(Context context, ViewGroup container, SplashAdListener listener, String placeId, boolean canClick) {
        this.listener = listener;
        TextView ad = new TextView(context);
        ad.setText("ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(0xFF212121);
        ad.setBackgroundColor(0xFFFFB300);
        if (canClick) {
            ad.setOnClickListener(v -> {
                if (!clicked && !dismissed) {
                    clicked = true;
                    listener.onAdClick();
                }
            });
        }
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
        container.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        handler.post(listener::onAdPresent);
        handler.postDelayed(this::dismiss, SHOW_MS);
    }

    private void dismiss() {
        if (dismissed) return;
        dismissed = true;
        listener.onAdDismissed();
    }
}
