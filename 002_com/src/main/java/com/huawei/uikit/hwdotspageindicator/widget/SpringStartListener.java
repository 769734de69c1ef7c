/*
 * Watches another animation's progress and hands over to a spring. Once an update value reaches
 * the threshold, it cancels the indicator's running animations. It then starts a spring toward
 * target, with damping looked up by index, the indicator as update listener and stateListener
 * receiving the spring's state events.
 */
package com.huawei.uikit.hwdotspageindicator.widget;

/**
 * Spring start listener
 */
class SpringStartListener extends HwDotsPageIndicatorAnimation.AnimationStateListener {
    final HwDotsPageIndicator indicator;
    final float threshold;
    final boolean forward;
    final int index;
    final float target;
    final HwDotsPageIndicatorAnimation.AnimationStateListener stateListener;

    @Override
    void onAnimationUpdate(float value) {
        // Starts the spring animation once the value reaches the threshold and no spring is running yet.
        if (!(value >= threshold) || indicator.isSpringAnimationRunning()) {
            // A NaN value also lands here, because the negated comparison treats it as below the
            // threshold.
            return;
        }
        // Runs before the spring starts, so the animation feeding these updates is stopped first.
        indicator.mAnimator.cancelAnimations();
        // The spring begins from the indicator options' start X when moving forward and from their
        // end X otherwise.
        HwDotsPageIndicatorAnimation.Options options = new HwDotsPageIndicatorAnimation.Options.Builder()
            .setStartLoc(forward ? indicator.mOptions.getStartX() : indicator.mOptions.getEndX())
            .setTargetLoc(target)
            .setStiffness(indicator.mSpringStiffness)
            .setDamping(SpringConditionMap.getDamping(indicator.mSpringDamping, index))
            .setUpdateListener(indicator)
            .setStateListener(stateListener)
            .create();
        indicator.mAnimator.startSpringAnimation(indicator.mSpringTarget, options);
    }

    SpringStartListener(HwDotsPageIndicator indicator, float threshold, boolean forward, int index, float target,
            HwDotsPageIndicatorAnimation.AnimationStateListener stateListener) {
        this.indicator = indicator;
        this.threshold = threshold;
        this.forward = forward;
        this.index = index;
        this.target = target;
        this.stateListener = stateListener;
    }
}
