/*
 * RecyclerView that shows fixed header views before and footer views after the items of a normal
 * adapter. The two view lists are owned here and handed by reference to the inner wrapping
 * adapter, so both read the same counts. setAdapter wraps only when a header or footer already
 * exists. Otherwise the first later addHeaderView or addFooterView call wraps the stored adapter.
 * In the wrapper, positions run headers first, then the wrapped items, then footers, and the
 * wrapped adapter's change events are forwarded shifted by the header count.
 */
package com.misaren.explorer.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class XRecyclerView extends RecyclerView {

    private ArrayList<View> mHeadView = new ArrayList<>();
    private ArrayList<View> mFootView = new ArrayList<>();
    /**
     * Holds whatever was last passed to super.setAdapter: the raw adapter, the wrapper, or null
     * before any adapter is set.
     */
    private Adapter mAdapter;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        mHeadView.add(view);
        // The wrapper keeps these same lists, so views added after wrapping are counted without
        // rewrapping and only announced. The instanceof check stops wrappers from nesting. Before
        // any adapter is set, the view is only recorded.
        if (mAdapter != null && !(mAdapter instanceof HeaderViewRecyclerAdapter)) {
            mAdapter = new HeaderViewRecyclerAdapter(mHeadView, mFootView, mAdapter);
            super.setAdapter(mAdapter);
        } else if (mAdapter != null) {
            // Headers fill positions 0 to size-1, so the new one is last among them; adding a
            // third header announces position 2.
            mAdapter.notifyItemInserted(mHeadView.size() - 1);
        }
    }

    public void addFooterView(View view) {
        mFootView.add(view);
        if (mAdapter != null && !(mAdapter instanceof HeaderViewRecyclerAdapter)) {
            mAdapter = new HeaderViewRecyclerAdapter(mHeadView, mFootView, mAdapter);
            super.setAdapter(mAdapter);
        } else if (mAdapter != null) {
            // The footer is already in the list, so the total count includes it; with 2 headers, 5
            // items and 1 footer the count is 8 and position 7 is announced.
            mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Even a null adapter is wrapped here when extra views exist, and the wrapper then shows
        // only headers and footers.
        if (mHeadView.size() > 0 || mFootView.size() > 0) {
            mAdapter = new HeaderViewRecyclerAdapter(mHeadView, mFootView, adapter);
        } else {
            mAdapter = adapter;
        }
        super.setAdapter(mAdapter);
    }

    // Wraps an adapter and places the header views before and the footer views after its items.
    class HeaderViewRecyclerAdapter extends Adapter {
        private ArrayList<View> mHeadView;
        private ArrayList<View> mFootView;

        /**
         * Header i has view type HEADER + i and footer i FOOTER + i, so the wrapped adapter must not
         * use view types from HEADER up.
         */
        private final int HEADER = 0X10000000;
        private final int FOOTER = 0X20000000;

        private Adapter mAdapter;

        /**
         * Null lists become empty ones; non-null lists are stored as given, which is how views
         * added to the outer view later become visible here.
         */
        public HeaderViewRecyclerAdapter(ArrayList<View> mHeadView, ArrayList<View> mFootView, Adapter adapter) {
            this.mAdapter = adapter;
            if (mHeadView == null) {
                this.mHeadView = new ArrayList<>();
            } else {
                this.mHeadView = mHeadView;
            }

            if (mFootView == null) {
                this.mFootView = new ArrayList<>();
            } else {
                this.mFootView = mFootView;
            }
            // Changes of the wrapped adapter are passed on, shifted past the headers.
            if (adapter != null) {
                adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onItemRangeChanged(int positionStart, int itemCount) {
                        notifyItemRangeChanged(positionStart + getHeadCount(), itemCount);
                    }

                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount) {
                        notifyItemRangeInserted(positionStart + getHeadCount(), itemCount);
                    }

                    @Override
                    public void onItemRangeRemoved(int positionStart, int itemCount) {
                        notifyItemRangeRemoved(positionStart + getHeadCount(), itemCount);
                    }

                    @Override
                    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                        // A move is announced as a full change rather than a shifted move.
                        notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Footers are tested first because FOOTER is above HEADER, so a footer type would also
            // pass the header test; type FOOTER + 1 maps to footer index 1.
            if (viewType >= FOOTER) {
                return new FootViewHolder(mFootView.get(viewType - FOOTER));
            } else if (viewType >= HEADER) {
                return new HeadViewHolder(mHeadView.get(viewType - HEADER));
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            int headCount = getHeadCount();

            if (position < headCount) {
                // Position 1 among two headers gives type HEADER + 1, which onCreateViewHolder
                // turns back into header index 1.
                return HEADER + position;
            }

            position -= headCount;
            if (mAdapter == null || position >= mAdapter.getItemCount()) {
                // With 2 headers and 5 items, position 8 becomes 6 after the shift, and 6 - 5
                // gives FOOTER + 1.
                return FOOTER + position - (mAdapter == null ? 0 : mAdapter.getItemCount());
            } else {
                return mAdapter.getItemViewType(position);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int headCount = getHeadCount();

            // Header and footer holders are not bound; their views are shown exactly as they were
            // added.
            if (position < headCount) {
                return;
            }

            position -= headCount;
            if (mAdapter == null || position >= mAdapter.getItemCount()) {
                return;
            } else {
                mAdapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            // The total is headers plus footers, plus the wrapped items when an adapter exists.
            return mAdapter != null ? getHeadCount() + getFootCount() + mAdapter.getItemCount() : getHeadCount() + getFootCount();
        }

        private int getFootCount() {
            return mFootView.size();
        }

        /**
         * Public because the observer in the constructor needs the current header count to shift
         * forwarded positions.
         */
        public int getHeadCount() {
            return mHeadView.size();
        }


        /**
         * The holder only wraps the supplied view; onBindViewHolder tells header rows apart by
         * position, not by holder class.
         */
        class HeadViewHolder extends ViewHolder {
            public HeadViewHolder(View itemView) {
                super(itemView);
            }
        }

        class FootViewHolder extends ViewHolder {
            public FootViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
