/*
 * Starts every queued change animation of one batch. It then empties the batch and removes it from
 * the animator's mChangesList.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import java.util.List;

class PendingChangesRunnable implements Runnable {
    final List pendingItems;
    final HwDefaultItemAnimator animator;

    PendingChangesRunnable(HwDefaultItemAnimator animator, List pendingItems) {
        this.animator = animator;
        this.pendingItems = pendingItems;
    }

    @Override
    public void run() {
        for (HwDefaultItemAnimator.ChangeInfo changeInfo : (List<HwDefaultItemAnimator.ChangeInfo>) pendingItems) {
            animator.animateChangeImpl(changeInfo);
        }
        // The batch is cleared before it is removed, so any other reference to the same list also
        // sees it empty.
        pendingItems.clear();
        animator.mChangesList.remove(pendingItems);
    }
}
