/*
 * Recovery animation that, once finished, settles a swiped item. A direction of zero or less
 * clears the view through the callback. A positive direction queues the item view for cleanup,
 * marks this animation as pending cleanup and posts the swipe dispatch. If the item was the
 * overdraw child, the drawing-order callback is then removed.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.animation.Animator;

import androidx.recyclerview.widget.RecyclerView;

class SwipeRecoveryListener extends HwItemTouchHelperEx.RecoverAnimation {
    final int direction;
    final RecyclerView.ViewHolder viewHolder;
    final HwItemTouchHelperEx helper;

    SwipeRecoveryListener(HwItemTouchHelperEx helper, RecyclerView.ViewHolder animatedHolder, int animationType,
                          int actionState, float startDx, float startDy, float targetX, float targetY, int direction,
                          RecyclerView.ViewHolder viewHolder) {
        helper.super(animatedHolder, animationType, actionState, startDx, startDy, targetX, targetY);
        this.helper = helper;
        this.direction = direction;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // If mEnded is set after the base handling, the method returns without touching the view
        // or the drawing order.
        if (mEnded) {
            return;
        } else if (direction <= 0) {
            helper.mCallback.clearView(helper.mRecyclerView, viewHolder);
        } else {
            helper.mPendingCleanup.add(viewHolder.itemView);
            mIsPendingCleanup = true;
            if (direction > 0) {
                helper.postDispatchSwipe(this, direction);
            }
        }
        if (helper.mOverdrawChild == viewHolder.itemView) {
            helper.removeChildDrawingOrderCallbackIfNecessary(viewHolder.itemView);
        }
    }
}
