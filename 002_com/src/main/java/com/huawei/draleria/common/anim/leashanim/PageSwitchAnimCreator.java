package com.huawei.draleria.common.anim.leashanim;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.anim.animlistener.LauncherPagerAnimListener;
import com.huawei.draleria.common.anim.animlistener.PageSwitchAnimListener;

import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * Create leash anim for opening or closing Page
 */
public class PageSwitchAnimCreator extends BaseLeashAnimCreator {
    /**
     * Also passed as withDecorator by subclasses.
     */
    protected boolean isOpen;         // opening or closing page

    /**
     * constructor
     *
     * @param open isOpen
     */
    public PageSwitchAnimCreator(boolean open) {
        this.isOpen = open;
    }

    /**
     * createPageSwitchAnim
     *
     * @param targets The targets
     * @param durationMillis The animation duration
     * @param withDecorator Should add decorator for app or not
     * @param isScaleDown Should add scale for pager anim or not
     * @return AnimatorSet
     */
    protected Optional<AnimatorSet> createPageSwitchAnim(RemoteAnimationTargetCompat[] targets,
            long durationMillis, boolean withDecorator, boolean isScaleDown) {
        if (targets == null || targets.length == 0) {
            DraleRiaLog.warn("PageSwitchAnimCreator ", "targets is empty");
            return Optional.empty();
        }

        // The listener gets the launcher root view, or null if there is none.
        ValueAnimator valueAnimator = makePercentValueAnimator(durationMillis, false);
        addAnimListener(valueAnimator,
                new PageSwitchAnimListener(CarApplication.getLauncherRootView().orElse(null), targets,
                        withDecorator, isScaleDown));
        // Pager scaling uses ratio 0.05 with spring-back, and scales down only when there is no
        // decorator.
        if (isScaleDown) {
            getLauncherPagerAnimListener(0.05f, true, !withDecorator)
                    .ifPresent(pagerListener -> addPagerListener(valueAnimator, pagerListener));
        }
        AnimatorSet set = new AnimatorSet();
        set.play(valueAnimator);
        return Optional.of(set);
    }

    private static void addPagerListener(ValueAnimator valueAnimator, LauncherPagerAnimListener listener) {
        addAnimListener(valueAnimator, listener);
    }

    /**
     * createAnim
     *
     * @param targets The leash targets
     * @return AnimatorSet
     */
    @Override
    public Optional<AnimatorSet> createLeashAnim(RemoteAnimationTargetCompat[] targets) {
        // 500 ms, decorator when opening, pager scaling enabled.
        return createPageSwitchAnim(targets, 500L, isOpen, true);
    }
}
