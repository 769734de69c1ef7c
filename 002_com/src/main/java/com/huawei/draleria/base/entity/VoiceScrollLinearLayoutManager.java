/*
 * A LinearLayoutManager whose layout pass catches IndexOutOfBoundsException and whose smooth
 * scroll lines the target item up with the start of the list. smoothScrollToPosition passes a
 * SmoothScroller to startSmoothScroll, and that scroller sets both snap preferences to
 * SNAP_TO_START.
 */
package com.huawei.draleria.base.entity;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;

public class VoiceScrollLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = "VoiceScrollLinearLayoutManager ";

    public VoiceScrollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An index error during layout is logged and dropped, so the pass keeps whatever the
        // superclass laid out before the throw.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            DraleRiaLog.e(TAG, "recyclerView onLayoutChildren error ");
        }
    }

    @Override
    public void smoothScrollToPosition(
            RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A null RecyclerView is ignored because its Context is needed to build the scroller.
        if (recyclerView == null) {
            return;
        }
        LinearSmoothScroller smoothScroller = new SmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    /**
     * Returning SNAP_TO_START for both axes aligns the target item's start edge with the parent's
     * start edge, instead of the default snap behaviour of LinearSmoothScroller.
     */
    static class SmoothScroller extends LinearSmoothScroller {
        SmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return SNAP_TO_START;
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }
    }
}
