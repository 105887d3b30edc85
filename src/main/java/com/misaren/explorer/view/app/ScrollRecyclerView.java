/*
 * Reports each scroll of the list to one optional listener as at most one of four events: reached
 * the top, reached the bottom, moved up, or moved down.
 */
package com.misaren.explorer.view.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ScrollRecyclerView extends RecyclerView {
    private OnScrollListener mListener;

    public ScrollRecyclerView(Context context) {
        this(context, null);
    }

    public ScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public OnScrollListener getmListener() {
        return mListener;
    }

    public void setmListener(OnScrollListener mListener) {
        this.mListener = mListener;
    }

    /**
     * The checks run in order, so an edge wins over direction. A list too short to scroll either
     * way reports top, and a scroll that lands on the last row reports bottom rather than down. A
     * zero dy away from both edges reports nothing.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

        if (!canScrollVertically(-1)) {
            if (null != mListener)
                mListener.onScrolledToTop();
        } else if (!canScrollVertically(1)) {
            if (null != mListener)
                mListener.onScrolledToBottom();
        } else if (dy < 0) {
            if (null != mListener)
                mListener.onScrolledUp();
        } else if (dy > 0) {
            if (null != mListener)
                mListener.onScrolledDown();
        }
    }

    public interface OnScrollListener {
        public void onScrolledUp();

        public void onScrolledDown();

        public void onScrolledToTop();

        public void onScrolledToBottom();
    }
}
