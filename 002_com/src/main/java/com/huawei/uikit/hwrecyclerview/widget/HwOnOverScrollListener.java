package com.huawei.uikit.hwrecyclerview.widget;

/**
 * Told when a HwRecyclerView is dragged past its first or last item.
 */
public interface HwOnOverScrollListener {
    /**
     * The drag went past the end of the list.
     */
    void onOverScrollStart();

    /**
     * The drag past the end moved.
     *
     * @param offset how far past the end, in pixels; negative past the last item
     */
    void onOverScrolled(float offset);

    /**
     * The drag past the end was let go.
     */
    void onOverScrollEnd();
}
