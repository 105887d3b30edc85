package com.misaren.explorer.listener;

/**
 * T is the item type, handed back as viewType with the position.
 */
public interface OnItemClickListener<T> {
    /**
     * 点击回调
     *
     * @param viewType Item类型
     * @param position Item位置
     */
    void onClick(T viewType, int position);
}
