/*
 * Deferred single move step: when run, asks the touch helper's callback to move the item between
 * the two positions.
 */
package com.huawei.uikit.hwrecyclerview.widget;

class MoveRunnable implements Runnable {
    final HwItemTouchHelperEx helper;

    final int fromPosition;

    final int toPosition;

    MoveRunnable(HwItemTouchHelperEx hwItemTouchHelperEx, int fromPosition, int toPosition) {
        this.helper = hwItemTouchHelperEx;
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
    }

    @Override
    public void run() {
        // Skips negative sources such as RecyclerView.NO_POSITION.
        if (this.fromPosition >= 0) {
            this.helper.callback.onMove(this.helper.recyclerView, this.fromPosition, this.toPosition);
        }
    }
}
