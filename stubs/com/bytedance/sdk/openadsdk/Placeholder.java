/* Stand-in for the Pangle / TouTiao ad SDK (com.bytedance.sdk.openadsdk, not served): a plain placeholder ad (a view that says "ad"), no network. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** The placeholder ad view: says "ad" on a solid colour. */
final class Placeholder {
    private Placeholder() {
    }

    static TextView view(Context context) {
        TextView view = new TextView(context);
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        view.setText("ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFF212121);
        view.setBackgroundColor(0xFFFFB300);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }
}
