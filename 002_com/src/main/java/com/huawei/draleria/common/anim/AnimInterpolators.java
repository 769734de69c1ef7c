package com.huawei.draleria.common.anim;

import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.huawei.draleria.CarApplication;

/** AnimInterpolators
 *
 */
public class AnimInterpolators {
    /**
     * primary Interpolators.
     */
    public static final Interpolator primaryInterpolator = AnimationUtils.loadInterpolator(
        CarApplication.getAppContext(), 34078892);

    /**
     * secondary Interpolators.
     */
    public static final Interpolator secondaryInterpolator = AnimationUtils.loadInterpolator(
        CarApplication.getAppContext(), 34078893);

    /**
     * tertiary Interpolators.
     */
    public static final Interpolator tertiaryInterpolator = AnimationUtils.loadInterpolator(
        CarApplication.getAppContext(), 34078724);
}
