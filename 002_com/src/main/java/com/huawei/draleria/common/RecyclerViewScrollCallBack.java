package com.huawei.draleria.common;

/**
 * 滚动回调接口
 *
 */
public interface RecyclerViewScrollCallBack {
    /**
     * 滚动到底回调
     */
    void onScrollToBottom();

    /**
     * 滚动超过底层一个模块时
     * @param left 左边
     * @param top 顶
     * @param right 右边
     * @param bottom 底
     */
    void onScrollOver(int left, int top, int right, int bottom);
}
