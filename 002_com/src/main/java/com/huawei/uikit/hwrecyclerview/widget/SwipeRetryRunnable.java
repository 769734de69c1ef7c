/*
 * Delivers a swipe to the callback once the RecyclerView is ready. It acts only while the view is
 * attached, the swipe has not ended and the holder still has an adapter position. While the item
 * animator or a recover animation is still running, it posts itself again instead.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import androidx.recyclerview.widget.RecyclerView;

class SwipeRetryRunnable implements Runnable {
    final HwItemTouchHelperEx.RecoverAnimation swipeState;
    final int position;
    final HwItemTouchHelperEx helper;

    SwipeRetryRunnable(HwItemTouchHelperEx helper, HwItemTouchHelperEx.RecoverAnimation swipeState, int position) {
        this.helper = helper;
        this.swipeState = swipeState;
        this.position = position;
    }

    @Override
    public void run() {
        if (helper.mRecyclerView != null && helper.mRecyclerView.isAttachedToWindow() && !swipeState.mEnded &&
                swipeState.mViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            RecyclerView.ItemAnimator animator = helper.mRecyclerView.getItemAnimator();
            if ((animator == null || !animator.isRunning(null)) && !helper.hasRunningRecoverAnim()) {
                helper.mCallback.onSwiped(swipeState.mViewHolder, position);
            } else {
                // Each retry goes through the view's message queue, so it waits for a later pass
                // instead of looping in place.
                helper.mRecyclerView.post(this);
            }
        }
    }
}
