/*
 * Per-frame listener for the focus dot. It eases the animator's fraction with the options'
 * interpolator and maps it onto the span from startX to endX. It hands the raw fraction to the
 * owning animation and reports the eased position to the options' update listener.
 */
package com.huawei.uikit.hwdotspageindicator.widget;

import android.animation.ValueAnimator;

/**
 * Focus dot Position Animator
 */
class FocusDotUpdater implements ValueAnimator.AnimatorUpdateListener {
    final HwDotsPageIndicatorAnimation animation;

    final HwDotsPageIndicatorAnimation.Options options;

    final float startX;

    final float endX;

    /**
     * Constructor
     *
     * @param animation Animation, the class that current animation belongs to
     * @param options mOptions
     * @param startX startX
     * @param endX endX
     */
    FocusDotUpdater(HwDotsPageIndicatorAnimation animation, HwDotsPageIndicatorAnimation.Options options,
            float startX, float endX) {
        this.animation = animation;
        this.options = options;
        this.startX = startX;
        this.endX = endX;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation == null) {
            return;
        }
        float value = (float) (animation.getAnimatedValue());
        float interpolation = options.getInterpolator().getInterpolation(value);
        // Example: startX 0, endX 100 and an eased value of 0.3 give 30.
        float temp = startX + (endX - startX) * interpolation;
        // Receives the raw animator value, not the eased one used for temp.
        this.animation.updateFocusAnimation(animation, value);

        if (options.getUpdateListener() != null) {
            options.getUpdateListener().onFocusDotChanged(false, temp);
        }
    }
}
