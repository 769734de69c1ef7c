/*
 * Ends the delete disappear animation of HwRecyclerView. It walks mVisibleItemInfos and takes each
 * drawable flagged as in the overlay back out of its view overlay, clearing the flag. It then
 * resets the delete animation state and reports success. A null list skips the walk and reports
 * failure instead.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.Log;

/**
 * Removes the delete item drawables from the overlay when the disappear animation of HwRecyclerView ends.
 *
 */
class DisappearAnimatorListener extends AnimatorListenerAdapter {
    final HwRecyclerView recyclerView;

    DisappearAnimatorListener(HwRecyclerView recyclerView) {
        super();
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (null == recyclerView.mVisibleItemInfos) {
            Log.e("HwRecyclerView", "getDisappearAnimatorListener: onAnimationEnd: mVisibleItemInfos is null");
            // Just finish operation
            recyclerView.resetDeleteAnimState();
            recyclerView.mDeleteAnimatorCallback.notifyResult(false);
            return;
        }

        int size = recyclerView.mVisibleItemInfos.size();
        // Remove the drawables that were added to the overlay
        for (int i = 0; i < size; i++) {
            HwRecyclerView.DeleteItemInfo deleteItemInfo =
                    (HwRecyclerView.DeleteItemInfo) recyclerView.mVisibleItemInfos.get(i);

            // Only entries flagged as in the overlay have a drawable to take out.
            if (!deleteItemInfo.mIsInOverlay) {
                continue;
            }

            if (deleteItemInfo.mViewOverlay != null && deleteItemInfo.mAnimDrawable != null) {
                // Remove drawable object from overlay
                deleteItemInfo.mViewOverlay.remove(deleteItemInfo.mAnimDrawable);
            } else {
                Log.w("HwRecyclerView",
                    "getDisappearAnimatorListener: onAnimationEnd: mViewOverlay/mAnimDrawable is null.");
            }
            // The flag is cleared even when the overlay or drawable is missing, so no entry stays
            // marked for a later delete.
            deleteItemInfo.mIsInOverlay = false;
        }
        // Just finish operation
        recyclerView.resetDeleteAnimState();
        recyclerView.mDeleteAnimatorCallback.notifyResult(true);
    }
}
