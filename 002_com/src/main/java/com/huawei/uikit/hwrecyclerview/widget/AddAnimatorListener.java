/*
 * Follows one item's add animation for HwDefaultItemAnimator. On start it reports the add as
 * starting, and on cancel it puts the view back to full opacity. On end it detaches itself and
 * reports the add as finished, then removes the holder from mAddAnimations and asks the animator
 * to finish if nothing else is running.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

class AddAnimatorListener extends AnimatorListenerAdapter {
    final HwDefaultItemAnimator animator;
    final RecyclerView.ViewHolder viewHolder;
    final View view;
    final ViewPropertyAnimator viewAnimator;

    AddAnimatorListener(HwDefaultItemAnimator animator, RecyclerView.ViewHolder holder, View view,
                        ViewPropertyAnimator viewAnimator) {
        super();
        this.animator = animator;
        this.viewHolder = holder;
        this.view = view;
        this.viewAnimator = viewAnimator;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        this.animator.dispatchAddStarting(viewHolder);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        view.setAlpha(1);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The listener is detached first, so later animations started on this view's animator do
        // not call back into this item.
        viewAnimator.setListener(null);
        this.animator.dispatchAddFinished(viewHolder);
        this.animator.mAddAnimations.remove(viewHolder);
        this.animator.dispatchFinishedWhenDone();
    }
}
