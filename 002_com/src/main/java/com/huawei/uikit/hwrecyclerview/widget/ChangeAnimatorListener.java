package com.huawei.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The listener for starting and ending change animator for {@code HwDefaultItemAnimator}
 *
 */
class ChangeAnimatorListener extends AnimatorListenerAdapter {
    final HwDefaultItemAnimator animator;
    final View view;
    final ViewPropertyAnimator viewAnimator;
    final HwDefaultItemAnimator.ChangeInfo changeInfo;
    // true: the listener animates the old item of the change; false: the new one.
    final boolean isOldItem;

    ChangeAnimatorListener(HwDefaultItemAnimator animator, HwDefaultItemAnimator.ChangeInfo changeInfo,
                           ViewPropertyAnimator viewAnimator, View view) {
        this(animator, changeInfo, viewAnimator, view, true);
    }

    ChangeAnimatorListener(HwDefaultItemAnimator animator, HwDefaultItemAnimator.ChangeInfo changeInfo,
                           ViewPropertyAnimator viewAnimator, View view, boolean isOldItem) {
        super();
        this.animator = animator;
        this.changeInfo = changeInfo;
        this.viewAnimator = viewAnimator;
        this.view = view;
        this.isOldItem = isOldItem;
    }

    private RecyclerView.ViewHolder getHolder() {
        return isOldItem ? changeInfo.oldHolder : changeInfo.newHolder;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // isOldItem false marks newHolder as the new item of the change.
        this.animator.dispatchChangeStarting(getHolder(), isOldItem);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Detached first so reuse of the ViewPropertyAnimator does not call back here. Alpha and
        // translation are reset so the reused view is not left faded or offset.
        viewAnimator.setListener(null);
        view.setAlpha(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        this.animator.dispatchChangeFinished(getHolder(), isOldItem);
        // Tracking is keyed by the animated holder. It is removed before dispatchFinishedWhenDone
        // so that check sees it gone.
        this.animator.mChangeAnimations.remove(getHolder());
        this.animator.dispatchFinishedWhenDone();
    }
}
