/*
 * Tints tab titles as the attached ViewPager scrolls. setupWithViewPager moves mTrackListener to
 * the new pager, and each onPageScrolled blends the two tabs around the current offset between the
 * normal and selected colours of getTabTextColors. Side padding given to setTabPaddingLeftAndRight
 * is stored, put on existing tabs, and put on each tab added later through addTab.
 */
package com.misaren.explorer.view.colortrackview;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A TabLayout whose tab titles blend from the normal to the selected text colour as the pager
 * is dragged between two pages, with configurable left/right tab padding.
 */
public class ColorTrackTabLayout extends TabLayout {
    private static final int[] SELECTED = {android.R.attr.state_selected};
    private final ArgbEvaluator mEvaluator = new ArgbEvaluator();
    /**
     * -1 means no padding has been set, and applyPadding then leaves tabs alone.
     */
    private int mPaddingLeft = -1, mPaddingRight = -1;
    private ViewPager mViewPager;

    private final ViewPager.OnPageChangeListener mTrackListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            trackColors(position, offset);
        }
    };

    public ColorTrackTabLayout(Context context) {
        super(context);
    }

    public ColorTrackTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabPaddingLeftAndRight(int left, int right) {
        mPaddingLeft = left;
        mPaddingRight = right;
        for (int i = 0; i < getTabCount(); i++) applyPadding(getTabAt(i));
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        // Padding is applied after the super call, once the tab has its view.
        super.addTab(tab, position, setSelected);
        applyPadding(tab);
    }

    @Override
    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        // Detaching from the old pager first keeps the listener off a pager no longer in use and
        // stops it being added twice.
        if (mViewPager != null) mViewPager.removeOnPageChangeListener(mTrackListener);
        super.setupWithViewPager(viewPager);
        mViewPager = viewPager;
        if (viewPager != null) viewPager.addOnPageChangeListener(mTrackListener);
    }

    private void applyPadding(Tab tab) {
        if (tab == null || tab.view == null || mPaddingLeft < 0) return;
        View v = tab.view;
        // Relative padding: the left value is the start side, which is the right side in
        // right-to-left layouts.
        ViewCompat.setPaddingRelative(v, mPaddingLeft, v.getPaddingTop(), mPaddingRight, v.getPaddingBottom());
    }

    /** The title TextView shown inside a tab (the custom view's, if any). */
    private static TextView titleOf(Tab tab) {
        // Returns the first visible TextView among the tab view's direct children. When there is
        // none it returns null, and trackColors skips that tab.
        if (tab == null || tab.view == null) return null;
        ViewGroup group = tab.view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == VISIBLE) return (TextView) child;
        }
        return null;
    }

    private void trackColors(int position, float offset) {
        ColorStateList colors = getTabTextColors();
        if (colors == null) return;
        int normal = colors.getDefaultColor();
        // The selected colour falls back to the normal one when the list has no selected state;
        // the blend then changes nothing.
        int selected = colors.getColorForState(SELECTED, normal);
        for (int i = 0; i < getTabCount(); i++) {
            TextView title = titleOf(getTabAt(i));
            if (title == null) continue;
            // At rest the full ColorStateList is put back, so the selected state again decides
            // each title's colour.
            if (offset == 0f) {
                title.setTextColor(colors);
            } else if (i == position) {
                // position is the page on the left of the drag, and offset is how far it has moved
                // toward position + 1. At 0.25 the left tab is a quarter of the way from selected
                // to normal, and the next tab a quarter of the way from normal to selected.
                title.setTextColor((Integer) mEvaluator.evaluate(offset, selected, normal));
            } else if (i == position + 1) {
                title.setTextColor((Integer) mEvaluator.evaluate(offset, normal, selected));
            } else {
                // While the drag lasts, tabs away from the two pages in view are set to the normal
                // colour.
                title.setTextColor(normal);
            }
        }
    }
}
