/* Stand-in for the Pangle / TouTiao ad SDK (com.bytedance.sdk.openadsdk, not served): a plain placeholder ad (a view that says "ad"), no network. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Splash placeholder. When its view is first attached to a window it calls onAdShow and starts a
 * 5 s countdown that ends in onAdTimeOver; a tap calls onAdClicked. Each callback comes at most once.
 */
public class TTSplashAd {
    private static final long SHOW_MS = 5000;
    // The placeholder opens nothing, so it reports no interaction type.
    private static final int INTERACTION_TYPE = 0;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInteractionListener listener;
    private boolean shown;
    private boolean clicked;
    private boolean over;

    TTSplashAd(Context context) {
        view = Placeholder.view(context);
        view.setOnClickListener(v -> {
            if (!clicked && !over && listener != null) {
                clicked = true;
                listener.onAdClicked(v, INTERACTION_TYPE);
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (shown) return;
                shown = true;
                if (listener != null) listener.onAdShow(v, INTERACTION_TYPE);
                handler.postDelayed(TTSplashAd.this::timeOver, SHOW_MS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    private void timeOver() {
        if (over) return;
        over = true;
        if (listener != null) listener.onAdTimeOver();
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
