/*
 * Builds the leash animation for going back between activities. A 328 ms linear 0-to-1 animator
 * drives an ActivityBackAnimListener over the launcher root view and the targets, and is played
 * alone in an AnimatorSet. A null or empty targets array yields no animation.
 */
package com.huawei.draleria.common.anim.leashanim;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.anim.animlistener.ActivityBackAnimListener;

import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * Create leash anim for activity back to back
 */
public class ActivityBackLeashAnimCreator extends BaseLeashAnimCreator {
    @Override
    public Optional<AnimatorSet> createLeashAnim(RemoteAnimationTargetCompat[] targets) {
        if (targets == null || targets.length == 0) {
            DraleRiaLog.warn("ActivityBackAnimCreator ", "targets is empty");
            return Optional.empty();
        }
        ValueAnimator valueAnimator = makePercentValueAnimator(328L, false);
        // If the launcher root view is absent, null is passed through to the listener.
        addAnimListener(valueAnimator, new ActivityBackAnimListener(
                CarApplication.getLauncherRootView().orElse(null), targets));
        AnimatorSet set = new AnimatorSet();
        set.play(valueAnimator);
        return Optional.of(set);
    }
}
