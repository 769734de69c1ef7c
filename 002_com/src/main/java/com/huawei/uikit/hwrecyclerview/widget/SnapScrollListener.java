/*
 * Feeds scroll events to HwLinearSnapHelper. The start of a drag clears its cached snap distances,
 * and every scroll records the direction and updates the snap state.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class SnapScrollListener extends RecyclerView.OnScrollListener {
    final HwLinearSnapHelper helper;

    SnapScrollListener(HwLinearSnapHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            helper.mSnapDistances = null;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The direction follows the sign of dx + dy, and a zero sum counts as -1.
        helper.mScrollDirection = dx + dy > 0 ? 1 : -1;
        helper.updateSnapState();
    }
}
