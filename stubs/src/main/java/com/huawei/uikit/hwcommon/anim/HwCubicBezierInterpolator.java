/*
 * Stand-in for the maker UI kit's cubic Bezier interpolator (com.huawei.uikit.hwcommon.anim.HwCubicBezierInterpolator).
 */
package com.huawei.uikit.hwcommon.anim;

import android.view.animation.PathInterpolator;

public class HwCubicBezierInterpolator extends PathInterpolator {
    public HwCubicBezierInterpolator(float x1, float y1, float x2, float y2) {
        super(x1, y1, x2, y2);
    }
}
