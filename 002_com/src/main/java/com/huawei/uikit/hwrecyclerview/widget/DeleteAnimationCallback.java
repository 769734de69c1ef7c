/*
 * Builds the disappear step of a HwRecyclerView delete when the item animator asks for it. It
 * unregisters itself, then places the animation drawable of each fully transparent item that is
 * not alpha-animated into that item's view overlay and marks the item as in the overlay. If at
 * least one drawable was placed, it returns the recycler view's disappear animator. Otherwise it
 * resets the delete state and reports the result at once, returning null; a negative last visible
 * position or an empty list report failure.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.util.Log;

import java.util.List;

class DeleteAnimationCallback implements HwDefaultItemAnimator.ItemDeleteCallBack {
    final HwRecyclerView recyclerView;
    final HwDefaultItemAnimator animator;
    final List deleteInfos;

    DeleteAnimationCallback(HwRecyclerView recyclerView, HwDefaultItemAnimator animator, List deleteInfos) {
        this.recyclerView = recyclerView;
        this.animator = animator;
        this.deleteInfos = deleteInfos;
    }

    @Override
    public Animator playDisappearAnimator() {
        int size;
        int i;

        // The callback is cleared before the early exits too, so the animator cannot call this
        // callback again on the same delete.
        animator.setItemDeleteCallBack(null);
        int mLastVisiblePosForDelete = recyclerView.mLastVisiblePosForDelete;
        if (mLastVisiblePosForDelete < 0) {
            Log.w("HwRecyclerView", "setDeleteAnimatorInfoCallBack: mLastVisiblePosForDelete is size is 0");
            recyclerView.resetDeleteAnimState();
            recyclerView.mDeleteAnimatorCallback.notifyResult(false);
            return null;
        }
        if (deleteInfos == null || deleteInfos.size() == 0) {
            Log.w("HwRecyclerView", "setDeleteAnimatorInfoCallBack: size of deleteItemInfos is 0");
            recyclerView.resetDeleteAnimState();
            recyclerView.mDeleteAnimatorCallback.notifyResult(false);
            return null;
        }
        List deleteItemsAnimDrawable = deleteInfos;
        int count = 0;
        size = deleteItemsAnimDrawable.size();
        for (i = 0; i < size; i++) {
            HwRecyclerView.DeleteItemInfo deleteItemInfo =
                    (HwRecyclerView.DeleteItemInfo) deleteItemsAnimDrawable.get(i);

            // Items flagged for alpha animation fade their own view, so they get no overlay
            // drawable.
            if (deleteItemInfo.mNeedAlphaAnimation) {
                continue;
            }

            // Only items whose view is fully transparent are drawn in the overlay
            if (deleteItemInfo.mView == null || deleteItemInfo.mView.getAlpha() != 0) {
                continue;
            }
            if (deleteItemInfo.mViewOverlay != null && deleteItemInfo.mAnimDrawable != null) {
                // Show animDrawable
                deleteItemInfo.mViewOverlay.add(deleteItemInfo.mAnimDrawable);

                // Show drawable object is in overlay
                deleteItemInfo.mIsInOverlay = true;
                count++;
            }
        }

        // Set disappear animation of drawable in overlay
        if (count > 0) {
            return recyclerView.createDisappearAnimator();
        } else {
            recyclerView.resetDeleteAnimState();
            // With nothing in the overlay there is no animation to wait for, so the delete is
            // reported as successful straight away.
            recyclerView.mDeleteAnimatorCallback.notifyResult(true);
        }
        return null;
    }
}
