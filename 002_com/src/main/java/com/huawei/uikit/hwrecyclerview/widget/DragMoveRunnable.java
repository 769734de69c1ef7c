package com.huawei.uikit.hwrecyclerview.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Moves the dragged item one step per frame toward the target position, reposting itself until it
 * arrives.
 */
class DragMoveRunnable implements Runnable {
    final DragState state;

    DragMoveRunnable(DragState dragState) {
        this.state = dragState;
    }

    /**
     * Keeps moving the dragged item towards the target position, reposting itself until the
     * target is visible, the move was cancelled or the item has arrived; then releases the drag.
     */
    @Override
    public void run() {
        int adapterPosition = this.state.helper.dragHolder.getAdapterPosition();
        int findFirstVisibleItemPosition = this.state.layoutManager.findFirstVisibleItemPosition();
        int findLastVisibleItemPosition = this.state.layoutManager.findLastVisibleItemPosition();
        int targetPosition = this.state.targetPosition;
        // The comparisons are strict, so a target on the first or last visible row still counts as
        // off-screen and the move goes on.
        if ((targetPosition > findFirstVisibleItemPosition && targetPosition < findLastVisibleItemPosition)
            || !this.state.pendingMove || adapterPosition < 0 || adapterPosition == targetPosition) {
            this.state.helper.dragInfo = null;
            this.state.helper.select((RecyclerView.ViewHolder) null, 0);
            this.state.helper.dragHolder.setIsRecyclable(true);
            this.state.helper.dragHolder = null;
        } else {
            this.state.helper.callback.onMove(this.state.helper.recyclerView, adapterPosition, targetPosition);
            this.state.helper.recyclerView.post(this);
        }
        // This is cleared on every run, so a reposted run releases the drag unless pendingMove is
        // set again first.
        this.state.pendingMove = false;
    }
}
