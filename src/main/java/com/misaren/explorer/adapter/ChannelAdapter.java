package com.misaren.explorer.adapter;

import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.misaren.explorer.R;
import com.misaren.explorer.data.bean.user.Channe;
import com.misaren.explorer.listener.OnChannelDragListener;

import java.util.List;

/**
 * The channel editor's grid: header "我的频道", my channels, header "频道推荐", recommended
 * channels. Tapping a channel moves it to the other section, long-pressing one of mine starts a
 * drag. The list is the caller's: the listener (ChannelDialogFragment) moves the data and notifies
 * the move; this adapter changes the item's type first, so getMyChannelSize() already counts it.
 */
public class ChannelAdapter extends BaseMultiItemQuickAdapter<Channe, BaseViewHolder> {
    public static final int TYPE_MY_TITLE = 1;
    public static final int TYPE_REC_TITLE = 2;
    public static final int TYPE_MY = 3;
    public static final int TYPE_REC = 4;

    private OnChannelDragListener mListener;

    public ChannelAdapter(List<Channe> data) {
        super(data);
        addItemType(TYPE_MY_TITLE, R.layout.item_channel_title);
        addItemType(TYPE_REC_TITLE, R.layout.item_channel_title);
        addItemType(TYPE_MY, R.layout.item_channel);
        addItemType(TYPE_REC, R.layout.item_channel_rec);
    }

    public void setOnChannelDragListener(OnChannelDragListener listener) {
        mListener = listener;
    }

    /** Number of items in "我的频道". */
    public int getMyChannelSize() {
        int size = 0;
        for (Channe channe : mData) {
            if (channe.getItemType() == TYPE_MY) size++;
        }
        return size;
    }

    @Override
    protected void convert(BaseViewHolder helper, Channe item) {
        switch (helper.getItemViewType()) {
            case TYPE_MY_TITLE:
            case TYPE_REC_TITLE:
                helper.setText(R.id.tv_title, item.Title);
                break;
            case TYPE_MY:
                helper.setText(R.id.tv_channel, item.Title);
                helper.itemView.setOnLongClickListener(v -> {
                    if (mListener != null) mListener.onStarDrag(helper);
                    return true;
                });
                helper.itemView.setOnClickListener(v -> move(helper, TYPE_MY));
                break;
            case TYPE_REC:
                helper.setText(R.id.tv_channel, item.Title);
                helper.itemView.setOnClickListener(v -> move(helper, TYPE_REC));
                break;
        }
    }

    /**
     * Moves the tapped item to the other section: the end of my channels, or the start of the
     * recommended ones (both are adapter position oldMySize + 1, after the item is taken out).
     */
    private void move(BaseViewHolder helper, int fromType) {
        int position = helper.getAdapterPosition();
        if (mListener == null || position == RecyclerView.NO_POSITION || position >= mData.size()) return;
        Channe channe = mData.get(position);
        if (channe.getItemType() != fromType) return;
        int end = getMyChannelSize() + 1;
        if (fromType == TYPE_REC) {
            channe.setItemType(TYPE_MY);
            mListener.onMoveToMyChannel(position, end);
        } else {
            channe.setItemType(TYPE_REC);
            mListener.onMoveToOtherChannel(position, end);
        }
        // The item now has the other section's layout.
        notifyItemChanged(end);
    }
}
