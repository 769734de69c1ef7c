package com.huawei.draleria.common.anim.leashanim;

import android.animation.AnimatorSet;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

import java.util.Optional;

/**
 * Create short page switch leash anim
 */
public class ShortPageSwitchAnimCreator extends PageSwitchAnimCreator {
    /**
     * constructor
     *
     * @param isOpen opening or closing page
     */
    public ShortPageSwitchAnimCreator(boolean isOpen) {
        super(isOpen);
    }

    /**
     * createAnim
     *
     * @param targets The leash targets
     * @return AnimatorSet
     */
    @Override
    public Optional<AnimatorSet> createLeashAnim(RemoteAnimationTargetCompat[] targets) {
        // Same as the base creator, but 400 ms and without launcher pager scaling; isOpen still
        // decides the decorator.
        return createPageSwitchAnim(targets, 400L, isOpen, false);
    }
}
