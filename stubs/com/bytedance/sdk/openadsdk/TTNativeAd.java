/* Stand-in for the Pangle / TouTiao ad SDK (com.bytedance.sdk.openadsdk, not served): a plain placeholder ad (a view that says "ad"), no network. */
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A placeholder native ad. registerViewForInteraction makes taps on the click view call onAdClicked,
 * and calls onAdShow once, when the container is (or first gets) attached to a window.
 */
public class TTNativeAd {
    // Which ad a (possibly recycled) container was last registered for.
    private static final Map<View, TTNativeAd> REGISTERED = new WeakHashMap<>();

    private AdInteractionListener listener;
    private boolean shown;

    TTNativeAd() {
    }

    public String getTitle() {
        return "ad";
    }

    public String getDescription() {
        return "ad placeholder";
    }

    public void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener) {
        this.listener = listener;
        REGISTERED.put(container, this);
        if (clickView != null) clickView.setOnClickListener(this::click);
        if (container.isAttachedToWindow()) {
            show();
            return;
        }
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (REGISTERED.get(v) == TTNativeAd.this) show();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    void click(View view) {
        if (listener != null) listener.onAdClicked(view, this);
    }

    private void show() {
        if (shown || listener == null) return;
        shown = true;
        listener.onAdShow(this);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
