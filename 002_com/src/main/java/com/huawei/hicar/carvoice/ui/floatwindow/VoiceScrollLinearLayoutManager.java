/*
 * Lays out items like LinearLayoutManager, with two changes. A smooth scroll stops with the target
 * item's start edge flush against the list's start. An IndexOutOfBoundsException thrown during
 * layout is logged without its details and dropped, which abandons that layout pass.
 */
package com.huawei.hicar.carvoice.ui.floatwindow;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;

/**
 * 平滑滚动时顶部对齐的LinearLayoutManager.
 *
 */
public class VoiceScrollLinearLayoutManager extends LinearLayoutManager {
    public VoiceScrollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            DraleRiaLog.error("VoiceScrollLinearLayoutManager ", "recyclerView onLayoutChildren error ");
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A null view gives no scroll at all.
        if (recyclerView == null) {
            return;
        }
        // 使用自定义滑动
        NoSnapSmoothScroller scroller = new NoSnapSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    /**
     * Both snap preferences are SNAP_TO_START. The target therefore lands at the top or left edge
     * whether it arrives from above or below, instead of the direction-dependent default.
     */
    static class NoSnapSmoothScroller extends LinearSmoothScroller {
        NoSnapSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // 设置顶部对齐滚动
            return SNAP_TO_START;
        }

        @Override
        protected int getHorizontalSnapPreference() {
            // 设置顶部对齐滚动
            return SNAP_TO_START;
        }
    }
}
