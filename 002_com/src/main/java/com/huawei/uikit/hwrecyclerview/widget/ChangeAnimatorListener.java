package com.huawei.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * The listener for starting and ending change animator for {@code HwDefaultItemAnimator}
 *
 */
class ChangeAnimatorListener extends AnimatorListenerAdapter {
    final HwDefaultItemAnimator animator;
    final View view;
    final ViewPropertyAnimator viewAnimator;
    final HwDefaultItemAnimator.ChangeInfo changeInfo;

    ChangeAnimatorListener(HwDefaultItemAnimator animator, HwDefaultItemAnimator.ChangeInfo changeInfo,
                           ViewPropertyAnimator viewAnimator, View view) {
        super();
        this.animator = animator;
        this.changeInfo = changeInfo;
        this.viewAnimator = viewAnimator;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        this.animator.dispatchChangeStarting(changeInfo.oldHolder, true);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Detached first so reuse of the ViewPropertyAnimator does not call back here. Alpha and
        // translation are reset so the reused view is not left faded or offset.
        viewAnimator.setListener(null);
        view.setAlpha(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        this.animator.dispatchChangeFinished(changeInfo.oldHolder, true);
        // Tracking is keyed by the old holder. It is removed before dispatchFinishedWhenDone so
        // that check sees it gone.
        this.animator.mChangeAnimations.remove(changeInfo.oldHolder);
        this.animator.dispatchFinishedWhenDone();
    }
}
