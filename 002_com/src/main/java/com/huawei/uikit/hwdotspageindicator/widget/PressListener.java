/*
 * When a press animation ends, applies the indicator's current press state through its press
 * helper. It then notifies the long-press listener if this was a long press, or otherwise the
 * hot-zone listener, in each case only if that listener is set.
 */
package com.huawei.uikit.hwdotspageindicator.widget;

/**
 * Press listener
 */
class PressListener extends HwDotsPageIndicatorAnimation.AnimationStateListener {
    final boolean longPress;

    final HwDotsPageIndicator indicator;

    @Override
    void onAnimationEnd() {
        indicator.mPressHelper.apply(indicator.mPressState);
        if (longPress && indicator.mLongPressListener != null) {
            indicator.mLongPressListener.onLongPress(2);
        }

        if (!longPress && indicator.mHotZoneListener != null) {
            indicator.mHotZoneListener.onMoveInHotZone(2);
        }
    }

    PressListener(HwDotsPageIndicator indicator, boolean longPress) {
        this.indicator = indicator;
        this.longPress = longPress;
    }
}
