/*
 * Lazily loads three animation interpolators from resources through the application context and
 * keeps each in a static field so later calls reuse the same object. Each public getter returns
 * its field when set, otherwise calls a loader that both assigns the field and returns the new
 * interpolator.
 */
package app.mobile;

import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.huawei.draleria.CarApplication;

import java.util.Optional;

public class InterpolatorCache {
    private static Interpolator primaryInterpolator = null;
    private static Interpolator secondaryInterpolator = null;
    private static Interpolator fastOutLinearInInterpolator = null;

    /**
     * Assigning the field here, not in the getter, is what makes the next getPrimaryInterpolator
     * call skip loading.
     */
    private static Interpolator loadPrimaryInterpolator() {
        // interpolator resource id outside the app package
        primaryInterpolator = AnimationUtils.loadInterpolator(CarApplication.getAppContext(), 34078893);
        return primaryInterpolator;
    }

    private static Interpolator loadSecondaryInterpolator() {
        // interpolator resource id outside the app package
        secondaryInterpolator = AnimationUtils.loadInterpolator(CarApplication.getAppContext(), 34078724);
        return secondaryInterpolator;
    }

    private static Interpolator loadFastOutLinearInInterpolator() {
        // Uses the platform's built-in interpolator resource, so it does not depend on the app's
        // own resources.
        fastOutLinearInInterpolator = AnimationUtils.loadInterpolator(CarApplication.getAppContext(),
                android.R.interpolator.fast_out_linear_in);
        return fastOutLinearInInterpolator;
    }

    public static Interpolator getFastOutLinearInInterpolator() {
        // orElseGet runs the loader only while the field is still null, so after the first call
        // the cached instance is returned directly.
        return Optional.ofNullable(fastOutLinearInInterpolator)
                .orElseGet(InterpolatorCache::loadFastOutLinearInInterpolator);
    }

    /**
     * Primary插值器，首次调用时加载
     *
     * @return 插值器
     */
    public static Interpolator getPrimaryInterpolator() {
        return Optional.ofNullable(primaryInterpolator)
                .orElseGet(InterpolatorCache::loadPrimaryInterpolator);
    }

    /**
     * Secondary插值器，首次调用时加载
     *
     * @return 插值器
     */
    public static Interpolator getSecondaryInterpolator() {
        return Optional.ofNullable(secondaryInterpolator)
                .orElseGet(InterpolatorCache::loadSecondaryInterpolator);
    }
}
