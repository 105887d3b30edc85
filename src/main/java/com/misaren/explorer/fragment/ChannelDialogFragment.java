/*
 * Shows an editor for the channel tabs as a four-column grid: a title row, the selected channels,
 * a second title row, then the recommended channels, built from the two lists passed to
 * newInstance. The adapter and the ItemTouchHelper callback report drags back here; each move
 * reorders the flat list, tells the adapter, and, when a listener is set, reaches
 * OnChannelListener with positions turned into indexes of the two separate lists. Any dismissal
 * also runs the optional dismiss listener.
 */
package com.misaren.explorer.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.misaren.explorer.R;
import com.misaren.explorer.adapter.ChannelAdapter;
import com.misaren.explorer.data.Constants;
import com.misaren.explorer.data.bean.user.Channe;
import com.misaren.explorer.listener.ItemDragHelperCallBack;
import com.misaren.explorer.listener.OnChannelDragListener;
import com.misaren.explorer.listener.OnChannelListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 频道编辑弹框
 **/

public class ChannelDialogFragment extends DialogFragment implements OnChannelDragListener {
    /**
     * Channel rows reuse the adapter's view types as their state, and getSpanSize tests these two
     * values to tell channels from titles.
     */
    private static final int ITEM_STATE_SELECTED = ChannelAdapter.TYPE_MY;
    private static final int ITEM_STATE_UNSELECTED = ChannelAdapter.TYPE_REC;
    private static final int SPAN_SIZE = 4;

    private RecyclerView mRecyclerView;
    private ChannelAdapter mAdapter;
    /**
     * 全部数据
     */
    private List<Channe> mDatas = new ArrayList<>();
    /**
     * 拖拽帮助
     */
    private ItemTouchHelper mHelper;

    private ImageView mIconCollapse;

    /**
     * 点击事件
     */
    private OnChannelListener mOnChannelListener;

    public void setOnChannelListener(OnChannelListener onChannelListener) {
        mOnChannelListener = onChannelListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_NoTitleBar);
        }
        View view = inflater.inflate(R.layout.activity_channel, null);
        mIconCollapse = view.findViewById(R.id.icon_collapse);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mIconCollapse.setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup waits for onViewCreated because processLogic needs mRecyclerView, found in
        // onCreateView.
        processLogic();
    }

    /**
     * The lists are cast to Serializable, so callers must pass a list type that implements it,
     * such as ArrayList, or the cast throws ClassCastException.
     */
    public static ChannelDialogFragment newInstance(List<Channe> selected, List<Channe> unSelected) {
        ChannelDialogFragment fragment = new ChannelDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.DATA_SELECTED, (Serializable) selected);
        bundle.putSerializable(Constants.DATA_UNSELECTED, (Serializable) unSelected);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Changes each Channe object in place, so the caller's objects now carry the selected or
     * recommended type.
     */
    private void setDataType(List<Channe> channeList, int dataType) {
        for (int i = 0; i < channeList.size(); i++) {
            channeList.get(i).setItemType(dataType);
        }
    }

    /**
     * 处理逻辑
     */
    private void processLogic() {
        mDatas.add(new Channe(ChannelAdapter.TYPE_MY_TITLE, "我的频道", ""));
        Bundle bundle = getArguments();
        // Requires the arguments set by newInstance; a fragment built without them has a null
        // bundle here.
        List<Channe> selectedDatas = (List<Channe>) bundle.getSerializable(Constants.DATA_SELECTED);
        List<Channe> unSelectDatas = (List<Channe>) bundle.getSerializable(Constants.DATA_UNSELECTED);
        //标记数据 设置不同item type
        setDataType(selectedDatas, ITEM_STATE_SELECTED);
        setDataType(unSelectDatas, ITEM_STATE_UNSELECTED);

        mDatas.addAll(selectedDatas);
        // Sits right after the selected channels: with 5 selected it is position 6, and
        // recommended channels start at 7.
        mDatas.add(new Channe(ChannelAdapter.TYPE_REC_TITLE, "频道推荐", ""));
        mDatas.addAll(unSelectDatas);

        mAdapter = new ChannelAdapter(mDatas);
        //spanCount 平分pan
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), SPAN_SIZE);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        //确定每个item处于第几个span
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemViewType = mAdapter.getItemViewType(position);
                //频道标题 占用spancount区域 不能拖动
                if (itemViewType == ITEM_STATE_SELECTED || itemViewType == ITEM_STATE_UNSELECTED) {
                    return 1;
                } else {
                    return SPAN_SIZE;
                }
            }
        });
        //条目拖拽辅助类
        ItemDragHelperCallBack callBack = new ItemDragHelperCallBack(this);
        mHelper = new ItemTouchHelper(callBack);
        mAdapter.setOnChannelDragListener(this);
        mHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * 频道改变监听
     */
    private OnDismissListener mOnDismissListener;

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null)
            mOnDismissListener.onDismiss(dialog);
    }

    @Override
    public void onStarDrag(BaseViewHolder viewHolder) {
        mHelper.startDrag(viewHolder);
    }

    @Override
    public void onItemMove(int starPos, int endPos) {
        // Subtracting 1 drops the my-title row, so adapter position 3 is index 2 in the selected
        // list; the listener hears of the move before mDatas is reordered.
        if (mOnChannelListener != null) {
            mOnChannelListener.onItemMove(starPos - 1, endPos - 1);
        }
        onMove(starPos, endPos);
    }

    private void onMove(int starPos, int endPos) {
        // Remove then insert: moving 1 to 3 in [T, A, B, C, D] gives [T, B, C, A, D], and the
        // adapter is told of the same move.
        Channe starChannel = mDatas.get(starPos);
        mDatas.remove(starPos);
        mDatas.add(endPos, starChannel);
        mAdapter.notifyItemMoved(starPos, endPos);
    }

    @Override
    public void onMoveToMyChannel(int starPos, int endPos) {
        // Here mDatas is reordered before the listener call, so size is what getMyChannelSize
        // returns after the move; endPos - 1 drops the my-title row to index the selected list.
        onMove(starPos, endPos);
        if (mOnChannelListener != null) {
            int size = mAdapter.getMyChannelSize();
            mOnChannelListener.onMoveToMyChannel(starPos - 1 - size, endPos - 1);
        }
    }

    @Override
    public void onMoveToOtherChannel(int starPos, int endPos) {
        // Also reordered first; starPos - 1 indexes the selected list, and endPos - 2 - size steps
        // past both title rows and the size counted by getMyChannelSize to index the recommended
        // list.
        onMove(starPos, endPos);
        if (mOnChannelListener != null) {
            int size = mAdapter.getMyChannelSize();
            mOnChannelListener.onMoveToOtherChannel(starPos - 1, endPos - 2 - size);
        }
    }

}
