package util;

import android.view.animation.Interpolator;

/**
 * Eases a fade in: starts slowly and speeds up towards the end (input squared).
 */
public class FadeInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input * input;
    }
}
