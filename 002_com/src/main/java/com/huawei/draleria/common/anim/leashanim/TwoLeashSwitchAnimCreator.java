/*
 * Builds the animator set for a switch between leash targets. It rejects a null or empty target
 * array with an empty result. Otherwise it runs a 500 ms animator from makePercentValueAnimator,
 * with an IconAnimListener bound to the launcher root view and the targets.
 */
package com.huawei.draleria.common.anim.leashanim;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.anim.animlistener.IconAnimListener;

import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * 两个leash之间切换动画的创建类
 */
public class TwoLeashSwitchAnimCreator extends BaseLeashAnimCreator {
    @Override
    public Optional<AnimatorSet> createLeashAnim(RemoteAnimationTargetCompat[] targets) {
        if (targets == null || targets.length == 0) {
            DraleRiaLog.error("TwoLeashSwitchAnimCreator ", "targets is empty");
            return Optional.empty();
        }
        ValueAnimator moveAnim = makePercentValueAnimator(500L, false);
        // When the launcher root view is absent, the listener is still attached and receives null
        // in its place.
        addAnimListener(moveAnim, new IconAnimListener(
                CarApplication.getLauncherRootView().orElse(null), targets));
        AnimatorSet leashAnim = new AnimatorSet();
        leashAnim.play(moveAnim);
        return Optional.of(leashAnim);
    }
}
