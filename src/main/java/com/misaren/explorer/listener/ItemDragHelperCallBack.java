/*
 * Gates and forwards drag moves for a RecyclerView: getMovementFlags decides which rows can be
 * picked up, onMove checks each hover target and hands the two adapter positions to the listener.
 * ItemTouchHelper treats a true return from onMove as a completed swap, so the listener is
 * expected to reorder its data and notify the adapter during that call. With long-press and swipe
 * turned off here, a drag starts only when code calls ItemTouchHelper.startDrag.
 */
package com.misaren.explorer.listener;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.misaren.explorer.adapter.ChannelAdapter;

/**
 * Drag-to-reorder for the channel editor: only "my channel" items move, only over each other.
 * Drags are started by the adapter (long press), not by ItemTouchHelper; no swipe.
 */
public class ItemDragHelperCallBack extends ItemTouchHelper.Callback {
    /**
     * May be null; onMove then skips the call but still reports the move.
     */
    private final OnChannelDragListener mListener;

    public ItemDragHelperCallBack(OnChannelDragListener listener) {
        mListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Returning 0 grants no movement, so rows of any other type can't be picked up.
        if (viewHolder.getItemViewType() != ChannelAdapter.TYPE_MY) return 0;
        // All four directions, so an item can move sideways as well as up and down; the swipe
        // flags are 0.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Refusing a target of another view type keeps a dragged item from landing on a row of a
        // different kind.
        if (viewHolder.getItemViewType() != target.getItemViewType()) return false;
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Skip NO_POSITION (-1) from a holder whose position is not known, so the listener only
        // gets real indices.
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false;
        if (mListener != null) mListener.onItemMove(from, to);
        // True tells ItemTouchHelper the swap is done, so the drag carries on from the new slot.
        return true;
    }

    /**
     * Empty because no swipe flags are ever granted, so ItemTouchHelper has no swipe to report.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // False turns off ItemTouchHelper's own long-press start; a drag begins only through
        // startDrag.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // False keeps swiping off, matching the 0 swipe flags above.
        return false;
    }
}
