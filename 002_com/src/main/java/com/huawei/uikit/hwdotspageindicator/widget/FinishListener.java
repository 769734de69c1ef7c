/*
 * Animation end listener that tells the indicator its animation has finished, but only when it was
 * constructed with enabled set; otherwise the end event is dropped.
 */
package com.huawei.uikit.hwdotspageindicator.widget;

/**
 * Finish listener
 */
class FinishListener extends HwDotsPageIndicatorAnimation.AnimationStateListener {
    final HwDotsPageIndicator indicator;
    /**
     * Fixed at construction; false makes this listener do nothing.
     */
    final boolean enabled;

    @Override
    void onAnimationEnd() {
        if (enabled) {
            indicator.handleAnimationFinished();
        }
    }

    /**
     * FinishListener constructor
     *
     * @param indicator HwDotsPageIndicator
     * @param enabled enabled
     */
    FinishListener(HwDotsPageIndicator indicator, boolean enabled) {
        this.indicator = indicator;
        this.enabled = enabled;
    }
}
