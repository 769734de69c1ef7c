package com.huawei.hicar.common.view.scroll;

/**
 * Receives list scroll events: reaching the bottom, and the end of a scroll with old and new
 * heights.
 */
public interface RecyclerViewScrollCallBack {
    /**
     * 底部回调
     */
    void onScrollToBottom();

    /**
     * 滚动结束回调
     *
     * @param top 上
     * @param bottom 下
     * @param oldHeight 旧高度
     * @param newHeight 新高度
     */
    void onScrollOver(int top, int bottom, int oldHeight, int newHeight);
}
