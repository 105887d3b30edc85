/*
 * Lets a row slide left to show a menu by scrolling the whole layout horizontally. onLayout puts
 * the menu just past the right edge, and scrollX, from 0 to the menu width, says how much of it
 * shows. onInterceptTouchEvent and onTouchEvent share the down position, the starting scroll and
 * the drag flag, so either one can start a drag. Releases settle through setOpen, whose Scroller
 * computeScroll advances frame by frame.
 */
package com.misaren.explorer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Swipe-to-reveal row. The first child is the content (full width); the second child is the menu,
 * laid out to the right of the content and revealed by dragging left. A tap on the content while
 * open closes the row.
 */
public class SlideLayout extends FrameLayout {
    private final Scroller mScroller;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private int mStartScroll;
    private boolean mDragging;

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Without a second child the width is 0, so the row cannot open.
     */
    private int menuWidth() {
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left, h = bottom - top;
        if (getChildCount() > 0) getChildAt(0).layout(0, 0, w, h);
        if (getChildCount() > 1) getChildAt(1).layout(w, 0, w + menuWidth(), h);
        // If the menu got narrower, the scroll is clamped so no empty space shows past it.
        if (getScrollX() > menuWidth()) scrollTo(menuWidth(), 0);
    }

    public boolean isOpen() {
        return getScrollX() > 0;
    }

    public void setOpen(boolean open, boolean animate) {
        int target = open ? menuWidth() : 0;
        mScroller.abortAnimation();
        if (animate) {
            // Animates from the current scroll over 250ms; computeScroll moves the view each frame
            // until the Scroller finishes.
            mScroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 250);
            postInvalidateOnAnimation();
        } else {
            scrollTo(target, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    private boolean onContent(MotionEvent ev) {
        // x is in this view's frame, where the visible content ends at width minus scrollX.
        // Example: width 400 with the row open by 120 means taps below x 280 are on the content
        // and the rest are on the menu.
        return ev.getX() < getWidth() - getScrollX();
    }

    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        // A drag starts only when the horizontal move passes the touch slop and is larger than the
        // vertical one. The parent is then asked not to intercept, so an enclosing vertical list
        // does not take the gesture.
        if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    private void touchDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mStartScroll = getScrollX();
        mDragging = false;
    }

    /** The content's own press (and its click) is cancelled: the touch became a slide, or a tap that closes the menu. */
    private void cancelPress(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // The down is recorded here too, because when a child takes it, onTouchEvent never
            // sees it. Claiming the down only when the row is open and the touch is on the content
            // sends the tap to onTouchEvent, which closes the row instead of clicking the content.
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                mScroller.abortAnimation();
                return isOpen() && onContent(ev);
            case MotionEvent.ACTION_MOVE:
                // Once a drag starts, the gesture is taken from the children. Later moves reach
                // onTouchEvent with mDragging already set.
                return startDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                // Passing the down to FrameLayout keeps its press handling, and returning true
                // keeps later events coming here.
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && startDrag(ev)) {
                    cancelPress(ev);
                }
                if (mDragging) {
                    // Dragging left grows the scroll: starting from 0, a finger moved 80px left
                    // gives 80. The result is clamped to 0..menu width.
                    int x = mStartScroll - (int) (ev.getX() - mDownX);
                    scrollTo(Math.max(0, Math.min(x, menuWidth())), 0);
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Settles to the nearer side: with a 160px menu, a scroll of 81 opens the row
                    // and 80 closes it.
                    setOpen(getScrollX() > menuWidth() / 2, true);
                    return true;
                }
                // A tap that began with the row open closes it and cancels the press, so the
                // content's click does not fire.
                if (mStartScroll > 0 && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    cancelPress(ev);
                    setOpen(false, true);
                    return true;
                }
                return super.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }
}
