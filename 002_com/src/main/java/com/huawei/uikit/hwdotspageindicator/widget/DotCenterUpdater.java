/*
 * Per-frame listener that moves all dot centres together. It eases the animator's fraction with
 * the options' interpolator and blends each start centre toward the matching end centre. It then
 * passes a fresh array to the options' update listener.
 */
package com.huawei.uikit.hwdotspageindicator.widget;

import android.animation.ValueAnimator;

/**
 * Dot Center Position Animator
 */
class DotCenterUpdater implements ValueAnimator.AnimatorUpdateListener {
    final HwDotsPageIndicatorAnimation animation;

    final HwDotsPageIndicatorAnimation.Options options;

    final float[] startCenters;

    final float[] endCenters;

    /**
     * Constructor
     *
     * @param animation Animation
     * @param options mOptions
     * @param startCenters startCenters
     * @param endCenters endCenters
     */
    DotCenterUpdater(HwDotsPageIndicatorAnimation animation, HwDotsPageIndicatorAnimation.Options options,
            float[] startCenters, float[] endCenters) {
        this.animation = animation;
        this.options = options;
        this.startCenters = startCenters;
        this.endCenters = endCenters;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation == null) {
            return;
        }
        float temp = (float) (animation.getAnimatedValue());
        temp = options.getInterpolator().getInterpolation(temp);
        float[] centers = new float[startCenters.length];

        for (int i = 0; i < startCenters.length; i++) {
            // Linear blend per dot: start 10, end 30 and an eased value of 0.25 give 15.
            // endCenters needs at least as many entries as startCenters, because the loop runs
            // over startCenters.
            centers[i] = startCenters[i] + (endCenters[i] - startCenters[i]) * temp;
        }

        if (options.getUpdateListener() != null) {
            options.getUpdateListener().onDotCenterChanged(centers);
        }
    }
}
