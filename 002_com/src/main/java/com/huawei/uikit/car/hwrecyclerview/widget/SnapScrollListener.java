/*
 * Forwards RecyclerView scroll events to its HwSnapHelper: each scroll step sets mScrollDirection,
 * and each state change goes to dispatchScrollState, which drives the snap listener.
 */
package com.huawei.uikit.car.hwrecyclerview.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class SnapScrollListener extends RecyclerView.OnScrollListener {
    final HwSnapHelper snapHelper;

    SnapScrollListener( HwSnapHelper snapHelper) {
        this.snapHelper = snapHelper;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // A zero-sum step counts as backward (-1).
        snapHelper.mScrollDirection = dx + dy > 0 ? 1 : -1;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        snapHelper.dispatchScrollState(newState);
    }
}
