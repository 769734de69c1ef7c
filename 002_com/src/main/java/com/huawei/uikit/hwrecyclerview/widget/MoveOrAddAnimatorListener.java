/*
 * Follows one item's move or add animation for HwDefaultItemAnimator, with isMove choosing the
 * move or add dispatches. On end it detaches itself, reports the finish, removes the holder from
 * the matching tracking collection and asks the animator to finish if nothing else is running. On
 * cancel it stops the companion Animator, and for moves every Animator in pendingList. It then
 * returns the item view to full alpha and unit scale.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shared by move and add animations. isMove selects which start and finish dispatches and which
 * tracking list are used.
 */
class MoveOrAddAnimatorListener extends AnimatorListenerAdapter {
    final Animator animation;
    final boolean isMove;
    final ViewPropertyAnimator viewAnimator;
    final List pendingList;
    final RecyclerView.ViewHolder viewHolder;
    final View itemView;
    final HwDefaultItemAnimator animator;

    MoveOrAddAnimatorListener(HwDefaultItemAnimator animator, RecyclerView.ViewHolder viewHolder, Animator animation,
        boolean isMove, List pendingList, View itemView, ViewPropertyAnimator viewAnimator) {
        super();
        this.animator = animator;
        this.viewHolder = viewHolder;
        this.animation = animation;
        this.isMove = isMove;
        this.pendingList = pendingList;
        this.itemView = itemView;
        this.viewAnimator = viewAnimator;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        if (isMove) {
            this.animator.dispatchMoveStarting(viewHolder);
        } else {
            this.animator.dispatchAddStarting(viewHolder);
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Cancelling this animation also cancels the companion Animator given at construction.
        animation.cancel();
        if (isMove && pendingList != null) {
            List<Animator> cancelAnimators = pendingList;
            List<Animator> animatorsList = cancelAnimators;
            for (Animator item : animatorsList) {
                item.cancel();
            }
        }
        // Alpha and scale go back to 1, so a cancelled item is not left faded or scaled.
        itemView.setAlpha(1.0f);
        itemView.setScaleX(1.0f);
        itemView.setScaleY(1.0f);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The listener is detached before dispatching, so later animations on the same view do not
        // reach it.
        viewAnimator.setListener(null);
        if (isMove) {
            this.animator.dispatchMoveFinished(viewHolder);
            this.animator.mMoveAnimations.remove(viewHolder);
            this.animator.dispatchFinishedWhenDone();
        } else {
            this.animator.dispatchAddFinished(viewHolder);
            this.animator.mAddAnimations.remove(viewHolder);
            this.animator.dispatchFinishedWhenDone();
        }
    }
}
