/* Stand-in for the IOSMsgDialog of the LDialog library's custom dialogs (top.limuyang2.customldialog),
   kept at the import the app uses: an iOS-style message dialog (title, message, up to two buttons)
   built in code. A button click runs its listener and then dismisses the dialog. */
package com.misaren.explorer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import top.limuyang2.ldialog.base.BaseLDialog;

/**
 * Keeps the texts, listeners and colour from the fluent setters and turns them into views only
 * inside createContentView. Values set after that method has run do not change the views already
 * built.
 */
public class IOSMsgDialog extends BaseLDialog<IOSMsgDialog> {
    private static final int DEFAULT_BUTTON_COLOR = 0xFF007AFF;
    private static final int DIVIDER_COLOR = 0xFFDDDDDD;

    private CharSequence title;
    private CharSequence message;
    private CharSequence negativeText;
    private View.OnClickListener negativeListener;
    /**
     * Only the negative button's colour can be changed; the positive button always uses
     * DEFAULT_BUTTON_COLOR.
     */
    private int negativeColor = DEFAULT_BUTTON_COLOR;
    private CharSequence positiveText;
    private View.OnClickListener positiveListener;

    /**
     * Entry point: stores the FragmentManager in the base class field and passes 0.7 as the width
     * scale. The caller then chains the setters onto the returned dialog.
     */
    public static IOSMsgDialog init(FragmentManager fragmentManager) {
        IOSMsgDialog dialog = new IOSMsgDialog();
        dialog.fragmentManager = fragmentManager;
        dialog.setWidthScale(0.7f);
        return dialog;
    }

    public IOSMsgDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public IOSMsgDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public IOSMsgDialog setNegativeButton(CharSequence text, View.OnClickListener listener, int color) {
        negativeText = text;
        negativeListener = listener;
        negativeColor = color;
        return this;
    }

    /**
     * Resets the negative colour to DEFAULT_BUTTON_COLOR, even if an earlier call set another one.
     */
    public IOSMsgDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        return setNegativeButton(text, listener, DEFAULT_BUTTON_COLOR);
    }

    public IOSMsgDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    /**
     * Builds a vertical column on a white background with 12dp rounded corners: title, message,
     * then a button row. Each part is added only when it has content.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(context, 12));
        root.setBackground(bg);

        int pad = dp(context, 16);
        // Title and message are skipped when null or empty, so a dialog with neither shows only
        // its buttons.
        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = text(context, title, 17, Color.BLACK);
            tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
            tvTitle.setPadding(pad, pad, pad, 0);
            root.addView(tvTitle);
        }
        if (!TextUtils.isEmpty(message)) {
            TextView tvMessage = text(context, message, 14, Color.DKGRAY);
            tvMessage.setPadding(pad, dp(context, 8), pad, pad);
            root.addView(tvMessage);
        }

        // Buttons are tested against null, not emptiness, so an empty text still makes a button.
        // With no button text at all, neither the row nor the line above it is added.
        if (negativeText != null || positiveText != null) {
            root.addView(divider(context, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            if (negativeText != null) {
                buttons.addView(button(context, negativeText, negativeColor, negativeListener));
            }
            // The 1px vertical line goes between the buttons only when both exist.
            if (negativeText != null && positiveText != null) {
                buttons.addView(divider(context, 1, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            if (positiveText != null) {
                buttons.addView(button(context, positiveText, DEFAULT_BUTTON_COLOR, positiveListener));
            }
            // The row is 46dp high. Each button has width 0 and weight 1, so one button fills the
            // row and two split it evenly.
            root.addView(buttons, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 46)));
        }
        return root;
    }

    private TextView text(Context context, CharSequence s, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * A click runs the given listener, if any, and then always dismisses the dialog, allowing the
     * dismissal even after the host's state has been saved.
     */
    private TextView button(Context context, CharSequence s, int color, final View.OnClickListener listener) {
        TextView tv = text(context, s, 16, color);
        tv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismissAllowingStateLoss();
            }
        });
        return tv;
    }

    private View divider(Context context, int width, int height) {
        View v = new View(context);
        v.setBackgroundColor(DIVIDER_COLOR);
        v.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return v;
    }

    /**
     * Converts dp to pixels with the screen density and truncates: at density 2.75, 12dp gives 33
     * and 46dp gives 126 (126.5 cut down).
     */
    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
