/*
 * Follows one item's remove animation for HwDefaultItemAnimator. On cancel it stops the companion
 * Animator and any animator in the shared mRemoveAnimator field, and clears that field. On end it
 * clears the field and detaches itself, then restores full alpha and unit scale on the item view.
 * It then reports the finish, drops the holder from mRemoveAnimations and asks the animator to
 * finish if nothing else is running.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Remove animation listener
 *
 */
class RemoveAnimationListener extends AnimatorListenerAdapter {
    final Animator animation;
    final ViewPropertyAnimator viewAnimator;
    final RecyclerView.ViewHolder viewHolder;
    final View itemView;
    final HwDefaultItemAnimator itemAnimator;

    RemoveAnimationListener(HwDefaultItemAnimator itemAnimator, RecyclerView.ViewHolder viewHolder, Animator animation,
        ViewPropertyAnimator viewAnimator, View itemView) {
        super();
        this.itemAnimator = itemAnimator;
        this.viewHolder = viewHolder;
        this.animation = animation;
        this.viewAnimator = viewAnimator;
        this.itemView = itemView;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        itemAnimator.dispatchRemoveStarting(viewHolder);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        animation.cancel();
        if (itemAnimator.mRemoveAnimator != null) {
            // The field is nulled after the cancel, so a later cancel or end finds no remove
            // animator to stop.
            itemAnimator.mRemoveAnimator.cancel();
            itemAnimator.mRemoveAnimator = null;
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // set scale to normal
        itemAnimator.mRemoveAnimator = null;
        viewAnimator.setListener(null);
        itemView.setAlpha(1.0f);
        itemView.setScaleX(1.0f);
        itemView.setScaleY(1.0f);
        itemAnimator.dispatchRemoveFinished(viewHolder);
        itemAnimator.mRemoveAnimations.remove(viewHolder);
        itemAnimator.dispatchFinishedWhenDone();
    }
}
