package com.misaren.explorer.adapter.base;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.nukc.recycleradapter.ItemWrapper;
import com.github.nukc.recycleradapter.RecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter with a load-more footer. Rows are made by an inner nukc RecyclerAdapter over this
 * adapter's live list (holder chosen per position by getItemHolder, built with the listener);
 * this adapter adds one footer row after them while load-more is enabled.
 * Whenever the footer is bound in its idle state, onLoadMore() is called (posted), also when the
 * list is empty: that is how the first page is requested. The footer then waits until a page
 * arrives (refresh/addAll) or isLoadFailed() marks it failed; tapping a failed footer asks again.
 */
public abstract class WrapperAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_FAILED = 2;

    private final List<T> mData = new ArrayList<>();
    private final RecyclerAdapter<T> mInner;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mLoadMoreEnabled = true;
    private int mState = STATE_IDLE;

    public WrapperAdapter() {
        this(null);
    }

    /** The listener is handed to the holders' constructors. */
    public WrapperAdapter(Object listener) {
        mInner = new RecyclerAdapter<T>(mData, listener) {
            @Override
            public ItemWrapper getItemHolder(int position) {
                return WrapperAdapter.this.getItemHolder(position);
            }
        };
    }

    /** Layout and holder class for the data item at position. */
    public abstract ItemWrapper getItemHolder(int position);

    /** Asked for the next page when the footer shows. */
    public abstract void onLoadMore();

    // ---- data ----

    public T getItem(int position) {
        return mData.get(position);
    }

    /** The live list; callers that change it directly notify themselves. */
    public List<T> getDataList() {
        return mData;
    }

    /** Number of data items (footer excluded). */
    public int getCount() {
        return mData.size();
    }

    /** Replaces the items with a new first page. */
    public void refresh(List<T> list) {
        mData.clear();
        mData.addAll(list);
        mState = STATE_IDLE;
        notifyDataSetChanged();
    }

    /** Appends a page. */
    public void addAll(List<T> list) {
        mData.addAll(list);
        mState = STATE_IDLE;
        notifyDataSetChanged();
    }

    /** Inserts items (e.g. a pulled-down page at 0); the load-more state is left as it is. */
    public void addAll(int position, List<T> list) {
        mData.addAll(position, list);
        notifyDataSetChanged();
    }

    public void add(int position, T item) {
        mData.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    // ---- load more ----

    /** Shows or hides the footer; turned off when the last page has come. */
    public void setLoadMoreEnabled(boolean enabled) {
        if (mLoadMoreEnabled == enabled) return;
        mLoadMoreEnabled = enabled;
        if (enabled) {
            mState = STATE_IDLE;
            notifyItemInserted(mData.size());
        } else {
            notifyItemRemoved(mData.size());
        }
    }

    /** The last request failed: the footer says so and retries when tapped. */
    public void isLoadFailed() {
        mState = STATE_FAILED;
        if (mLoadMoreEnabled) notifyItemChanged(mData.size());
    }

    private void requestLoadMore(FooterHolder footer) {
        mState = STATE_LOADING;
        footer.show(mState);
        mHandler.post(this::onLoadMore);
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return mData.size() + (mLoadMoreEnabled ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < mData.size() ? mInner.getItemViewType(position) : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            FooterHolder footer = new FooterHolder(parent);
            footer.itemView.setOnClickListener(v -> {
                if (mState == STATE_FAILED) requestLoadMore(footer);
            });
            return footer;
        }
        return mInner.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            FooterHolder footer = (FooterHolder) holder;
            footer.show(mState);
            if (mState == STATE_IDLE) requestLoadMore(footer);
            return;
        }
        ((RecyclerView.Adapter) mInner).onBindViewHolder(holder, position);
    }

    /** The footer row: one line of text. */
    private static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(ViewGroup parent) {
            super(new TextView(parent.getContext()));
            TextView text = (TextView) itemView;
            int pad = (int) (16 * parent.getResources().getDisplayMetrics().density);
            text.setPadding(pad, pad, pad, pad);
            text.setGravity(Gravity.CENTER);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void show(int state) {
            ((TextView) itemView).setText(state == STATE_FAILED ? "加载失败，点击重试" : "正在加载…");
        }
    }
}
