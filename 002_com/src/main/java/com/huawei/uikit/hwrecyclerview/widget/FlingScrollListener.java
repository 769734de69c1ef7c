/*
 * Records each scroll delta and the scroll state. When a settling fling comes to rest (state 2 to
 * 0), it passes the last deltas to startOverFling. That step is skipped while scrollAnimator runs,
 * when over-scroll is off on an axis the layout scrolls, when there is no OverScroller, or when
 * skipOverFling is set. It also keeps scrollOffsetY as the running sum of vertical deltas and
 * resets it to 0 at the top.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.util.Log;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class FlingScrollListener extends RecyclerView.OnScrollListener {
    final HwRecyclerView recyclerView;

    FlingScrollListener(HwRecyclerView hwRecyclerView) {
        this.recyclerView = hwRecyclerView;
    }

    /**
     * 0 and 2 are RecyclerView's SCROLL_STATE_IDLE and SCROLL_STATE_SETTLING.
     */
    private int scrollState = 0;

    /**
     * Only the most recent onScrolled deltas are kept; these are what the over-fling starts from.
     */
    private int dx = 0;

    private int dy = 0;

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        // Clears any drift in the accumulated offset whenever the list cannot scroll further up.
        if (!this.recyclerView.canScrollVertically(-1)) {
            this.recyclerView.scrollOffsetY = 0;
        }
        int lastState = scrollState;
        scrollState = newState;
        // Only react when a fling (settling) has just come to rest.
        if (lastState != 2 || newState != 0) {
            return;
        }
        if ((this.recyclerView.scrollAnimator != null) && (this.recyclerView.scrollAnimator.isRunning())) {
            return;
        }
        RecyclerView.LayoutManager scrollLayoutManager = this.recyclerView.getLayoutManager();
        if (scrollLayoutManager == null) {
            Log.e("HwRecyclerView", "onScrollStateChanged: call getLayoutManager failed");
            return;
        }
        // A layout that scrolls on both axes needs over-scroll enabled on both.
        if (scrollLayoutManager.canScrollVertically()) {
            if (!this.recyclerView.isVerticalOverScrollEnabled()) {
                return;
            }
        }
        if (scrollLayoutManager.canScrollHorizontally()) {
            if (!this.recyclerView.isHorizontalOverScrollEnabled()) {
                return;
            }
        }

        OverScroller overScroller = this.recyclerView.getOverScroller();
        if (overScroller == null) {
            return;
        }

        if (!this.recyclerView.skipOverFling) {
            this.recyclerView.startOverFling(overScroller, this.dx, this.dy, 0L);
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
        // Summed before handleScrolled so that it sees the updated offset.
        this.recyclerView.scrollOffsetY = this.recyclerView.scrollOffsetY + dy;
        this.recyclerView.handleScrolled();
    }
}
