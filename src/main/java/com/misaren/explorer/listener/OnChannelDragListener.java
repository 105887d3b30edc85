/*
 * Channel move callbacks plus a hook fired when a row's drag begins.
 */
package com.misaren.explorer.listener;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * @describe 频道拖拽接口
 */

public interface OnChannelDragListener extends OnChannelListener {

    void onStarDrag(BaseViewHolder baseViewHolder); // 开始拖拽
}
