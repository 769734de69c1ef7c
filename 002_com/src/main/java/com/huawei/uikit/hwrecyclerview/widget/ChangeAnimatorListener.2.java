package com.huawei.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

class ChangeAnimatorListener extends AnimatorListenerAdapter {
    final HwDefaultItemAnimator animator;

    final HwDefaultItemAnimator.ChangeInfo changeInfo;

    final ViewPropertyAnimator viewAnimator;

    final View itemView;

    ChangeAnimatorListener(HwDefaultItemAnimator hwDefaultItemAnimator, HwDefaultItemAnimator.ChangeInfo changeInfo,
        ViewPropertyAnimator viewAnimator, View view) {
        this.animator = hwDefaultItemAnimator;
        this.changeInfo = changeInfo;
        this.viewAnimator = viewAnimator;
        this.itemView = view;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // false marks newHolder as the new item of the change.
        this.animator.dispatchChangeStarting(this.changeInfo.newHolder, false);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.viewAnimator.setListener(null);
        // Resets alpha and translation so the view shows normally when it is reused.
        this.itemView.setAlpha(1.0F);
        this.itemView.setTranslationX(0.0F);
        this.itemView.setTranslationY(0.0F);
        this.animator.dispatchChangeFinished(this.changeInfo.newHolder, false);
        // Keyed by newHolder. It must be removed before dispatchFinishedWhenDone checks for
        // pending animations.
        this.animator.changeAnimations.remove(changeInfo.newHolder);
        this.animator.dispatchFinishedWhenDone();
    }
}
