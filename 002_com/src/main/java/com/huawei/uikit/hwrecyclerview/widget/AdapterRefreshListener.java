/*
 * Finishes a delete animation on an HwRecyclerView. When the animator ends, it resets the queued
 * delete entries, removes them through removeItemRange and refreshes the adapter. It then tries to
 * keep the previously first visible item at the same offset and reports success to the delete
 * listener. It reads and changes the recycler view's deleteItems list and deleteListener directly,
 * and does nothing unless deleteItems holds entries when the animation ends.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class AdapterRefreshListener extends AnimatorListenerAdapter {
    final HwRecyclerView recyclerView;

    final RecyclerView.Adapter adapter;

    AdapterRefreshListener(HwRecyclerView hwRecyclerView, RecyclerView.Adapter adapter) {
        this.recyclerView = hwRecyclerView;
        this.adapter = adapter;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        HwRecyclerView.DeleteItemInfo info;

        View firstVisibleView;
        int endRemoveIndex;
        int listSize;

        if (this.recyclerView.deleteItems == null || this.recyclerView.deleteItems.size() == 0) {
            return;
        }

        // Captured before the removal so the listener can map the old first visible view to a
        // position afterwards.
        firstVisibleView = this.recyclerView.getFirstVisibleView();
        listSize = this.recyclerView.deleteItems.size();
        for (int i = 0; i < listSize; i++) {
            info = (HwRecyclerView.DeleteItemInfo) this.recyclerView.deleteItems.get(i);
            info.reset();
        }

        // The whole list is removed as one range, e.g. three queued items give indexes 0 to 2.
        endRemoveIndex = listSize - 1;
        this.recyclerView.removeItemRange(adapter, 0, endRemoveIndex, false);
        adapter.notifyDataSetChanged();

        // Without a visible view there is no offset to restore.
        if (firstVisibleView == null) {
            this.recyclerView.finishDelete();
            if (this.recyclerView.deleteListener != null) {
                this.recyclerView.deleteListener.notifyResult(true);
            }
            return;
        }

        // Restore the previous scroll position relative to the first visible item.
        int position = this.recyclerView.deleteListener != null
                ? this.recyclerView.deleteListener.getPositionByView(firstVisibleView) : -1;
        // Position is -1 when no listener is set; the view's top minus the top padding, e.g. 40 -
        // 10 = 30, is scrolled back by -30.
        if (position >= 0) {
            this.recyclerView.scrollToPosition(position);
            int pos = firstVisibleView.getTop() - this.recyclerView.getPaddingTop();
            this.recyclerView.scrollBy(0, -pos);
        }

        this.recyclerView.finishDelete();
        if (this.recyclerView.deleteListener != null) {
            this.recyclerView.deleteListener.notifyResult(true);
        }
    }
}
