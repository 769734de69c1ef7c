/*
 * Listens to one ViewPropertyAnimator that moves an item view for HwDefaultItemAnimator. It
 * reports the move start and zeroes the translation on cancel. On end it detaches itself, reports
 * the move finished, drops the holder from moveAnimations and lets the animator check whether all
 * animations are done.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

class MoveAnimatorListener extends AnimatorListenerAdapter {
    final HwDefaultItemAnimator animator;

    final RecyclerView.ViewHolder holder;

    final int deltaX;

    final View itemView;

    final int deltaY;

    final ViewPropertyAnimator viewAnimator;

    MoveAnimatorListener(HwDefaultItemAnimator hwDefaultItemAnimator, RecyclerView.ViewHolder viewHolder, int dX, View view, int dY,
        ViewPropertyAnimator viewPropertyAnimator) {
        this.animator = hwDefaultItemAnimator;
        this.holder = viewHolder;
        this.deltaX = dX;
        this.itemView = view;
        this.deltaY = dY;
        this.viewAnimator = viewPropertyAnimator;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        this.animator.dispatchMoveStarting(this.holder);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Only axes with a nonzero delta are reset, and the other axis's translation is left
        // alone.
        if (this.deltaX != 0) {
            this.itemView.setTranslationX(0.0F);
        }
        if (this.deltaY != 0) {
            this.itemView.setTranslationY(0.0F);
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // A view reuses its ViewPropertyAnimator, so the listener is cleared to keep later
        // animations on that view from calling back here.
        this.viewAnimator.setListener(null);
        this.animator.dispatchMoveFinished(this.holder);
        // A cancel is also followed by onAnimationEnd, so this cleanup runs in both cases.
        this.animator.moveAnimations.remove(this.holder);
        this.animator.dispatchFinishedWhenDone();
    }
}
