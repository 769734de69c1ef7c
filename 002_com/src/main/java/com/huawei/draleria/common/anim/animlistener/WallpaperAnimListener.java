/*
 * Scales a wallpaper view along with a leash animation. Each update runs the animated fraction
 * through the 20_80 curve and sets a uniform scale between 1.0 and 1.05. End and cancel both reset
 * the scale to 1.0, so the view is not left scaled.
 */
package com.huawei.draleria.common.anim.animlistener;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import app.util3.DraleRiaLog;

/**
 * Animation listener for Wallpaper
 */
public class WallpaperAnimListener extends BaseAnimListener {
    private View wallpaperView;
    /**
     * Picks the direction of the scale: opening goes from 1.05 down to 1.0, and closing goes from
     * 1.0 up to 1.05.
     */
    private final boolean isOpening;

    /**
     * WallpaperAnimListener constructor.
     *
     * @param view The wallpaper view
     * @param isOpening If animation is opening or closing
     */
    public WallpaperAnimListener(View view, boolean isOpening) {
        super();
        wallpaperView = view;
        this.isOpening = isOpening;
    }

    /**
     * The curve value is scaled into the range 0 to 0.05. Example: a curve value of 0.5 gives
     * percent 0.025, which yields 1.025 in both directions. A curve value of 1 yields 1.0 when
     * opening and 1.05 when closing.
     */
    private void applyScale(float fraction) {
        float percent;
        float scaleFactor;

        percent = CUBIC_BEZIER_INTERPOLATOR_20_80.getInterpolation(fraction);
        percent *= 0.05f;
        if (isOpening) {
            // Opening: shrink from max scale to 1.0
            scaleFactor = (1.05f - percent);
        } else {
            scaleFactor = (1.0f + percent);
        }
        wallpaperView.setScaleX(scaleFactor);
        wallpaperView.setScaleY(scaleFactor);
    }

    /**
     * The null check is needed because end or cancel can arrive even though the update path
     * rejected a null view.
     */
    private void resetScale() {
        if (wallpaperView != null) {
            wallpaperView.setScaleX(1.0f);
            wallpaperView.setScaleY(1.0f);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        resetScale();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        resetScale();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // A null animator or a null view skips the frame with a warning and leaves the scale
        // unchanged.
        if (valueAnimator == null) {
            DraleRiaLog.warn("WallpaperAnimListener ", "onAnimationUpdate, "
                    + "valueAnimator is null.");
            return;
        }

        if (wallpaperView == null) {
            DraleRiaLog.warn("WallpaperAnimListener ", "onAnimationUpdate,"
                    + " wallpaper view is null.");
            return;
        }
        // The animated fraction is used rather than the animated value. A reversed 1-to-0 animator
        // still moves its fraction from 0 to 1, so the direction comes only from isOpening.
        applyScale(valueAnimator.getAnimatedFraction());
    }
}
