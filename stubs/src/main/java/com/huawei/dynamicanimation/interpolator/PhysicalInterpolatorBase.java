/*
 * Stand-in for the maker's physics animation library (com.huawei.dynamicanimation.interpolator),
 * which no registry serves: an interpolator whose curve and duration come from a physical model.
 */
package com.huawei.dynamicanimation.interpolator;

import android.view.animation.Interpolator;

public abstract class PhysicalInterpolatorBase implements Interpolator {
    /** Returns how long the modelled motion takes to settle, in milliseconds. */
    public abstract float getDuration();
}
