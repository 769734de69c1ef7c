/*
 * Stand-in for the maker UI kit's fast-out slow-in curve
 * (com.huawei.uikit.animations.interpolator.HwFastOutSlowInInterpolator).
 */
package com.huawei.uikit.animations.interpolator;

import android.view.animation.PathInterpolator;

public class HwFastOutSlowInInterpolator extends PathInterpolator {
    public HwFastOutSlowInInterpolator() {
        super(0.4f, 0f, 0.2f, 1f);
    }
}
