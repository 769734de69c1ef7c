package com.huawei.uikit.hwdotspageindicator.widget;

import android.animation.ValueAnimator;

/**
 * Single dot scale update listener
 */
class SingleScaleUpdater implements ValueAnimator.AnimatorUpdateListener {
    final HwDotsPageIndicatorAnimation animation;

    final HwDotsPageIndicatorAnimation.Options options;

    final boolean selected;

    final int position;

    /**
     * Constructor
     *
     * @param animation current animation object
     * @param options mOptions
     * @param selected whether select or not
     * @param position dot position
     */
    SingleScaleUpdater(HwDotsPageIndicatorAnimation animation, HwDotsPageIndicatorAnimation.Options options,
            boolean selected, int position) {
        this.animation = animation;
        this.options = options;
        this.selected = selected;
        this.position = position;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation == null) {
            return;
        }
        // The raw animated value is passed on without options' interpolator, unlike the center and
        // focus updaters. Its easing is only what the ValueAnimator itself applies.
        float temp = (float) (animation.getAnimatedValue());
        if (options.getUpdateListener() != null) {
            options.getUpdateListener().onSingleScaled(selected, position, temp);
        }
    }
}
