/*
 * Builds a settings row in code from standard android attributes read once in the constructor. The
 * row holds an optional left icon, a left label that takes the free width and a right-hand text.
 * At the end sits either an image or a Switch: both are always created and the checkable flag sets
 * one of them GONE. The getters hand out the inner views so callers can change them later.
 * ArrowDrawable supplies the end image when the layout gives none.
 */
package com.misaren.explorer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * A settings row: [left icon] left text ........ right text [right icon | switch].
 * Configured from standard android attributes in the layout (no custom attrs):
 * android:text = left text, android:icon = left icon, android:hint = initial right text,
 * android:drawableRight = right icon (default: a grey arrow), android:checkable="true" = a switch
 * instead of the right icon (tapping the row toggles it).
 */
public class LSettingItem extends LinearLayout {
    private final TextView mTvLeftText;
    private final TextView mTvRightText;
    private final ImageView mIvRightIcon;
    private final Switch mRightIconSwitch;

    public LSettingItem(Context context) {
        this(context, null);
    }

    public LSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float d = getResources().getDisplayMetrics().density;
        int pad = (int) (16 * d);
        // The default 16dp side padding applies only when the layout set neither side, so padding
        // from XML wins.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) setPadding(pad, 0, pad, 0);
        setMinimumHeight((int) (50 * d));

        // obtainStyledAttributes needs the ids in ascending order.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.icon,
                android.R.attr.text, android.R.attr.hint, android.R.attr.drawableRight, android.R.attr.checkable});
        // Indexes follow the order of the attribute array above: 0 icon, 1 text, 2 hint, 3
        // drawableRight, 4 checkable.
        Drawable leftIcon = a.getDrawable(0);
        CharSequence left = a.getText(1);
        CharSequence right = a.getText(2);
        Drawable rightIcon = a.getDrawable(3);
        boolean checkable = a.getBoolean(4, false);
        a.recycle();

        if (leftIcon != null) {
            ImageView iv = new ImageView(context);
            iv.setImageDrawable(leftIcon);
            LayoutParams lp = new LayoutParams((int) (22 * d), (int) (22 * d));
            lp.rightMargin = (int) (12 * d);
            addView(iv, lp);
        }
        mTvLeftText = new TextView(context);
        // setTextSize(float) takes sp, so the 15 here and the 13 below scale with the user's font
        // size setting.
        mTvLeftText.setTextSize(15);
        mTvLeftText.setTextColor(0xFF333333);
        mTvLeftText.setText(left);
        // Width 0 with weight 1 gives the left text all the leftover width, which pushes the right
        // text and the end view to the row's end.
        addView(mTvLeftText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mTvRightText = new TextView(context);
        mTvRightText.setTextSize(13);
        mTvRightText.setTextColor(0xFF999999);
        mTvRightText.setGravity(Gravity.END);
        mTvRightText.setSingleLine(true);
        // A long right text stays on one line and loses its middle, so both its start and its end
        // stay visible.
        mTvRightText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        mTvRightText.setText(right);
        LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.rightMargin = (int) (6 * d);
        addView(mTvRightText, rlp);

        mIvRightIcon = new ImageView(context);
        mIvRightIcon.setImageDrawable(rightIcon != null ? rightIcon : new ArrowDrawable(d));
        addView(mIvRightIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mRightIconSwitch = new Switch(context);
        addView(mRightIconSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // With checkable, tapping anywhere on the row toggles the switch. A later
        // setOnClickListener call replaces this toggle, because a View keeps only one click
        // listener.
        if (checkable) {
            mIvRightIcon.setVisibility(GONE);
            super.setOnClickListener(v -> mRightIconSwitch.toggle());
        } else {
            mRightIconSwitch.setVisibility(GONE);
        }
    }

    public void setLeftText(String text) {
        mTvLeftText.setText(text);
    }

    public void setRightText(String text) {
        mTvRightText.setText(text);
    }

    public TextView getmTvRightText() {
        return mTvRightText;
    }

    public ImageView getmIvRightIcon() {
        return mIvRightIcon;
    }

    /**
     * Returned as CompoundButton, so callers can use setChecked and setOnCheckedChangeListener
     * without depending on Switch.
     */
    public CompoundButton getmRightIconSwitch() {
        return mRightIconSwitch;
    }

    /** A small grey "›" arrow. */
    private static class ArrowDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;

        ArrowDrawable(float density) {
            // The drawable is 14dp square. The chevron runs from 35% to 65% of it across and from
            // 20% to 80% down. At density 2 (size 28) it goes from (9.8, 5.6) to (18.2, 14) and
            // back to (9.8, 22.4).
            size = (int) (14 * density);
            paint.setColor(0xFFBBBBBB);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5f * density);
        }

        @Override
        public void draw(Canvas canvas) {
            Path p = new Path();
            p.moveTo(size * 0.35f, size * 0.2f);
            p.lineTo(size * 0.65f, size * 0.5f);
            p.lineTo(size * 0.35f, size * 0.8f);
            canvas.drawPath(p, paint);
        }

        /**
         * The intrinsic size lets the WRAP_CONTENT ImageView measure to 14dp.
         */
        @Override public int getIntrinsicWidth() { return size; }
        @Override public int getIntrinsicHeight() { return size; }
        @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); }
        @Override public void setColorFilter(ColorFilter cf) { paint.setColorFilter(cf); }
        /**
         * Reported as translucent because only the stroke is painted and the rest stays
         * transparent.
         */
        @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    }
}
