/* Stand-in for nukc's StateView library (com.github.nukc.stateview.StateView): an overlay laid over a target's
 * content that shows a loading spinner, an empty text ("暂无数据") or a retry text ("加载失败，点击重试", tap ->
 * OnRetryClickListener.onRetryClick()); showContent() hides it. Views are built in code.
 * inject(Activity[, hasActionBar]) lays it over android.R.id.content (hasActionBar leaves the top action-bar height
 * uncovered, so a toolbar stays usable). inject(View[, ...]) adds it to the view when that is a FrameLayout or
 * RelativeLayout; otherwise, if the view has a parent, the view is wrapped in a FrameLayout together with the overlay;
 * a parentless other ViewGroup just gets it as its last child. */
package com.github.nukc.stateview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class StateView extends FrameLayout {

    public interface OnRetryClickListener {
        void onRetryClick();
    }

    private final ProgressBar loadingView;
    private final TextView emptyView;
    private final TextView retryView;
    private OnRetryClickListener retryListener;

    public StateView(Context context) {
        this(context, null);
    }

    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        setBackgroundColor(a.getColor(0, Color.WHITE));
        a.recycle();
        setClickable(true); // the content underneath gets no touches while a state shows

        loadingView = new ProgressBar(context);
        emptyView = text(context, "暂无数据");
        retryView = text(context, "加载失败，点击重试");
        retryView.setOnClickListener(v -> {
            if (retryListener != null) retryListener.onRetryClick();
        });
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(emptyView);
        addView(retryView);
        setVisibility(GONE);
    }

    private static TextView text(Context context, String s) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(15);
        tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return tv;
    }

    public static StateView inject(Activity activity) {
        return inject(activity, false);
    }

    public static StateView inject(Activity activity, boolean hasActionBar) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        StateView stateView = new StateView(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (hasActionBar) {
            TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            lp.topMargin = a.getDimensionPixelSize(0, 0);
            a.recycle();
        }
        content.addView(stateView, lp);
        return stateView;
    }

    public static StateView inject(View view) {
        return inject(view, false);
    }

    /** hasActionBar has no effect for a view target: the view lies below any bar already. */
    public static StateView inject(View view, boolean hasActionBar) {
        StateView stateView = new StateView(view.getContext());
        ViewGroup.LayoutParams match = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (view instanceof FrameLayout || view instanceof RelativeLayout) {
            ((ViewGroup) view).addView(stateView, match);
        } else if (view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            int index = parent.indexOfChild(view);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            parent.removeViewAt(index);
            FrameLayout wrapper = new FrameLayout(view.getContext());
            wrapper.setId(View.generateViewId());
            wrapper.addView(view, match);
            wrapper.addView(stateView, match);
            parent.addView(wrapper, index, lp);
        } else if (view instanceof ViewGroup) {
            ((ViewGroup) view).addView(stateView, match);
        } else {
            throw new IllegalArgumentException("StateView needs a ViewGroup target or a target with a parent");
        }
        return stateView;
    }

    public void setOnRetryClickListener(OnRetryClickListener listener) {
        this.retryListener = listener;
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showRetry() {
        show(retryView);
    }

    public void showContent() {
        setVisibility(GONE);
    }

    private void show(View state) {
        loadingView.setVisibility(state == loadingView ? VISIBLE : GONE);
        emptyView.setVisibility(state == emptyView ? VISIBLE : GONE);
        retryView.setVisibility(state == retryView ? VISIBLE : GONE);
        setVisibility(VISIBLE);
        bringToFront();
    }
}
