/*
 * Maps a list of groups, each with a header row, children and a footer row as the subclass reports
 * them, onto flat RecyclerView positions. Counting, locating and typing rows all read a cached
 * snapshot, mShown. It is built from the subclass on first use and dropped whenever
 * notifyDataSetChanged() reaches the observer registered in the constructor. Each notify method
 * compares the snapshot with the subclass's present answers. If only the expected part changed, it
 * updates that group's entry and sends a precise range event; otherwise it falls back to a full
 * refresh.
 */
package com.misaren.explorer.cleaner;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.misaren.explorer.cleaner.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A RecyclerView adapter over groups: each group shows an optional header row, its children and an
 * optional footer row. Subclasses describe the groups; the notify* methods translate group and
 * child changes into row changes.
 * <p>
 * The adapter remembers the row layout it last reported to the RecyclerView (header, child count,
 * footer per group), so a change such as collapsing a group can be reported after the data has
 * already changed. When a notification does not match the data, it falls back to a full refresh.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * These three values are the only view types; onCreateViewHolder passes them unchanged to the
     * layout getters.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_CHILD = 3;

    protected Context mContext;
    private OnHeaderClickListener mOnHeaderClickListener;
    private OnChildClickListener mOnChildClickListener;

    /** Per group {header 0/1, children, footer 0/1} as last reported; null means read the data again. */
    private List<int[]> mShown;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
        // notifyDataSetChanged() reaches this observer, so the snapshot is rebuilt from the data
        // on next use. Range events do not call onChanged(), which is why the notify methods
        // update mShown themselves.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mShown = null;
            }
        });
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        mOnChildClickListener = listener;
    }

    // ---- rows ----

    private int[] current(int group) {
        // A header, three children and no footer give {1, 3, 0}, which is four rows.
        return new int[]{hasHeader(group) ? 1 : 0, getChildrenCount(group), hasFooter(group) ? 1 : 0};
    }

    private static int rows(int[] group) {
        return group[0] + group[1] + group[2];
    }

    private List<int[]> shown() {
        // Built lazily, so the first query after a reset reads every group once.
        if (mShown == null) {
            List<int[]> list = new ArrayList<>();
            int count = getGroupCount();
            for (int g = 0; g < count; g++) {
                list.add(current(g));
            }
            mShown = list;
        }
        return mShown;
    }

    private int groupStart(int group) {
        List<int[]> shown = shown();
        int position = 0;
        // Sums the rows of earlier groups; with groups {1, 3, 0} and {1, 0, 1}, group 1 starts at
        // 4.
        for (int g = 0; g < group; g++) {
            position += rows(shown.get(g));
        }
        return position;
    }

    /** {group, row within the group} of an adapter position, or null if out of range. */
    private int[] locate(int position) {
        if (position < 0) {
            return null;
        }
        List<int[]> shown = shown();
        // Subtracts each group's rows until the position falls inside one: position 5 with the
        // groups above skips 4 rows and lands at row 1 of group 1.
        for (int g = 0; g < shown.size(); g++) {
            int n = rows(shown.get(g));
            if (position < n) {
                return new int[]{g, position};
            }
            position -= n;
        }
        return null;
    }

    private int typeOf(int group, int row) {
        int[] s = shown().get(group);
        // The header is row 0 and the footer is the last row when present, so row 1 of group {1,
        // 0, 1} is its footer.
        if (s[0] == 1 && row == 0) {
            return TYPE_HEADER;
        }
        if (s[2] == 1 && row == rows(s) - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_CHILD;
    }

    @Override
    public int getItemCount() {
        int total = 0;
        // Counted from the snapshot, not the data, so the count stays at what was last reported
        // until a notification changes it.
        for (int[] group : shown()) {
            total += rows(group);
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        if (at == null) {
            // Positions past the snapshot cannot be typed, so this throws instead of guessing.
            throw new IndexOutOfBoundsException("position " + position + ", count " + getItemCount());
        }
        return typeOf(at[0], at[1]);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        if (viewType == TYPE_HEADER) {
            layout = getHeaderLayout(viewType);
        } else if (viewType == TYPE_FOOTER) {
            layout = getFooterLayout(viewType);
        } else {
            layout = getChildLayout(viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        int[] at = locate(position);
        if (at == null) {
            return;
        }
        int group = at[0];
        int type = typeOf(group, at[1]);
        if (type == TYPE_HEADER) {
            // Positions are looked up at click time, since rows move when groups open and close.
            holder.itemView.setOnClickListener(v -> {
                // A holder no longer in the adapter reports NO_POSITION, which locate() rejects,
                // so the click is dropped.
                int[] now = locate(holder.getAdapterPosition());
                if (mOnHeaderClickListener != null && now != null) {
                    mOnHeaderClickListener.onHeaderClick(this, holder, now[0]);
                }
            });
            onBindHeaderViewHolder(holder, group);
        } else if (type == TYPE_FOOTER) {
            onBindFooterViewHolder(holder, group);
        } else {
            holder.itemView.setOnClickListener(v -> {
                int[] now = locate(holder.getAdapterPosition());
                if (mOnChildClickListener != null && now != null) {
                    mOnChildClickListener.onChildClick(this, holder, now[0], now[1] - shown().get(now[0])[0]);
                }
            });
            // The child index is the row within the group, minus 1 when the group has a header.
            onBindChildViewHolder(holder, group, at[1] - shown().get(group)[0]);
        }
    }

    // ---- notifications ----

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /** Removes every row from the list; the rows come back with the next notifyDataChanged(). */
    public void notifyDataRemoved() {
        // The count is read before mShown is swapped for an empty list, which keeps getItemCount()
        // at 0 until a full refresh drops it.
        int count = getItemCount();
        mShown = new ArrayList<>();
        if (count > 0) {
            notifyItemRangeRemoved(0, count);
        }
    }

    public void removeAll() {
        notifyDataRemoved();
    }

    public void notifyGroupChanged(int group) {
        // A group whose shape changed cannot be reported as changed rows, so the whole list is
        // refreshed.
        if (!known(group) || !Arrays.equals(mShown.get(group), current(group))) {
            notifyDataSetChanged();
            return;
        }
        int n = rows(mShown.get(group));
        if (n > 0) {
            notifyItemRangeChanged(groupStart(group), n);
        }
    }

    public void notifyGroupInserted(int group) {
        // A precise insert needs a snapshot and exactly one new group in the data; group may equal
        // the old size, which appends.
        if (mShown == null || group < 0 || group > mShown.size() || getGroupCount() != mShown.size() + 1) {
            notifyDataSetChanged();
            return;
        }
        int[] now = current(group);
        mShown.add(group, now);
        if (rows(now) > 0) {
            // groupStart() sums only earlier groups, so it can be called after the new entry is
            // added.
            notifyItemRangeInserted(groupStart(group), rows(now));
        }
    }

    public void notifyChildInserted(int group, int child) {
        if (!known(group)) {
            notifyDataSetChanged();
            return;
        }
        int[] was = mShown.get(group);
        int[] now = current(group);
        // Needs exactly one more child, the same header and footer, and an insert index from 0 up
        // to the old child count. With a header and 3 children at group start 4, child 3 becomes
        // position 8. An unchanged shape reports nothing.
        if (sameFrame(was, now) && now[1] == was[1] + 1 && child >= 0 && child <= was[1]) {
            mShown.set(group, now);
            notifyItemInserted(groupStart(group) + now[0] + child);
        } else if (!Arrays.equals(was, now)) {
            notifyDataSetChanged();
        }
    }

    /** The group's children appear (e.g. it was expanded). */
    public void notifyChildrenInserted(int group) {
        if (!known(group)) {
            notifyDataSetChanged();
            return;
        }
        int[] was = mShown.get(group);
        int[] now = current(group);
        // Only a group that showed no children, with its header and footer unchanged, is reported
        // as a range insert after its header.
        if (sameFrame(was, now) && was[1] == 0) {
            mShown.set(group, now);
            if (now[1] > 0) {
                notifyItemRangeInserted(groupStart(group) + now[0], now[1]);
            }
        } else if (!Arrays.equals(was, now)) {
            notifyDataSetChanged();
        }
    }

    /** The group's children disappear (e.g. it was collapsed). */
    public void notifyChildrenRemoved(int group) {
        if (!known(group)) {
            notifyDataSetChanged();
            return;
        }
        int[] was = mShown.get(group);
        int[] now = current(group);
        if (sameFrame(was, now) && now[1] == 0) {
            // The start comes from the old shape, and the removed count is the number of children
            // last reported.
            int start = groupStart(group) + was[0];
            mShown.set(group, now);
            if (was[1] > 0) {
                notifyItemRangeRemoved(start, was[1]);
            }
        } else if (!Arrays.equals(was, now)) {
            notifyDataSetChanged();
        }
    }

    public void notifyChildChanged(int group, int child) {
        if (!known(group) || !Arrays.equals(mShown.get(group), current(group))) {
            notifyDataSetChanged();
            return;
        }
        int[] now = mShown.get(group);
        // A child index outside the group is ignored.
        if (child >= 0 && child < now[1]) {
            notifyItemChanged(groupStart(group) + now[0] + child);
        }
    }

    private boolean known(int group) {
        // The snapshot must exist, the group must be in it, and the data must have the same number
        // of groups.
        return mShown != null && group >= 0 && group < mShown.size() && getGroupCount() == mShown.size();
    }

    private static boolean sameFrame(int[] was, int[] now) {
        // Compares only the header and footer flags; child counts may differ.
        return was[0] == now[0] && was[2] == now[2];
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }
}
