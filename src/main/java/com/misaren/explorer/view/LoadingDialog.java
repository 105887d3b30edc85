/*
 * Builds in code a dialog with a progress spinner beside one line of text. setTitle is routed into
 * that text instead of a window title.
 */
package com.misaren.explorer.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A modal progress dialog: a spinner and a line of text (setTitle). */
public class LoadingDialog extends Dialog {
    private final TextView mTvTitle;

    public LoadingDialog(Context context) {
        super(context);
        // The title feature must be removed before setContentView is called; otherwise a title bar
        // would sit above the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float d = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * d);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        // The right padding is twice the others, leaving extra room after the text.
        root.setPadding(pad, pad, pad * 2, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * d);
        root.setBackground(bg);

        root.addView(new ProgressBar(context), new LinearLayout.LayoutParams((int) (36 * d), (int) (36 * d)));
        mTvTitle = new TextView(context);
        mTvTitle.setText("加载中...");
        mTvTitle.setTextColor(0xFF333333);
        mTvTitle.setTextSize(15);
        mTvTitle.setPadding(pad, 0, 0, 0);
        root.addView(mTvTitle);

        setContentView(root);
        // A transparent window background lets only the rounded white root show, so its corners
        // are visible.
        if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside do not close the dialog. The back key still cancels it, as a Dialog is
        // cancelable by default.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
    }
}
