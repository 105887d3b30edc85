package com.misaren.explorer.listener;

/**
 * @describe 频道管理 接口
 */

public interface OnChannelListener {


    /**
     * 移动数据
     *
     * @param starPos
     * @param endPos
     */
    void onItemMove(int starPos, int endPos);

    /**
     * 移到到我的频道
     *
     * @param starPos
     * @param endPos
     */
    void onMoveToMyChannel(int starPos, int endPos);


    /**
     * 移到到其他频道
     *
     * @param starPos
     * @param endPos
     */
    void onMoveToOtherChannel(int starPos, int endPos);
}
