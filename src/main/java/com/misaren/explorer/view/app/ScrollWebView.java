/*
 * Turns touches on a WebView into listener calls while the WebView still handles the events
 * itself. A drag is measured from its down point to its last move, and on release a vertical
 * travel of at least 10 px calls onScrollUp or onScrollDown. When a second finger lands,
 * quickTouch or slowTouch is called, depending on how soon after the last multi-finger touch this
 * gesture began.
 */
package com.misaren.explorer.view.app;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ScrollWebView extends WebView {
    private static final String TAG = "ScrollWebView";
    private static final int INVALID_POINTER = -1;


    /**
     * Id of the first finger of the current gesture; moves are measured for this finger only.
     */
    private int mActivePointerId = INVALID_POINTER;

    private float mInitialDownY;

    /**
     * Down time of the gesture in which more than one finger last landed; 0 until then.
     */
    private long mTouchTime = 0L;

    private OnScrollChangedListener mListener;

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // The first finger becomes the tracked pointer; its y is the baseline for diffY,
                // which starts again at 0 so a tap without moves fires nothing.
                mActivePointerId = ev.getPointerId(0);

                float y = getMotionEventY(ev, mActivePointerId);
                if (y == INVALID_POINTER) {
                    return super.onInterceptTouchEvent(ev);
                }
                mInitialDownY = y;
                diffY = 0;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int activePointerId = mActivePointerId;
                if (activePointerId == INVALID_POINTER) {
                    Log.e(TAG, "Got ACTION_MOVE event but don't have an active pointer id.");
                    return super.onTouchEvent(ev);
                }

                /**
                 * diffY > 0, 从上往下滑动
                 * diffY < 0, 从下往上滑动
                 */
                diffY = getMotionEventY(ev, activePointerId) - mInitialDownY;

                break;
            }

            // diffY keeps the value from the last move, so any travel between -10 and 10 fires
            // nothing. For example, down at y=300 with a last move at y=340 gives 40 and calls
            // onScrollUp.
            case MotionEvent.ACTION_UP: {
                /**
                 * diffY > 0, 从上往下滑动
                 * diffY < 0, 从下往上滑动
                 */
                if (null != mListener) {
                    if (diffY >= 10) {
                        mListener.onScrollUp();
                    } else if (diffY <= -10) {
                        mListener.onScrollDown();
                    }
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                if (ev.getPointerCount() >= 2) {
                    long downTime = ev.getDownTime();
                    // getDownTime is when the gesture's first finger went down, in ms. A stored
                    // 5000 and a new gesture from 6500 differ by 1500, so quickTouch is called. A
                    // third finger in the same gesture gives a difference of 0 and also calls
                    // quickTouch.
                    if (downTime - mTouchTime <= 2000) {
                        if (null != mListener)
                            mListener.quickTouch();
                    } else {
                        if (null != mListener)
                            mListener.slowTouch();
                    }

                    mTouchTime = downTime;
                }
                break;
            }

            default:
                break;
        }
        return super.onTouchEvent(ev);
    }


    /**
     * Returns -1 when the pointer is not in this event; otherwise returns its y in view
     * coordinates.
     */
    private float getMotionEventY(MotionEvent ev, int activePointerId) {
        final int index = ev.findPointerIndex(activePointerId);
        if (index < 0) {
            return INVALID_POINTER;
        }
        return ev.getY(index);
    }


    private float diffY;

    public void setListener(OnScrollChangedListener listener) {
        this.mListener = listener;
    }

    public interface OnScrollChangedListener {
        void onScrollUp();

        void onScrollDown();

        void quickTouch();

        void slowTouch();
    }
}
